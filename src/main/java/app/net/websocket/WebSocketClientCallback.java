package app.net.websocket;

/**
 * Events of one WebSocketClient connection.
 */
public interface WebSocketClientCallback {
    void onOpen();

    void onClose(int code, String reason);

    void onMessage(String message);

    /** A text frame handed on as its UTF-8 bytes. */
    void onRawMessage(byte[] payload);

    void onBinaryMessage(byte[] data);
}
