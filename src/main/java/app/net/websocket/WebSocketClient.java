/*
 * Keeps one OkHttp WebSocket and a connected flag, both volatile because the listener updates them
 * on OkHttp's thread while sendText and disconnect read them on the caller's. connect builds the
 * listener that sets the flag on open, clears it on close or failure, and passes each event on.
 */
package app.net.websocket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * One WebSocket connection over OkHttp. Events arrive on OkHttp's reader thread. A message larger
 * than the configured limit closes the connection with code 1009.
 */
public class WebSocketClient {
    /**
     * Shared by every connection. A read timeout of 0 disables it, so an idle socket is not
     * dropped for lack of data.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder()
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build();

    private volatile WebSocket socket;
    private volatile boolean connected;

    public void connect(String uri, final WebSocketClientCallback callback, WebSocketConfig config) {
        // Without a config no limit applies. The text check counts UTF-16 chars and the binary
        // check counts bytes, so a 1000-char Chinese text passes a limit of 2000.
        final int limit = config != null ? config.getMaxMessageSize() : Integer.MAX_VALUE;
        Request request = new Request.Builder().url(uri).build();
        socket = HTTP.newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // newWebSocket may not have returned yet, so a send from the open callback needs it here
                socket = webSocket;
                connected = true;
                callback.onOpen();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                if (text.length() > limit) {
                    webSocket.close(1009, "message too big");
                    return;
                }
                callback.onMessage(text);
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                if (bytes.size() > limit) {
                    webSocket.close(1009, "message too big");
                    return;
                }
                callback.onBinaryMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Answers the peer's close with the same code so the handshake can finish and
                // onClosed follows.
                webSocket.close(code, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                // After a reconnect, late events of the old socket must not clear the flag of the
                // new one.
                if (webSocket == socket) {
                    connected = false;
                }
                callback.onClose(code, reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                if (webSocket == socket) {
                    connected = false;
                }
                // Without an HTTP response the code is 1006. A null exception message arrives as
                // the text "null".
                callback.onClose(response != null ? response.code() : 1006, String.valueOf(t.getMessage()));
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean sendText(String text) {
        WebSocket s = socket;
        // False when not open, or when OkHttp refuses to queue the frame.
        return s != null && connected && s.send(text);
    }

    public void disconnect() {
        WebSocket s = socket;
        // Cleared before closing, so sendText refuses at once rather than after the handshake.
        connected = false;
        if (s != null) {
            s.close(1000, null);
        }
    }
}
