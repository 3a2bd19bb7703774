/*
 * Walks the first-run path with real touch events. touch() first uses reached() to confirm that a
 * finger down at a control's centre lands on that control, then sends a down and an up to the
 * window's decor view and idles the looper. checkControls waits until pending layout is done,
 * collects the controls with listeners through controls(), and checks size, position and reach for
 * each. started() takes each intent the previous screen queued and builds the next screen from it,
 * so the screens follow one another as the app chains them.
 */
package dz.astock.shiji;

import static dz.astock.shiji.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainService;
import com.cyvivio.app.main.launcher.LauncherActivity;
import com.cyvivio.app.main.market.feature.TodayLivingActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * On a phone of 360 by 740 dp, the way in from the start goes by touches at each control's centre: the privacy
 * dialog, the login form, the first-login dialog, the five tabs and Home's first live message. On each screen
 * every control that the code listens to has a size, lies on the screen (or in something that scrolls) and gets
 * a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {

    @Test
    public void wayInFromTheStartIsReachedByTouch() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainService service = Robolectric.buildService(MainService.class).create().get();
            // MainService is bound by hand as in the other tests, because Robolectric does not run
            // it for a bind.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
            LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Advancing the clock by a second lets work the launcher posted for later run before
            // the latest dialog is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The privacy dialog is kept so the later first-login dialog can be told apart from
            // it.
            Dialog privacy = ShadowDialog.getLatestDialog();
            checkControls(privacy.getWindow().getDecorView());
            touch(privacy.getWindow().getDecorView(), privacy.findViewById(R.id.privacy_confirm));

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started(launcher)).setup().get();
            View form = login.getWindow().getDecorView();
            checkControls(form);
            // A touch cannot type, so each field is touched to take focus and then filled with
            // setText.
            touch(form, login.findViewById(R.id.et_phone));
            ((EditText) login.findViewById(R.id.et_phone)).setText("91234567");
            touch(form, login.findViewById(R.id.et_password));
            ((EditText) login.findViewById(R.id.et_password)).setText("test123");
            touch(form, login.findViewById(R.id.btn_contract_protocol_cb_id));
            assertTrue(((CheckBox) login.findViewById(R.id.btn_contract_protocol_cb_id)).isChecked());
            touch(form, login.findViewById(R.id.btn_login));
            // The login answer comes from the StandIn in the background, so the test waits for the
            // form to finish.
            waitFor(login::isFinishing);

            MainActivity main = Robolectric.buildActivity(MainActivity.class, started(login)).setup().get();
            // Waits for a dialog that is not the privacy one and is showing, which is the
            // first-login dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() != privacy && ShadowDialog.getLatestDialog().isShowing());
            Dialog gift = ShadowDialog.getLatestDialog();
            checkControls(gift.getWindow().getDecorView());
            touch(gift.getWindow().getDecorView(), gift.findViewById(R.id.dialog_close_id));
            assertTrue("the first-login dialog closes", !gift.isShowing());

            ViewGroup menu = main.findViewById(R.id.nav_menu_id);
            ViewFlipper pages = main.findViewById(R.id.view_flipper_id);
            // The check on getDisplayedChild requires the order of the menu's children to match
            // the order of the flipper's pages. Each tab gets two seconds of looper time to load
            // its page.
            for (int tab = 0; tab < menu.getChildCount(); tab++) {
                touch(main.getWindow().getDecorView(), menu.getChildAt(tab));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                assertEquals("tab " + tab + " shows its page", tab, pages.getDisplayedChild());
                checkControls(main.getWindow().getDecorView());
                if (tab == MainActivity.TAB_HOME) {
                    // a touch on the first live message opens that teacher's live room
                    touch(main.getWindow().getDecorView(), ((ViewGroup) main.findViewById(R.id.barrich_class_recycler_view_id)).getChildAt(0));
                    TodayLivingActivity room = Robolectric.buildActivity(TodayLivingActivity.class, started(main)).setup().get();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                    checkControls(room.getWindow().getDecorView());
                }
            }

        }
    }

    /**
     * Waits until the application has a started activity queued, then removes it and returns it
     * through AppStart.delivered.
     */
    private static Intent started(Activity from) throws InterruptedException {
        waitFor(() -> shadowOf(from.getApplication()).peekNextStartedActivity() != null);
        return AppStart.delivered(shadowOf(from.getApplication()).getNextStartedActivity());
    }

    /** Every shown control that the code listens to has a size, lies on the screen unless it scrolls there, and gets a touch. */
    private static void checkControls(View root) throws InterruptedException {
        // what the stand-in answered last is laid out first, as the next frame would
        for (int i = 0; i < 200 && root.isLayoutRequested(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        for (View view : controls(root, new java.util.ArrayList<>())) {
            // controls() only collects views with a positive id, so the id always has a resource
            // entry name for the messages.
            String name = view.getResources().getResourceEntryName(view.getId());
            assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
            int[] at = centre(view);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false when the view is clipped away entirely, and the centre
            // must fall inside the part that is visible. Example: a 100 by 40 button at (20, 700)
            // has its centre at (70, 720). If its visible part ends at y 710, it counts as off
            // screen and must sit inside a scrolling container.
            boolean onScreen = view.getGlobalVisibleRect(shown) && shown.contains(at[0], at[1]);
            assertTrue(name + " lies on the screen", onScreen || scrolls(view));
            // Only controls that are on screen are touched. Ones that can only be scrolled to just
            // need a size.
            if (onScreen) {
                assertTrue(name + " gets a touch at its centre", reached(root, view, at));
            }
        }
    }

    /**
     * Depth-first walk. A view that is not VISIBLE is skipped along with its whole subtree. A view
     * counts as a control when it has an id, is enabled, has a click listener or is an EditText,
     * and its id is not from the android package. Both a parent and its children can be collected.
     * A disabled group's children are still visited.
     */
    private static java.util.List<View> controls(View view, java.util.List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view.getId() > 0 && (view.hasOnClickListeners() || view instanceof EditText) && view.isEnabled()
                && !view.getResources().getResourcePackageName(view.getId()).equals("android")) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                controls(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static boolean scrolls(View view) {
        // Walks up through parents until the first one that is not a View, which ends the view
        // tree, looking for any scrolling container, ViewPager included.
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof NestedScrollView
                    || p instanceof AbsListView || p instanceof RecyclerView || p instanceof ViewPager) {
                return true;
            }
        }
        return false;
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Screen position plus half the size, with integer division. Example: a view at x 20 with
        // width 101 gets a centre x of 70.
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /** Whether a finger put down at the point reaches the view or a view inside it: the window dispatches a down and a cancel. */
    private static boolean reached(View root, View view, int[] at) {
        send(root, at, MotionEvent.ACTION_DOWN);
        View taker = root;
        // mFirstTouchTarget is a private ViewGroup field that holds the touch target the down was
        // given to. Its child field is the view that took it, so following it reaches the deepest
        // view that took the touch. It has to be read before the cancel clears it.
        while (taker instanceof ViewGroup && ReflectionHelpers.getField(taker, "mFirstTouchTarget") != null) {
            taker = ReflectionHelpers.getField(ReflectionHelpers.getField(taker, "mFirstTouchTarget"), "child");
        }
        // The cancel clears the touch state, so the tap that may follow starts afresh.
        send(root, at, MotionEvent.ACTION_CANCEL);
        // The check passes when the view is the taker itself or any ancestor of it. Example: a
        // touch taken by a TextView inside a clickable row still counts for the row.
        for (View v = taker; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return true;
            }
        }
        return false;
    }

    /** A tap at the view's centre, given to its window as a finger's down and up. */
    private static void touch(View root, View view) {
        int[] at = centre(view);
        // Checking reach first makes a covered control fail here instead of tapping whatever lies
        // on top of it.
        assertTrue(view + " gets a touch at its centre", reached(root, view, at));
        send(root, at, MotionEvent.ACTION_DOWN);
        send(root, at, MotionEvent.ACTION_UP);
        // Half a second of looper time runs the click handlers and the work they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void send(View root, int[] at, int action) {
        int[] origin = new int[2];
        root.getLocationOnScreen(origin);
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent takes coordinates relative to the root, so the screen point is
        // shifted by the root's screen origin. Down time and event time are both the current time,
        // and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] - origin[0], at[1] - origin[1], 0);
        root.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }
}
