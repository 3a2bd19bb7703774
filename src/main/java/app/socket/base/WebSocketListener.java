package app.socket.base;

/**
 * Socket events passed on by BasicWebSocketManager, which always reports closedByServer as false.
 */
public interface WebSocketListener {
    void onOpen2();
    void onClose2(int closeCode, String message, boolean closedByServer);
    void onMessage2(String message);
    void onRawMessage(byte[] payload);
    void onBinaryMessage2(byte[] payload);
}
