/*
 * Declares a single method that returns a WebSocketClient to the caller.
 */
package com.cyvivio.app.main.market.feature.data;

import app.net.WebSocketClient;

public interface StockDataProvider {
    WebSocketClient getProvider();
}
