// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.server.MarketData.Sym;

import static standin.server.StandInServer.obj;

/**
 * STAND-IN: the quote push WebSocket of the stand-in server. The app sends 200 (subscribe), 201
 * (unsubscribe) and 202 (the 30 s sync it waits to see answered) with data [{market, code, type}];
 * each is answered with {reqtype, reqid, servertime}. A subscription or sync pushes 250 (quotes of
 * the symbols) and, for push types with bit 2, 251 (the latest tick).
 */
final class QuotePushSocket extends LoopbackSocket {
    private final Map<WebSocket, Map<String, Integer>> subscriptions = new ConcurrentHashMap<>();

    QuotePushSocket(StandInServer s, int port) {
        super(s, port);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        subscriptions.put(conn, new LinkedHashMap<>());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        StandInServer.log("quote socket: " + ex);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        onMessage(conn, StandardCharsets.UTF_8.decode(message).toString());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject req;
        try {
            req = JsonParser.parseString(message).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int type = req.has("reqtype") ? req.get("reqtype").getAsInt() : 0;
        JsonElement reqid = req.get("reqid");
        JsonElement d = req.get("data");
        JsonArray items = d != null && d.isJsonArray() ? d.getAsJsonArray() : new JsonArray();
        Map<String, Integer> subs = subscriptions.computeIfAbsent(conn, c -> new LinkedHashMap<>());
        if (type != 200 && type != 201 && type != 202) return;
        synchronized (subs) {
            for (JsonElement e : items) {
                JsonObject it = e.getAsJsonObject();
                String key = it.get("market").getAsInt() + "/" + it.get("code").getAsString();
                if (type == 201) subs.remove(key);
                else subs.put(key, it.has("type") ? it.get("type").getAsInt() : 1);
            }
        }
        conn.send(obj("reqtype", type, "reqid", reqid, "servertime", m.serverTime()).toString());
        if (type != 201) push(conn, items, reqid);
    }

    /** Sends 250 for the listed symbols that are still subscribed, and 251 where the push type asks for ticks. */
    private void push(WebSocket conn, JsonArray items, JsonElement reqid) {
        Map<String, Integer> subs = subscriptions.get(conn);
        if (subs == null) return;
        JsonArray quotes = new JsonArray(), ticks = new JsonArray();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            Sym x = m.sym(it.get("market").getAsInt(), it.get("code").getAsString());
            Integer pushType = subs.get(it.get("market").getAsInt() + "/" + it.get("code").getAsString());
            if (x == null || pushType == null) continue;
            quotes.add(m.quote(x));
            if ((pushType & 2) != 0) {
                int k = x.p.length - 1;
                ticks.add(obj("market", x.market, "code", x.code, "time", MarketData.quoteTime(x.day, x.minute[k]),
                        "millisecond", 0, "price", x.p[k], "volume", x.v[k], "amount", Math.round(x.p[k] * x.v[k]),
                        "flag", k > 0 && x.p[k] < x.p[k - 1] ? 2 : 1, "type", 0));
            }
        }
        if (quotes.size() > 0) {
            conn.send(obj("reqtype", 250, "reqid", reqid, "servertime", m.serverTime(), "data", obj("symbol", quotes)).toString());
        }
        if (ticks.size() > 0) {
            conn.send(obj("reqtype", 251, "reqid", reqid, "servertime", m.serverTime(), "data", obj("tick", ticks)).toString());
        }
    }
}
