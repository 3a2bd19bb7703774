package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.util.AccountManager;
import app.util2.EncodingUtils;

import com.cyvivio.app.base.CyvivioApplication;
import com.cyvivio.app.main.launcher.LauncherActivity;
import com.cyvivio.app.main.launcher.LoadingCircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The launcher starts under the app's own Application and asks for privacy consent. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void launcherShowsPrivacyDialogAndRefusingClosesIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CyvivioApplication);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // the launcher waits 800 ms for a running main screen to answer before it asks
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("privacy dialog shown", dialog);
        assertTrue(dialog.isShowing());
        TextView refuse = dialog.findViewById(R.id.privacy_cancel);
        assertNotNull(dialog.findViewById(R.id.privacy_confirm));

        refuse.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(launcher.isFinishing());
    }

    /** The dialog's privacy link opens the privacy page at the address setting's server, which serves it. */
    @Test
    public void privacyLinkOpensTheServedPrivacyPage() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TextView links = ShadowDialog.getLatestDialog().findViewById(R.id.privacy_content_function_id);
            ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
            spans[1].onClick(links);
            Intent web = shadowOf(launcher).getNextStartedActivity();
            String url = web.getStringExtra("notify.url");
            assertEquals("http://127.0.0.1:" + standIn.server.httpPort() + "/privacy-policy/index.html", url);
            String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("<title>隐私政策</title>"));
        }
    }

    /** With a stored password login the launcher logs in again, loads the session and counts down. */
    @Test
    public void storedSessionReachesTheCountdown() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            TextView skip = launchWithStoredLogin();
            assertTrue(skip.isShown());
            assertFalse(AccountManager.getSessionCode(app).isEmpty());
            assertNull("no login screen", shadowOf(app).getNextStartedActivity());
        }
    }

    /** Loading dots drawn twice before their frame is due still step one dot per 200 ms. */
    @Test
    public void loadingDotsStepOneDotPerFrame() {
        LoadingCircleView dots = newLoadingDots();
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        dots.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<Float> radii = new ArrayList<>();
        for (Circle circle : drawnCircles(dots)) radii.add(circle.radius());
        assertEquals("highlighted dot", 1, radii.indexOf(Collections.max(radii)));
    }

    /** The first dot, highlighted, is drawn wholly inside a view with no padding. */
    @Test
    public void highlightedFirstDotFitsTheView() {
        List<Float> lefts = new ArrayList<>();
        for (Circle circle : drawnCircles(newLoadingDots())) lefts.add(circle.x() - circle.radius());
        assertTrue(lefts.toString(), Collections.min(lefts) >= 0);
    }

    /** A colour set on the dots after they are made is the colour they are drawn in. */
    @Test
    public void loadingDotsDrawInTheSetColor() {
        LoadingCircleView dots = newLoadingDots();
        dots.setColor(Color.BLUE);
        List<Integer> colors = new ArrayList<>();
        for (Circle circle : drawnCircles(dots)) colors.add(circle.color());
        assertEquals(Collections.nCopies(3, Color.BLUE), colors);
    }

    /** One circle that a view drew: its centre's x, its radius and its paint's colour. */
    private record Circle(float x, float radius, int color) {
    }

    /** Loading dots shown as the content of a plain activity, with no padding. */
    private static LoadingCircleView newLoadingDots() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingCircleView dots = new LoadingCircleView(activity);
        activity.setContentView(dots);
        return dots;
    }

    /** Draws the view once and returns the circles that it drew, in order. */
    private static List<Circle> drawnCircles(View view) {
        List<Circle> circles = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                circles.add(new Circle(cx, radius, paint.getColor()));
            }
        });
        return circles;
    }

    /** Stores a password login as a returning user has it and starts the launcher; returns its skip button. */
    static TextView launchWithStoredLogin() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AccountManager.setPrivacyShow(app, true);
        AccountManager.setLoginMode(app, 0);
        AccountManager.setUserAccount(app, "91234567");
        AccountManager.setUserPwd(app, EncodingUtils.md5("test123"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        TextView skip = launcher.findViewById(R.id.jump_id);
        LoginActivityTest.waitFor(() -> skip.getText().toString().endsWith("S 跳过"));
        return skip;
    }
}
