package dz.astock.shiji;

import com.cyvivio.app.base.AppConfig;

import standin.server.StandInServer;

import java.io.IOException;
import java.net.ServerSocket;

/** Starts the stand-in server (stubs/server) on free loopback ports and points the app at it. */
public final class StandIn implements AutoCloseable {
    public final StandInServer server;

    private StandIn(StandInServer server) {
        this.server = server;
    }

    public static StandIn start() throws IOException {
        StandInServer server = new StandInServer();
        for (int attempt = 0; ; attempt++) {
            int port;
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
            // the app rewrites "1080" inside its base URL, and the stand-in uses port + 1 and + 2
            if (String.valueOf(port).contains("1080") || port > 65000) {
                continue;
            }
            try {
                server.start(port);
            } catch (IOException e) {
                if (attempt < 5) {
                    continue;
                }
                throw e;
            }
            System.setProperty(AppConfig.SERVER_PROPERTY, "127.0.0.1:" + port);
            return new StandIn(server);
        }
    }

    @Override
    public void close() {
        System.clearProperty(AppConfig.SERVER_PROPERTY);
        server.stop();
    }
}
