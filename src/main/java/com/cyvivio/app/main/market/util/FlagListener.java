/*
 * Callback interface that passes a single boolean flag value through one method.
 */
package com.cyvivio.app.main.market.util;

public interface FlagListener {

    void onFlagChanged(boolean enable);
}
