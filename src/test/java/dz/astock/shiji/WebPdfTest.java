/*
 * Drives the web screen's script bridge, the message center, the PDF screen and the image viewer.
 * Most tests start the StandIn server, open a screen through its static start method, take the
 * started intent from the application's shadow and build the activity from it with Robolectric.
 * Script messages go straight to the BridgeWebView's JsBridgeNative interface, as the JSON the
 * page would post. Results are checked on both sides: a toast or started intent in the app, and
 * the watchlist or served bytes on the server.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import app.resource.ViewIds;
import app.util.AccountManager;
import app.util2.FileUtils;

import com.cyvivio.app.base.MoreImagesShownActivity;
import com.cyvivio.app.main.optional.entity.NewOptionalBean;
import com.cyvivio.app.main.optional.entity.NewOptionalGroup;
import com.cyvivio.app.main.web.activity.PdfActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** The web page's bridge, the PDF screen and the image viewer against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebPdfTest {

    @Test
    public void addToWatchlistFromThePageAddsTheStock() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            // The session from the stored login lets inWatchlist query the server directly.
            String session = AccountManager.getSessionCode(RuntimeEnvironment.getApplication());
            // Checking absence first means the later assertion proves that the page's call added
            // the stock.
            assertFalse("not yet in the watchlist", inWatchlist(session, "601318"));

            Application app = RuntimeEnvironment.getApplication();
            WebActivity.startWebPage(Robolectric.buildActivity(Activity.class).setup().get(), "http://127.0.0.1:" + standIn.server.httpPort() + "/appdist/feedback.html", "反馈");
            // Robolectric only records started activities, so the intent is taken from the
            // application shadow and the WebActivity is built from it.
            ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            BridgeWebView view = web.get().findViewById(R.id.wb);
            BridgeWebView.PageMessages page = (BridgeWebView.PageMessages) shadowOf(view).getJavascriptInterface("JsBridgeNative");
            // The message has two layers of JSON. The outer message names the executeNative
            // handler, and its data is a string holding the inner command msg, with content
            // addStockToOptional and one market/code pair. With no callbackId, the stub's fromPage
            // gives the handler a null answer.
            page.send("{\"handlerName\":\"executeNative\",\"data\":\"{\\\"command\\\":\\\"msg\\\","
                    + "\\\"content\\\":\\\"addStockToOptional\\\",\\\"params\\\":{\\\"data\\\":[{\\\"market\\\":1,\\\"code\\\":\\\"601318\\\"}]}}\"}");
            String added = app.getString(R.string.optional_add_success);
            // The success toast shows the app side has finished, so the server is checked only
            // after it.
            LoginActivityTest.waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));
            assertTrue("the stand-in holds the stock", inWatchlist(session, "601318"));
            web.destroy();
        }
    }

    /** The message center is served from the H5 server that the stand-in names; its link opens the served list. */
    @Test
    public void servedMessageCenterOpensItsListThroughTheBridge() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            Application app = RuntimeEnvironment.getApplication();
            String h5 = AccountManager.getH5Server(app);
            // The H5 address the app stored must be this StandIn's port under /appdist, or the
            // URLs below would miss the server.
            assertEquals("http://127.0.0.1:" + standIn.server.httpPort() + "/appdist", h5);
            WebActivity.startMessageCenter(Robolectric.buildActivity(Activity.class).setup().get());
            ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            BridgeWebView view = web.get().findViewById(R.id.wb);
            assertEquals(h5 + "/message-center.html", shadowOf(view).getLastLoadedUrl());
            // The served page itself is fetched to confirm its script links to the list with
            // type=1; the page text serves as the failure message.
            String page = new String(new URL(h5 + "/message-center.html").openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("bridge('url', '/message-list.html?type=1')"));

            // the page's link, as its script sends it
            BridgeWebView.PageMessages bridge = (BridgeWebView.PageMessages) shadowOf(view).getJavascriptInterface("JsBridgeNative");
            // This is a relative url command. The intent checked below ends in
            // /appdist/message-list.html?type=1, so the app resolved it against the H5 address.
            bridge.send("{\"handlerName\":\"executeNative\",\"data\":\"{\\\"command\\\":\\\"url\\\",\\\"content\\\":\\\"/message-list.html?type=1\\\"}\"}");
            // PageMessages.send only posts fromPage to the main handler, so the looper must be
            // idled before a started intent can exist.
            shadowOf(Looper.getMainLooper()).idle();
            Intent list = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), list.getComponent().getClassName());
            assertTrue(list.getExtras().getString("notify.url").endsWith("/appdist/message-list.html?type=1"));
            // Fetching the resolved URL proves it reaches the served message list page.
            assertTrue(new String(new URL(list.getExtras().getString("notify.url")).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("消息列表"));
            web.destroy();
        }
    }

    @Test
    public void pdfLinkOpensThePdfScreenWhichCachesTheServedFile() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            AccountManager.setGuest(app, true);
            String url = "http://127.0.0.1:" + standIn.server.httpPort() + "/docs/guide.pdf";
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            WebActivity.startWebPage(caller, url, "指南");
            ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            // For a .pdf URL the web screen finishes at once instead of showing the page.
            assertTrue("the web screen hands the PDF on", web.get().isFinishing());
            web.destroy();
            Intent open;
            // Skips any other recorded starts until PdfActivity's intent or null is reached; null
            // fails the check below.
            do {
                open = shadowOf(app).getNextStartedActivity();
            } while (open != null && !PdfActivity.class.getName().equals(open.getComponent().getClassName()));
            assertNotNull("PDF screen started", open);
            PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, open).setup().get();

            // The expected cache copy is the URL's file name under the /pdf disk cache folder.
            File cache = new File(FileUtils.getDiskCacheDir(app, "/pdf"), "guide.pdf");
            // The served original is read by a path relative to the test's working directory.
            byte[] served = Files.readAllBytes(Paths.get("stubs/server/data/files/guide.pdf"));
            // Waiting for the full length first keeps a half-written cache from failing the byte
            // comparison.
            LoginActivityTest.waitFor(() -> cache.length() == served.length);
            assertTrue(Arrays.equals(served, Files.readAllBytes(cache.toPath())));
            PDFView view = pdf.findViewById(R.id.pdf_view_id);
            // The count reaching the served guide's two pages shows the viewer opened the file.
            LoginActivityTest.waitFor(() -> view.getPageCount() == 2);
            // The progress bar is gone once loading ends.
            assertEquals(View.GONE, pdf.findViewById(R.id.progress_bar_id).getVisibility());
        }
    }

    @Test
    public void fileThatIsNotAPdfShowsTheReadFailure() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            // An HTML page is handed to the PDF screen; it downloads but cannot be read as a PDF.
            PdfActivity.Companion.start(app, "http://127.0.0.1:" + standIn.server.httpPort() + "/appdist/feedback.html", "反馈", 0);
            PdfActivity pdf = Robolectric.buildActivity(PdfActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            TextView error = pdf.findViewById(R.id.pdf_error_id);
            LoginActivityTest.waitFor(() -> error.getVisibility() == View.VISIBLE);
            // The error view holds the read-failure text and, after a blank line, the tap-to-retry
            // hint.
            assertEquals("读取文件失败\n\n点击重试", error.getText().toString());
        }
    }

    @Test
    public void imageViewerOpensAtTheChosenImage() {
        Application app = RuntimeEnvironment.getApplication();
        // No StandIn runs here: only the pager's page count and starting index are checked, not
        // the images. Index 1 picks the second URL.
        MoreImagesShownActivity.Companion.start(app, new ArrayList<>(Arrays.asList("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png")), 1);
        Intent open = shadowOf(app).getNextStartedActivity();
        MoreImagesShownActivity viewer = Robolectric.buildActivity(MoreImagesShownActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(ViewIds.viewPagerId);
        assertNotNull(pager.getAdapter());
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    /** Reads the user's groups from the stand-in, as the watchlist tab does. */
    private static boolean inWatchlist(String session, String code) throws Exception {
        // Returns true at the first group holding the code, and false when none does, including
        // when there are no groups.
        for (NewOptionalGroup group : GroupsAndWarningsTest.loadGroups(session)) {
            for (NewOptionalBean bean : group.getStocks()) {
                if (code.equals(bean.getStockCode())) {
                    return true;
                }
            }
        }
        return false;
    }
}
