// Stand-in for WeChat's OAuth service (api.weixin.qq.com), not the real one: see StandInServer.
package standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static standin.server.StandInServer.Bytes;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.str;

/**
 * STAND-IN: WeChat's OAuth API as the app calls it (/sns/oauth2/access_token, /sns/userinfo),
 * answered in WeChat's own form: plain JSON, errcode and errmsg on failure. A code is what the
 * WeChat app stand-in (stubs/java/com/tencent/mm/opensdk) hands out, "code-" + openid. The user
 * info is that of the user who holds the openid; an openid that no user holds is a WeChat account
 * the app has not met yet, named by its openid.
 */
final class WechatHandlers {
    private final Accounts a;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    WechatHandlers(StandInServer s) {
        this.a = s.accounts;
        s.route("/sns/oauth2/access_token", r -> {
            String code = r.p("code", "");
            if (r.p("appid", "").isEmpty() || !code.startsWith("code-") || code.length() == 5) {
                return json(obj("errcode", 40029, "errmsg", "invalid code"));
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, code.substring(5));
            return json(obj("access_token", token, "expires_in", 7200, "openid", code.substring(5),
                    "scope", "snsapi_userinfo"));
        });
        s.route("/sns/userinfo", r -> {
            String openId = r.p("openid", "");
            if (!openId.equals(tokens.get(r.p("access_token", "")))) {
                return json(obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
            }
            JsonObject u = a.byOpenId(openId);
            return json(obj("openid", openId, "nickname", u == null ? openId : str(u, "nickName"), "sex", 0,
                    "headimgurl", u == null ? "" : str(u, "pic")));
        });
    }

    private static Bytes json(JsonObject o) {
        return new Bytes("application/json;charset=UTF-8", StandInServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }
}
