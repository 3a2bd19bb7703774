/*
 * WebSocket client bound to the socket URL from AppConfig under the given marker; describe names
 * the Status and Msg fields.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import app.net.WebSocketClient;

import com.cyvivio.app.base.AppConfig;

/**
 * socket client for feature requests
 */

public class FeatureRequest extends WebSocketClient {


    public FeatureRequest(String marker) {
        super(marker, AppConfig.getSocketUrl());
    }

    @Override
    protected String[] describe() {
        return new String[]{"Status", "Msg"};
    }
}
