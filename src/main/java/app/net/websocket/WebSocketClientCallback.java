package app.net.websocket;

/**
 * Events of one WebSocketClient connection.
 */
public interface WebSocketClientCallback {
    void onOpen2();

    void onClose2(int code, String reason);

    void onMessage2(String message);

    /** A text frame handed on as its UTF-8 bytes. */
    void onRawMessage(byte[] payload);

    void onBinaryMessage2(byte[] data);
}
