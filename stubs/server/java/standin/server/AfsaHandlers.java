// Stand-in for the app's servers (stubs/server), not the real service: see StandInServer.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import standin.server.MarketData.Sym;

import static standin.server.StandInServer.Req;
import static standin.server.StandInServer.obj;

/**
 * STAND-IN: the abnormal-fluctuation records (messages of type 1300, /message/query_msgInfo) of the
 * stand-in server, found in data/bars.json: each past day on which a stock closed at least 3% from
 * the close before, newest first, with its largest rise since (stockIncrease, up to today's price);
 * averageIncrease is their mean. Pages count from 1.
 */
final class AfsaHandlers {
    private static final double MOVE = 3;
    private final StandInServer s;

    AfsaHandlers(StandInServer s) {
        this.s = s;
        s.route("/message/query_msgInfo", this::records);
    }

    private Object records(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (Sym y : s.market.symbols) {
            if (!y.isStock() || y.bars == null || y.p == null || y.p.length == 0) continue;
            for (int i = 1; i < y.bars.length; i++) {
                double close = y.bars[i][3], move = (close - y.bars[i - 1][3]) / y.bars[i - 1][3] * 100;
                if (Math.abs(move) < MOVE) continue;
                double best = y.now();
                for (int j = i + 1; j < y.bars.length; j++) best = Math.max(best, y.bars[j][3]);
                double avgVolume = 0;
                int n = Math.min(5, i);
                for (int j = i - n; j < i; j++) avgVolume += y.bars[j][4] / n;
                String content = String.format(Locale.ROOT, "%s %s%.2f%%，成交量为前%d日均量的%.1f倍", y.days[i],
                        move > 0 ? "收涨" : "收跌", Math.abs(move), n, y.bars[i][4] / avgVolume);
                rows.add(obj("id", rows.size() + 1, "agentId", 0, "type", 1300, "stockCode", y.code, "stockName", y.name,
                        "stockMarket", y.market, "content", content, "title", y.name + " 异动",
                        "issueDate", y.days[i] + " 15:00:00", "stockIncrease", MarketData.round((best - close) / close * 100, 2),
                        "stockChangePct", MarketData.round(y.changePct(), 2), "stockLastClose", y.lastClose(),
                        "createDate", y.days[i] + " 15:00:00", "orgCode", "", "twName", y.name, "twDesc", content,
                        "pdfUrl", "http://127.0.0.1:" + s.httpPort() + "/docs/guide.pdf"));
            }
        }
        rows.sort(Comparator.comparing((JsonObject o) -> o.get("issueDate").getAsString()).reversed()
                .thenComparing(o -> o.get("stockMarket").getAsInt() + "/" + o.get("stockCode").getAsString()));
        double avg = 0;
        for (JsonObject o : rows) avg += o.get("stockIncrease").getAsDouble() / rows.size();
        int size = Math.max(1, r.i("pageSize", 20));
        int from = (Math.max(1, r.i("pageNum", 1)) - 1) * size;
        JsonArray data = new JsonArray();
        for (JsonObject o : rows.subList(Math.min(from, rows.size()), Math.min(rows.size(), from + size))) data.add(o);
        return obj("averageIncrease", MarketData.round(avg, 2), "data", data);
    }
}
