/*
 * Holds the size limits of a connection, each 128 * 1024 = 131072 by default. connect reads the
 * message limit once, so changing it later leaves an open connection unaffected.
 */
package app.net.websocket;

/**
 * Limits of one WebSocketClient connection, in bytes.
 */
public class WebSocketConfig {
    private int maxMessageSize = 128 * 1024;
    private int maxFrameSize = 128 * 1024;

    public int getMaxMessageSize() {
        return maxMessageSize;
    }

    public void setMaxMessageSize(int maxMessageSize) {
        this.maxMessageSize = maxMessageSize;
    }

    public int getMaxFrameSize() {
        return maxFrameSize;
    }

    public void setMaxFrameSize(int maxFrameSize) {
        this.maxFrameSize = maxFrameSize;
    }
}
