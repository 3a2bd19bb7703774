// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.StandInServer.ApiError;
import static standin.server.StandInServer.Req;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.str;

/**
 * STAND-IN: the users, sessions, SMS codes and rights of the stand-in server, held in memory and
 * seeded from data/users.json. A login from another device kicks the older session (1031); an
 * unknown session is 401. Users hold no paid rights unless a test grants one.
 */
final class Accounts {
    static final int KICKED = 1031;
    static final int INVALID_SESSION = 401;

    private final StandInServer server;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, String> sessionDevice = new HashMap<>();
    private final Set<String> kicked = new HashSet<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, Set<String>> rights = new HashMap<>();
    private final Map<Integer, Integer> loginCounts = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;

    Accounts(StandInServer server, JsonArray seed) {
        this.server = server;
        for (JsonElement e : seed) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            users.add(u);
            nextId = Math.max(nextId, u.get("customerId").getAsInt() + 1);
        }
    }

    synchronized JsonObject find(String loginNameOrMobile) {
        if (loginNameOrMobile == null) return null;
        for (JsonObject u : users) {
            if (loginNameOrMobile.equals(str(u, "loginName")) || loginNameOrMobile.equals(str(u, "mobile"))) return u;
        }
        return null;
    }

    synchronized JsonObject byId(int customerId) {
        for (JsonObject u : users) {
            if (u.get("customerId").getAsInt() == customerId) return u;
        }
        return null;
    }

    synchronized JsonObject byOpenId(String openId) {
        for (JsonObject u : users) {
            if (openId != null && !openId.isEmpty() && openId.equals(str(u, "openId"))) return u;
        }
        return null;
    }

    synchronized JsonObject create(String mobile, String loginName, String pwd) {
        JsonObject u = obj("customerId", nextId++, "loginName", loginName, "mobile", mobile, "pwd", pwd,
                "nickName", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)), "signAgreement", 0,
                "level", 0, "email", "", "pic", "");
        users.add(u);
        return u;
    }

    /** Opens a new session; an open session of the same user on another device is kicked. */
    synchronized String login(JsonObject user, String device) {
        int id = user.get("customerId").getAsInt();
        String device0 = sessionDevice.get(id);
        for (Map.Entry<String, Integer> e : new ArrayList<>(sessions.entrySet())) {
            if (e.getValue() == id) {
                sessions.remove(e.getKey());
                if (device0 != null && !device0.equals(device)) kicked.add(e.getKey());
            }
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder code = new StringBuilder();
        for (byte x : b) code.append(String.format("%02x", x));
        sessions.put(code.toString(), id);
        sessionDevice.put(id, device == null ? "" : device);
        loginCounts.merge(id, 1, Integer::sum);
        return code.toString();
    }

    synchronized void logout(String session) {
        sessions.remove(session);
    }

    /** The user of the request's sessionCode (form, JSON body or header). */
    synchronized JsonObject user(Req r) throws ApiError {
        String code = r.p("sessionCode");
        Integer id = code == null ? null : sessions.get(code);
        if (id == null) {
            if (code != null && kicked.contains(code)) throw new ApiError(KICKED, "账号已在其他设备登录");
            throw new ApiError(INVALID_SESSION, "登录已失效，请重新登录");
        }
        return byId(id);
    }

    synchronized String sessionOf(int customerId) {
        for (Map.Entry<String, Integer> e : sessions.entrySet()) {
            if (e.getValue() == customerId) return e.getKey();
        }
        return "";
    }

    synchronized boolean firstLogin(int customerId) {
        return loginCounts.getOrDefault(customerId, 0) <= 1;
    }

    synchronized String sendSms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        StandInServer.log("SMS code for " + mobile + ": " + code);
        return code;
    }

    synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** A code is good once. */
    synchronized void checkSms(String mobile, String code) throws ApiError {
        String sent = mobile == null ? null : smsCodes.get(mobile);
        if (sent == null || !sent.equals(code)) throw new ApiError(1005, "验证码错误");
        smsCodes.remove(mobile);
    }

    synchronized void grant(String loginName, String productCode) {
        JsonObject u = find(loginName);
        if (u == null) throw new IllegalArgumentException("no user " + loginName);
        rights.computeIfAbsent(u.get("customerId").getAsInt(), k -> new LinkedHashSet<>()).add(productCode);
    }

    synchronized Set<String> rights(int customerId) {
        return new LinkedHashSet<>(rights.getOrDefault(customerId, Set.of()));
    }

    /** The UserInfoBean the app stores after a login. */
    synchronized JsonObject info(JsonObject u, String session) {
        return obj("customerId", u.get("customerId"), "platformCode", "android", "nickName", str(u, "nickName"),
                "mobile", str(u, "mobile"), "email", str(u, "email"), "state", 1, "orgCode", "cfkd01",
                "sessionCode", session, "packageName", "", "loginName", str(u, "loginName"), "pic", str(u, "pic"),
                "customerKey", "c" + u.get("customerId").getAsInt(), "level", u.has("level") ? u.get("level") : null,
                "beginDate", "", "endDate", "", "loginErrorCount", u.has("loginErrorCount") ? u.get("loginErrorCount") : 0,
                "groupId", 0, "registTip", "", "signAgreement", u.get("signAgreement"));
    }

    StandInServer server() {
        return server;
    }
}
