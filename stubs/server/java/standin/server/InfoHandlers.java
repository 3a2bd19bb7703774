// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.server.MarketData.Sym;

import static standin.server.StandInServer.ApiError;
import static standin.server.StandInServer.Req;
import static standin.server.StandInServer.obj;
import static standin.server.StandInServer.str;

/**
 * STAND-IN: F10 (company profile and financial reports, /f10/*) and news (/info/*) of the stand-in
 * server, from data/f10.json and data/news.json. The app's news client class is missing from the
 * first commit, so the /info/* paths are this stand-in's own (InfoNetworkApi asks for the same);
 * each answers in the main envelope, except /info/astock/content, which the app reads bare. Files
 * of data/files are served under /docs/ (a news item's "file" becomes its url).
 */
final class InfoHandlers {
    private final StandInServer s;
    private final JsonObject f10;
    private final JsonArray categories;
    private final List<JsonObject> news = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();

    InfoHandlers(StandInServer s) throws IOException {
        this.s = s;
        this.f10 = s.readJson("f10.json").getAsJsonObject();
        JsonObject n = s.readJson("news.json").getAsJsonObject();
        this.categories = n.getAsJsonArray("categories");
        for (JsonElement e : n.getAsJsonArray("items")) news.add(e.getAsJsonObject());
        news.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));

        s.route("/f10/profile/query_profile", this::profile);
        for (String k : new String[]{"cash_info", "rate_info", "income_info", "summary_info", "balance_info"}) {
            s.route("/f10/feature/" + k, r -> report(r, k));
        }
        s.route("/info/titles", r -> {
            JsonArray out = new JsonArray();
            String type = r.p("type", "");
            for (JsonElement e : categories) {
                JsonObject c = e.getAsJsonObject();
                if (type.isEmpty() || type.equals(str(c, "type"))) {
                    out.add(obj("id", c.get("id").getAsString(), "code", str(c, "code"), "name", str(c, "name"),
                            "traditionalName", str(c, "name"), "weight", String.valueOf(out.size() + 1)));
                }
            }
            return out;
        });
        s.route("/info/items", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject x : page(filter(r.p("categoryId", ""), null, null), r)) {
                out.add(obj("id", x.get("id"), "title", str(x, "title"),
                        "content", summary(x), "img", str(x, "img"), "time", str(x, "time"), "source", str(x, "source"),
                        "url", url(x), "type", 0));
            }
            return out;
        });
        s.route("/info/item", r -> {
            JsonObject x = item(r.need("id"));
            return obj("id", x.get("id"), "title", str(x, "title"), "content", str(x, "content"), "img", str(x, "img"),
                    "time", str(x, "time"), "source", str(x, "source"));
        });
        s.route("/info/search", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject x : page(filter(null, r.p("keyword", ""), null), r)) out.add(article(x));
            return out;
        });
        s.route("/info/article", r -> article(r.need("id")));
        s.route("/info/group", r -> {
            JsonArray list = new JsonArray();
            String group = r.p("groupId", "");
            for (JsonObject x : news) {
                if (!group.equals(str(x, "category")) && !group.equals(categoryType(x))) continue;
                list.add(obj("id", x.get("id"), "categoryCode", x.get("category"), "categoryName", categoryName(x),
                        "title", str(x, "title"), "intro", summary(x), "url", url(x), "time", str(x, "time"),
                        "source", str(x, "source"), "type", 0));
            }
            return obj("list", list);
        });
        s.route("/info/astock/list", r -> {
            JsonArray list = new JsonArray();
            String code = r.need("code").replaceAll("\\D", "");
            List<JsonObject> named = new ArrayList<>();
            for (JsonObject x : news) {
                for (JsonElement e : x.has("stocks") ? x.getAsJsonArray("stocks") : new JsonArray()) {
                    if (e.getAsString().endsWith("/" + code)) {
                        named.add(x);
                        break;
                    }
                }
            }
            for (JsonObject x : page(named, r)) {
                list.add(obj("id", x.get("id").getAsString(), "title", str(x, "title"), "date", str(x, "time"),
                        "publ_date", str(x, "time")));
            }
            return obj("list", list);
        });
        // The app reads this reply whole as the item, with no envelope.
        s.route("/info/astock/content", r -> {
            JsonObject x = item(r.need("id"));
            return bare(obj("media", str(x, "source"), "date", str(x, "time"), "category", categoryName(x),
                    "secu_code", x.has("stocks") && x.getAsJsonArray("stocks").size() > 0
                            ? x.getAsJsonArray("stocks").get(0).getAsString().split("/")[1] : "",
                    "title", str(x, "title"), "content", str(x, "content"), "conclusion", summary(x),
                    "publ_date", str(x, "time")));
        });
        // The H5 pages of data/appdist under /appdist/, also where the app asks for them without
        // /appdist (getH5PathUrl) and the privacy policy at its fixed addresses' paths.
        StandInServer.Handler page = r -> {
            String name = r.path.endsWith("/privacy-policy/index.html") ? "privacy-policy.html" : r.path.substring(r.path.lastIndexOf('/') + 1);
            java.nio.file.Path f = s.dataDir.resolve("appdist").resolve(name);
            if (name.isEmpty() || !java.nio.file.Files.isRegularFile(f)) throw new ApiError(404, "no such page");
            return new StandInServer.Bytes(name.endsWith(".js") ? "application/javascript;charset=UTF-8" : "text/html;charset=UTF-8",
                    java.nio.file.Files.readAllBytes(f));
        };
        for (String path : new String[]{"/appdist/", "/invest-notes.html", "/quantitative-statistics.html",
                "/privacy-policy/index.html", "/app/privacy-policy/index.html"}) {
            s.route(path, page);
        }
        // Where the feedback page sends a feedback: kept in memory.
        s.route("/h5/feedback", r -> {
            String content = r.p("content", "").trim();
            if (content.isEmpty()) throw new ApiError(1401, "请输入反馈内容");
            String from = "游客";
            try {
                from = str(s.accounts.user(r), "loginName");
            } catch (ApiError guest) {
                // a guest may send feedback too
            }
            synchronized (feedback) {
                feedback.add(obj("from", from, "content", content));
                return obj("count", feedback.size());
            }
        });
        s.route("/docs/", r -> {
            java.nio.file.Path f = s.dataDir.resolve("files").resolve(r.path.substring("/docs/".length())).normalize();
            if (!f.startsWith(s.dataDir.resolve("files")) || !java.nio.file.Files.isRegularFile(f)) {
                throw new ApiError(404, "no such file");
            }
            String name = f.toString();
            return new StandInServer.Bytes(name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "application/octet-stream",
                    java.nio.file.Files.readAllBytes(f));
        });
        s.route("/info/hkstock/list", r -> {
            JsonArray list = new JsonArray();
            String code = r.p("code");
            for (JsonObject x : page(filter(null, null, code == null ? "2002/" : "2002/" + code), r)) {
                list.add(obj("newID", x.get("id"), "newTitle", str(x, "title"), "createTime", str(x, "time")));
            }
            return obj("newList", list);
        });
        s.route("/info/hkstock/detail", r -> {
            JsonObject x = item(r.need("id"));
            return obj("data", obj("newTitle", str(x, "title"), "sourceName", str(x, "source"),
                    "createTime", str(x, "time"), "viewCount", x.has("views") ? x.get("views") : 0,
                    "newContent", str(x, "content")));
        });
    }

    /** News of a category, holding a keyword, or naming a stock ("market/code", or a "market/" prefix). */
    private List<JsonObject> filter(String category, String keyword, String stock) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : news) {
            if (category != null && !category.isEmpty() && !category.equals(x.get("category").getAsString())) continue;
            if (keyword != null && !keyword.isEmpty()
                    && !(str(x, "title") + str(x, "content")).toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (stock != null) {
                boolean named = false;
                for (JsonElement e : x.has("stocks") ? x.getAsJsonArray("stocks") : new JsonArray()) {
                    named |= stock.endsWith("/") ? e.getAsString().startsWith(stock) : e.getAsString().equals(stock);
                }
                if (!named) continue;
            }
            out.add(x);
        }
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> all, Req r) {
        int size = Math.max(1, r.i("size", r.i("pageSize", 20)));
        int from = (Math.max(1, r.i("page", r.i("pageNum", 1))) - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size));
    }

    private JsonObject item(String id) throws ApiError {
        for (JsonObject x : news) if (x.get("id").getAsString().equals(id)) return x;
        throw new ApiError(1301, "资讯不存在");
    }

    private static String summary(JsonObject x) {
        String c = str(x, "content");
        return c.length() > 60 ? c.substring(0, 60) + "…" : c;
    }

    /** An item's outside page: a file of data/files when the item names one, else none. */
    private String url(JsonObject x) {
        return x.has("file") ? "http://127.0.0.1:" + s.httpPort() + "/docs/" + str(x, "file") : "";
    }

    private static StandInServer.Bytes bare(JsonObject o) {
        return new StandInServer.Bytes("application/json;charset=UTF-8",
                StandInServer.GSON.toJson(o).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** The type of an item's category (10 news, 11 tools). */
    private String categoryType(JsonObject x) {
        for (JsonElement e : categories) {
            if (e.getAsJsonObject().get("id").getAsString().equals(x.get("category").getAsString())) {
                return str(e.getAsJsonObject(), "type");
            }
        }
        return "";
    }

    private String categoryName(JsonObject x) {
        for (JsonElement e : categories) {
            if (e.getAsJsonObject().get("id").getAsString().equals(x.get("category").getAsString())) {
                return str(e.getAsJsonObject(), "name");
            }
        }
        return "";
    }

    private JsonObject article(JsonObject x) {
        return obj("author", str(x, "source"), "clicksum", x.has("views") ? x.get("views") : 0, "vollections", 0,
                "createBy", obj("nickname", str(x, "source"), "portrait", "", "realname", str(x, "source")),
                "createDate", str(x, "time"), "description", summary(x), "id", x.get("id").getAsString(),
                "image", str(x, "img"), "keywords", categoryName(x), "title", str(x, "title"), "top", "0",
                "updateDate", str(x, "time"), "content", str(x, "content"));
    }

    /** ArticleDetail with the neighbours in time order. */
    private JsonObject article(String id) throws ApiError {
        JsonObject x = item(id);
        int i = news.indexOf(x);
        return obj("article", x.get("id").getAsString(), "title", str(x, "title"), "content", str(x, "content"),
                "createTime", str(x, "time"), "img", str(x, "img"),
                "pre_article", i > 0 ? news.get(i - 1).get("id").getAsString() : "",
                "next_article", i + 1 < news.size() ? news.get(i + 1).get("id").getAsString() : "",
                "articleInfo", article(x));
    }

    /** The app sends a Hong Kong code with its exchange suffix ("00700.HK"); the data set keys it bare. */
    private static String plainCode(String stockCode) {
        return stockCode.endsWith(".HK") ? stockCode.substring(0, stockCode.length() - 3) : stockCode;
    }

    private JsonObject company(String stockCode) throws ApiError {
        JsonObject c = f10.getAsJsonObject(plainCode(stockCode));
        if (c == null) throw new ApiError(1302, "无F10资料: " + stockCode);
        return c;
    }

    private Sym symbolOf(String stockCode) {
        for (Sym x : s.market.symbols) if (x.code.equals(stockCode) && x.isStock()) return x;
        return null;
    }

    /** The profile as key/value rows, with the share figures from the quote data. */
    private Object profile(Req r) throws ApiError {
        String code = r.need("stockCode");
        JsonObject c = company(code);
        JsonArray out = new JsonArray();
        for (java.util.Map.Entry<String, JsonElement> e : c.getAsJsonObject("profile").entrySet()) {
            out.add(obj("key", e.getKey(), "value", e.getValue().getAsString(), "IsSuccess", true, "ErrorMessage", ""));
        }
        Sym x = symbolOf(plainCode(code));
        if (x != null) {
            out.add(obj("key", "总股本(亿股)", "value", String.format("%.2f", x.shares / 1e8), "IsSuccess", true, "ErrorMessage", ""));
            out.add(obj("key", "总市值(亿)", "value", String.format("%.2f", x.shares * x.now() / 1e8), "IsSuccess", true, "ErrorMessage", ""));
        }
        return out;
    }

    /** One FinanceBean per report; the rate sheet is computed from the others. */
    private Object report(Req r, String kind) throws ApiError {
        JsonObject c = company(r.need("stockCode"));
        String wanted = r.p("reportType", "");
        JsonArray out = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("reports")) {
            JsonObject rep = e.getAsJsonObject();
            // reportType F (annual) or I (interim) picks one kind; the app's own "1" asks for every report
            if (wanted.matches("[FI]") && !wanted.equals(str(rep, "reportType"))) continue;
            double revenue = rep.get("revenue").getAsDouble(), profit = rep.get("netProfit").getAsDouble();
            double assets = rep.get("totalAssets").getAsDouble(), debt = rep.get("totalDebt").getAsDouble();
            double cash = rep.get("operatingCash").getAsDouble();
            JsonArray data = new JsonArray();
            switch (kind) {
                case "income_info":
                    data.add(kv("营业收入", revenue));
                    data.add(kv("净利润", profit));
                    break;
                case "balance_info":
                    data.add(kv("资产总计", assets));
                    data.add(kv("负债合计", debt));
                    data.add(kv("所有者权益", assets - debt));
                    break;
                case "cash_info":
                    data.add(kv("经营活动现金流量净额", cash));
                    break;
                case "rate_info":
                    data.add(kv("销售净利率(%)", profit / revenue * 100));
                    data.add(kv("资产负债率(%)", debt / assets * 100));
                    data.add(kv("净资产收益率(%)", profit / (assets - debt) * 100));
                    break;
                default:
                    data.add(kv("营业收入", revenue));
                    data.add(kv("净利润", profit));
                    data.add(kv("资产总计", assets));
                    data.add(kv("经营活动现金流量净额", cash));
            }
            out.add(obj("coverDate", rep.get("coverDate"), "ftDate", rep.get("coverDate"), "seccode", r.p("stockCode"),
                    "currency", str(c, "currency"), "feafureType", kind, "reportType", str(rep, "reportType"),
                    "data", data, "data_rate", new JsonArray()));
        }
        return out;
    }

    private static JsonObject kv(String key, double value) {
        return obj("key", key, "value", String.format("%.2f", value), "isMarked", 0);
    }
}
