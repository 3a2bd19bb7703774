/*
 * Receives the return code and a display message after an add, modify or delete warning request.
 */
package com.cyvivio.app.warning;

public interface OperationListener {

	void onOperationResult(int retCode, String retMessage);
}
