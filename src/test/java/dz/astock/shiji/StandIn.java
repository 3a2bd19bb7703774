package dz.astock.shiji;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.base.AppContext;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

import java.io.IOException;
import java.lang.reflect.Field;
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
        pointAppContextAtThisTestsApplication();
        forgetEarlierTestsLocalReceivers();
        return shared;
    }

    /** Moves the stand-in's clock (Shanghai time) for one test; closing it puts the clock back. */
    public static AutoCloseable clockAt(String time) throws InterruptedException {
        String clock = System.getProperty("standin.clock");
        System.setProperty("standin.clock", time);
        Thread.sleep(1200);  // the stand-in moves to its clock each second
        return () -> {
            System.setProperty("standin.clock", clock);
            Thread.sleep(1200);
        };
    }

    /**
     * The app keeps its first Application in AppContext, and Robolectric makes a new one for each test: a
     * later test would otherwise send the session stored in an earlier test's application.
     */
    private static void pointAppContextAtThisTestsApplication() {
        clearSingleton(AppContext.class, "instance");
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    /**
     * LocalBroadcastManager keeps one instance for the process, so the screens of earlier tests, never
     * destroyed, would hear this test's local broadcasts: one WeChat login would log in once for each
     * leftover login screen, each from its own device, and kick the others.
     */
    private static void forgetEarlierTestsLocalReceivers() {
        clearSingleton(LocalBroadcastManager.class, "mInstance");
    }

    private static void clearSingleton(Class<?> type, String field) {
        try {
            Field instance = type.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static StandIn startServer() throws IOException {
        // tests see the market after the close of the data's last trade day, whatever the real time
        System.getProperties().putIfAbsent("standin.clock", "2026-12-11T16:30:00");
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

    /**
     * The server stays up for the rest of the run; the JVM's exit ends it. What the test left in flight is
     * let finish here: an answer that reached the main looper during the next test's set-up would lay out
     * this test's views there.
     */
    @Override
    public void close() throws InterruptedException {
        // the app's sockets of this test would go on taking pushes into the next one
        server.dropConnections();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
