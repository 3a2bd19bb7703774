package dz.astock.shiji;

import com.cyvivio.app.base.AppConfig;

import standin.server.StandInServer;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Starts the stand-in server (stubs/server) on free loopback ports and points the app at it. One server
 * serves the whole test run: the app keeps the quote-server list that it was given in static state.
 */
public final class StandIn implements AutoCloseable {
    private static StandIn shared;
    public final StandInServer server;

    private StandIn(StandInServer server) {
        this.server = server;
    }

    public static synchronized StandIn start() throws IOException {
        if (shared == null) {
            shared = startServer();
        }
        System.setProperty(AppConfig.SERVER_PROPERTY, "127.0.0.1:" + shared.server.httpPort());
        return shared;
    }

    private static StandIn startServer() throws IOException {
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

    /** The server stays up for the rest of the run; the JVM's exit ends it. */
    @Override
    public void close() {
    }
}
