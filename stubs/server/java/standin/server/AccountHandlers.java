// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static standin.server.StandInServer.ApiError;
import static standin.server.StandInServer.Req;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.str;

/**
 * STAND-IN: start and account endpoints of the stand-in server (/shijiservice/customer/*, server
 * list, rights, app config, /cus/sign_agreement, the login statistics). Passwords arrive as MD5 hex
 * and are compared as such.
 */
final class AccountHandlers {
    private final StandInServer s;
    private final Accounts a;
    private final JsonObject config;
    private final Map<String, String> codeLogins = new ConcurrentHashMap<>();

    AccountHandlers(StandInServer s) throws IOException {
        this.s = s;
        this.a = s.accounts;
        this.config = s.readJson("config.json").getAsJsonObject();
        String c = "/shijiservice/customer/";
        s.route(c + "login", this::login);
        s.route(c + "mobile_login", this::mobileLogin);
        s.route(c + "wechatLogin", this::wechatLogin);
        s.route(c + "logout", r -> {
            a.user(r);
            a.logout(r.p("sessionCode"));
            return "ok";
        });
        s.route(c + "send_sms", this::sendSms);
        s.route(c + "register", this::register);
        s.route(c + "reset_pwd", this::resetPwd);
        s.route(c + "modify_pwd", this::modifyPwd);
        s.route(c + "modify_info", r -> {
            JsonObject u = a.user(r);
            u.addProperty("nickName", r.need("name"));
            return a.info(u, r.p("sessionCode"));
        });
        s.route(c + "check_session", r -> {
            a.user(r);
            return "ok";
        });
        s.route(c + "refresh_session", r -> a.info(a.user(r), r.p("sessionCode")));
        s.route(c + "getGift", r -> {
            JsonObject u = a.user(r);
            // config.json's gift on a user's first login, nothing after; it grants no right
            if (!a.firstLogin(u.get("customerId").getAsInt())) {
                return obj("isFirstLogin", false, "days", 0, "packageName", "", "giftProductList", new JsonArray());
            }
            JsonObject gift = config.getAsJsonObject("gift").deepCopy();
            gift.addProperty("isFirstLogin", true);
            return gift;
        });
        s.route(c + "query_dataConfByOrg", r -> {
            if (!"cfkd01".equals(r.p("orgCode"))) throw new ApiError(1004, "机构不存在");
            // config.json answers the normal mode "1"; -Dstandin.paySwitch=0 answers the other mode
            return obj("PAY_SWITCH", System.getProperty("standin.paySwitch", str(config, "PAY_SWITCH")),
                    "H5_SERVER", "http://127.0.0.1:" + s.httpPort() + "/appdist");
        });
        s.route("/shijiservice/pcServerInfo", this::serverList);
        s.route("/shijiservice/subscribe/right_list", r -> {
            JsonObject u = a.user(r);
            // Every account holds the free base product, which unlocks no paid function: the app
            // takes an empty list as a failed load, retries and then sends the user back to login.
            JsonArray list = new JsonArray();
            list.add(obj("productCode", "base", "productName", "基础版"));
            for (String code : a.rights(u.get("customerId").getAsInt())) {
                list.add(obj("productCode", code, "productName", code));
            }
            return list;
        });
        s.route("/cus/sign_agreement", r -> {
            JsonObject u = a.user(r);
            u.addProperty("signAgreement", 1);
            return "ok";
        });
        s.route("/count/loginStatistic", r -> {
            StandInServer.log("login statistic: " + r.params);
            return "ok";
        });
    }

    private JsonObject login(Req r) throws ApiError {
        JsonObject u = a.find(r.need("loginName"));
        if (u == null) throw new ApiError(1002, "用户不存在");
        if (!r.need("pwd").equalsIgnoreCase(str(u, "pwd"))) {
            u.addProperty("loginErrorCount", u.has("loginErrorCount") ? u.get("loginErrorCount").getAsInt() + 1 : 1);
            throw new ApiError(1003, "密码错误");
        }
        u.addProperty("loginErrorCount", 0);
        return a.info(u, a.login(u, r.p("device")));
    }

