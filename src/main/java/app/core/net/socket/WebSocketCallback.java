package app.core.net.socket;

import org.json.JSONObject;

/**
 * Events that a PushWebSocketClient hands to its listener.
 */
public interface WebSocketCallback {
    void onConnected();

    void onDisconnected();

    void onMessage(JSONObject json);
}
