/*
 * Callback interface that reports a boolean enabled state through one method.
 */
package com.cyvivio.app.main.market.util;

public interface EnabledListener {

    void onEnabledChanged(boolean enable);
}
