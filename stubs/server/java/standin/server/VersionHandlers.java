// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static standin.server.StandInServer.ApiError;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.str;

/**
 * STAND-IN: the version check (/shijiservice/customer/query_lastProductVer) and the package
 * download (/apk/NAME, served from data/apk/ when such a file is there) of the stand-in server. The
 * offered version is "version" in data/config.json, unless a test offers another (StandInServer.offerVersion).
 */
final class VersionHandlers {
    VersionHandlers(StandInServer s) throws IOException {
        JsonObject v = s.readJson("config.json").getAsJsonObject().getAsJsonObject("version");
        s.route("/shijiservice/customer/query_lastProductVer", r -> {
            if (!"app".equals(r.p("productKey")) || !"cfkd01".equals(r.p("orgCode"))) throw new ApiError(1501, "产品不存在");
            if (!"android".equals(r.p("childProductKey"))) throw new ApiError(1501, "产品不存在");
            String offered = s.offeredVersion;
            return obj("versionNumber", offered != null ? offered : str(v, "versionNumber"), "forceUpgradeVerNumber", str(v, "forceUpgradeVerNumber"),
                    "verInfo", str(v, "verInfo"), "verFileUrl", "http://127.0.0.1:" + s.httpPort() + "/apk/" + str(v, "file"));
        });
        s.route("/apk/", r -> {
            Path f = s.dataDir.resolve("apk").resolve(r.path.substring("/apk/".length())).normalize();
            if (!f.startsWith(s.dataDir.resolve("apk")) || !Files.isRegularFile(f)) throw new ApiError(404, "no such package");
            return new StandInServer.Bytes("application/vnd.android.package-archive", Files.readAllBytes(f));
        });
    }
}
