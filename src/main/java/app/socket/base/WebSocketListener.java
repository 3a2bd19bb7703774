/*
 * Events the socket manager forwards to its owner: open, close, text, raw and binary payloads.
 */
package app.socket.base;

public interface WebSocketListener {
    void onOpen();
    void onClose(int closeCode, String message, boolean closedByServer);
    void onMessage(String message);
    void onRawMessage(byte[] payload);
    void onBinaryMessage(byte[] payload);
}