    /** Login by SMS code; a new mobile number is registered on the way, an openId is bound. The
     * one-click form (accessCode) takes the number from the carrier's token, as the carrier's check
     * would: the one-click SDK stand-in (stubs/java/com/mobile/auth/gatewayauth) gives "sim-" + number. */
    private JsonObject mobileLogin(Req r) throws ApiError {
        String accessCode = r.p("accessCode");
        if (accessCode != null && !accessCode.matches("sim-\\d{5,15}")) throw new ApiError(1009, "一键登录校验失败，请使用验证码登录");
        String mobile = accessCode != null ? accessCode.substring(4) : r.need("mobile");
        // The launcher logs a code user in again with the code and device of the last login, so
        // that pair stays valid for that device; any other code must be a fresh SMS code.
        String device = r.p("device", ""), code = r.p("verificationCode");
        if (accessCode == null) {
            if (device.isEmpty() || !(device + "|" + code).equals(codeLogins.get(mobile))) a.checkSms(mobile, code);
            codeLogins.put(mobile, device + "|" + code);
        }
        JsonObject u = a.find(mobile);
        boolean created = u == null;
        if (created) u = a.create(mobile, mobile, "");
        String openId = r.p("openId");
        if (openId != null && !openId.isEmpty() && !"null".equals(openId)) u.addProperty("openId", openId);
        JsonObject info = a.info(u, a.login(u, r.p("device")));
        if (created) info.addProperty("registTip", "注册成功");
        return info;
    }

    /** customerId 0 tells the app to bind a phone first. */
    private JsonObject wechatLogin(Req r) throws ApiError {
        JsonObject u = a.byOpenId(r.need("openId"));
        if (u == null) return obj("customerId", 0, "sessionCode", "");
        return a.info(u, a.login(u, r.p("device")));
    }

    private Object sendSms(Req r) throws ApiError {
        String mobile = r.need("mobile");
        if (!mobile.matches("\\d{8,11}")) throw new ApiError(1006, "手机号格式错误");
        if (r.i("use", 1) == 2 && a.find(mobile) == null) throw new ApiError(1002, "用户不存在");
        a.sendSms(mobile);
        return "ok";
    }

    private JsonObject register(Req r) throws ApiError {
        String mobile = r.need("mobile");
        if (a.find(mobile) != null) throw new ApiError(1007, "手机号已注册");
        String name = r.p("loginName", mobile);
        if (!name.equals(mobile) && a.find(name) != null) throw new ApiError(1008, "用户名已存在");
        a.checkSms(mobile, r.p("verificationCode"));
        JsonObject u = a.create(mobile, name, r.need("pwd").toLowerCase());
        return a.info(u, a.login(u, r.p("device")));
    }

    private Object resetPwd(Req r) throws ApiError {
        JsonObject u = a.find(r.need("mobile"));
        if (u == null) throw new ApiError(1002, "用户不存在");
        a.checkSms(r.p("mobile"), r.p("verificationCode"));
        u.addProperty("pwd", r.need("pwd").toLowerCase());
        return "ok";
    }

    private Object modifyPwd(Req r) throws ApiError {
        JsonObject u = a.byId(r.i("customerId", -1));
        if (u == null) throw new ApiError(1002, "用户不存在");
        if (!r.need("pwd").equalsIgnoreCase(str(u, "pwd"))) throw new ApiError(1003, "原密码错误");
        u.addProperty("pwd", r.need("pwdNew").toLowerCase());
        return "ok";
    }

    /** The server list: one quote server, this stand-in (HTTP here, push socket on port + 1). */
    private JsonObject serverList(Req r) throws ApiError {
        a.user(r);
        JsonObject markets = s.market.config;
        JsonArray sers = new JsonArray();
        sers.add(obj("serverId", 1, "serverName", "stand-in", "ip", "127.0.0.1", "httpPort", s.httpPort(),
                "serverPort", s.quotePushPort(), "serverType", 1, "serverKey", "q1", "serverNetId", 0,
                "maxConnection", 100, "exchangeId", 0, "flag", 0, "type", 0));
        JsonObject result = obj("flag", 0, "sers", sers, "exhs", markets.get("exhs"),
                "bms", markets.get("bms"), "ums", markets.get("ums"));
        result.addProperty("responseString", StandInServer.GSON.toJson(result));
        return result;
    }
}
