/*
 * Abstract JsonResponseHandler whose field names are fixed to code, message and result, in that
 * order.
 */
package app.bus.callback;

import app.net.JsonResponseHandler;

public abstract class ResultJsonHandler extends JsonResponseHandler {
	@Override
	protected String[] getFieldNames() {
		return new String[]{
				"code",
				"message",
				"result"
		};
	}
}
