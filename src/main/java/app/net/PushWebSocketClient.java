/*
 * Connects a WebSocketClient and forwards its open, close and JSON message events to one
 * WebSocketCallback. init registers this object as an observer before calling connect, so it is
 * listening when OPEN is published.
 */
package app.net;

import app.core.net.socket.WebSocketCallback;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class PushWebSocketClient extends WebSocketClient implements Observer {
    public PushWebSocketClient(final String ip, final String port) {
        super(ip, port);
    }

    private WebSocketCallback listener;

    public void setListener(WebSocketCallback listener) {
        this.listener = listener;
    }

    public final void init() {
        removeObserver(this);
        addObserver(this);
        connect();
    }

    @Override
    public final void update(Observable observable, Object arg) {
        if (listener != null) {
            // With no listener set, events are ignored and CLOSE does not unregister. After a
            // handled CLOSE, init must run again to receive events. MESSAGE markers are skipped
            // because they are not JSONObjects.
            if (arg == EventType.OPEN) {
                listener.onConnected();
            } else if (arg == EventType.CLOSE) {
                listener.onDisconnected();
                removeObserver(PushWebSocketClient.this);
            } else if (arg instanceof JSONObject) {
                listener.onMessage((JSONObject) arg);
            }
        }
    }
}
