/*
 * Each test starts a StandIn server, logs in with the stored login, opens the detail screen of
 * stock 00700 and taps an F10 tab. It then posts the app's own request to the StandIn server to
 * learn what it answers, and waits until every expected string appears among the visible texts.
 * The IncomeView test needs no server: it draws the view onto a Canvas that records drawText calls
 * instead of painting.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.widget.IncomeView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The F10 pages under an HK stock's detail screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    @Test
    public void hkFinancePageShowsTheStandInReports() throws Exception {
        // The try-with-resources closes the server even when an assertion fails, so the next test
        // can start its own.
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            View root = StockDetailTest.open(new BaseStock(2002, "00700")).getWindow().getDecorView();
            root.findViewById(R.id.pager_tab_finance_id).performClick();
            // the page opens on the summary sheet: each report's date and each of its rows are shown
            JSONArray reports = standIn(standIn, "/f10/feature/summary_info");
            // Both the report dates and the row keys are gathered, so the page passes only if it
            // shows every report and every row.
            List<String> wanted = new ArrayList<>();
            for (int i = 0; i < reports.length(); i++) {
                JSONObject report = reports.getJSONObject(i);
                // get(...).toString() accepts the date whatever JSON type the server gives it,
                // where getString would need a string.
                wanted.add(report.get("coverDate").toString());
                JSONArray rows = report.getJSONArray("data");
                for (int k = 0; k < rows.length(); k++) {
                    wanted.add(rows.getJSONObject(k).getString("key"));
                }
            }
            // Without this guard an empty answer would leave the list empty, and containsAll would
            // then pass at once.
            assertTrue(wanted.size() > 1);
            // The check is a lambda, so texts(root) is read again on each check rather than once,
            // as the page fills in later.
            LoginActivityTest.waitFor(() -> texts(root).containsAll(wanted));
        }
    }

    @Test
    public void hkProfilePageShowsTheCompanyRows() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            View root = StockDetailTest.open(new BaseStock(2002, "00700")).getWindow().getDecorView();
            root.findViewById(R.id.pager_tab_profile_id).performClick();
            JSONArray rows = standIn(standIn, "/f10/profile/query_profile");
            List<String> wanted = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                wanted.add(rows.getJSONObject(i).getString("key"));
                wanted.add(rows.getJSONObject(i).getString("value"));
            }
            // A known value must be present, so an empty or wrong answer cannot pass through an
            // empty containsAll.
            assertTrue(wanted.contains("腾讯控股有限公司"));
            LoginActivityTest.waitFor(() -> texts(root).containsAll(wanted));
        }
    }

    /** An income bar shows the value it is given, with its title beside it. */
    @Test
    public void incomeViewShowsItsValueAndTitle() {
        IncomeView income = new IncomeView(RuntimeEnvironment.getApplication(), null);
        // The test expects the value 60f to be drawn as "60%" and the title to be drawn with two
        // leading spaces.
        income.setData(60f, "营业收入", "同比");
        // Without a layout the view has zero width and height; 240 by 60 matches the bitmap below.
        income.layout(0, 0, 240, 60);
        List<String> drawn = new ArrayList<>();
        // Only the four-argument drawText overload is recorded, so text drawn through any other
        // overload would not appear in the list.
        income.draw(new Canvas(Bitmap.createBitmap(240, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // The drawn list is the failure message, so a failing run shows what was actually drawn.
        assertTrue(drawn.toString(), drawn.contains("60%") && drawn.contains("  营业收入"));
    }

    /** The stand-in's F10 answer for 00700, asked the way the app asks (code with its ".HK"). */
    private static JSONArray standIn(StandIn standIn, String path) throws Exception {
        JSONObject request = new JSONObject().put("stockCode", "00700.HK").put("language", "zh").put("reportType", "1");
        // The path is appended to the server's HTTP port on the loopback address.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn.server.httpPort() + path).openConnection();
        // Enabling output makes HttpURLConnection send the JSON body as a POST.
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The "\\A" delimiter makes next() return the whole response as one token; an empty body
        // would make next() throw.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next()).getJSONArray("result");
        }
    }

    /** The texts of the shown text views, less the padding spaces that the finance table's cells end in. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown also checks every ancestor, so texts on hidden pages of the detail screen are
        // left out.
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString().replaceAll("[\\s\\u00a0\\u3000]+$", ""));
        }
        // The recursion walks children depth-first, so the list follows the view tree's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
