// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.server.StandInServer.ApiError;
import static standin.server.StandInServer.obj;

/**
 * STAND-IN: push device registration and sending (/msg-center/push/*) of the stand-in server. A
 * message sent to users is delivered to each device token they registered and kept in memory;
 * StandInServer.pushedMessages() lists them for tests.
 */
final class PushHandlers {
    private final Map<String, String> devices = new HashMap<>();   // token -> user id
    private final List<JsonObject> sent = new ArrayList<>();

    PushHandlers(StandInServer s) {
        s.route("/msg-center/push/updateDevice", r -> {
            String token = r.need("deviceToken"), user = r.need("userid");
            synchronized (this) {
                devices.put(token, user);
            }
            return "ok";
        });
        s.route("/msg-center/push/delDevice", r -> {
            synchronized (this) {
                if (devices.remove(r.need("deviceToken")) == null) throw new ApiError(1601, "设备未注册");
            }
            return "ok";
        });
        s.route("/msg-center/push/execute", r -> {
            List<String> users = new ArrayList<>();
            JsonArray arr = r.arr("users");
            if (arr.size() > 0) for (JsonElement e : arr) users.add(e.getAsString());
            else for (String u : r.need("users").split(",")) users.add(u.trim());
            int count = 0;
            synchronized (this) {
                for (Map.Entry<String, String> d : devices.entrySet()) {
                    if (users.contains(d.getValue())) {
                        sent.add(obj("deviceToken", d.getKey(), "userid", d.getValue(), "msgType", r.p("msgType"),
                                "title", r.p("title"), "content", r.p("content"), "transContent", r.p("transContent")));
                        count++;
                    }
                }
            }
            return count;
        });
    }

    synchronized List<JsonObject> delivered() {
        return new ArrayList<>(sent);
    }
}
