package standin.server;

import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** STAND-IN: the start-up that the stand-in's two WebSocket servers share, on 127.0.0.1. */
abstract class LoopbackSocket extends WebSocketServer {
    final MarketData m;
    private final CountDownLatch started = new CountDownLatch(1);

    LoopbackSocket(StandInServer s, int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.m = s.market;
        setReuseAddr(true);
    }

    void awaitStart() throws InterruptedException {
        started.await(5, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
