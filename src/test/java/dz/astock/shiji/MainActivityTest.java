/*
 * Tests MainActivity, its bottom tabs and screens it opens under Robolectric against the server
 * that StandIn.start() runs. Every test calls openMain, which binds a freshly created MainService
 * to the application and stores the activity's controller in mainController, and closeMain
 * destroys that controller after each test. Because openMain overwrites the field, tests that
 * restart the main screen destroy the older controller themselves. tapTab clicks a NavigationMenu
 * child and runs the looper, and the hot-video test compares the grid's titles, read by titlesIn,
 * with titles that videoTitles fetches directly through LiveApi. Tests that need an account log in
 * first through LoginActivityTest.login or LauncherActivityTest.launchWithStoredLogin.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.event.IntPair;
import app.util.AccountManager;
import app.util.AppUtil;
import app.util.UiUtil;

import com.cyvivio.app.main.market.feature.TeacherArticleDetailActivity;
import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainService;
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter;
import com.cyvivio.app.home.datashow.LiveFlowBanner;
import com.cyvivio.app.main.market.feature.abnormal.LiveApi;
import com.cyvivio.app.main.market.feature.entity.LcSubType;
import com.cyvivio.app.main.market.feature.entity.LcTypeLives;
import com.cyvivio.app.main.market.feature.DataSpeakingDetailsActivity;
import com.cyvivio.app.main.market.feature.GreatMasterActivity;
import com.cyvivio.app.main.market.feature.TodayLivingActivity;
import com.cyvivio.app.main.market.feature.entity.LivingTitle;
import com.cyvivio.app.main.market.feature.living.LivingVideoFragment;
import com.cyvivio.app.main.market.quotation.CleanDataBroadcastReceiver;
import com.cyvivio.app.widget.NavigationMenu;
import com.cyvivio.app.widget.dialog.InitConfigDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/** The main screen, its tabs and the user tab against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startReachesMainActivityAndEachTabOpensItsFragment() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            // The view returned by launchWithStoredLogin is clicked, and the idle lets the
            // resulting start of MainActivity reach the application shadow.
            LauncherActivityTest.launchWithStoredLogin().performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

            MainActivity main = openMain(next);
            // The three arrays are parallel: entry i pairs a tab constant with its fragment tag
            // and its container id, so they must stay in the same order.
            int[] tabs = {MainActivity.TAB_HOME, MainActivity.TAB_INFO, MainActivity.TAB_STRATEGY, MainActivity.TAB_MARKET, MainActivity.TAB_USER};
            String[] tags = {"home", "information", "strategyPickingStock", "market", "user"};
            int[] containers = {R.id.home_id, R.id.info_id, R.id.cyvivio_selection_id, R.id.market_id, R.id.user_id};
            for (int i = 0; i < tabs.length; i++) {
                int tab = tabs[i];
                tapTab(main, tab);
                Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tags[i]);
                assertNotNull(tags[i] + " opened", fragment);
                // The fragment must sit in its own container, and the ViewFlipper's displayed
                // child must equal the tab constant, which ties the constants to the flipper's
                // child order.
                assertEquals(containers[i], fragment.getId());
                assertEquals(tab, ((ViewFlipper) main.findViewById(R.id.view_flipper_id)).getDisplayedChild());
            }
        }
    }

    /** The stand-in answers the normal mode (PAY_SWITCH 1): the live page in the features tab, the chat-room button. */
    @Test
    public void normalModeShowsTheLiveTabAndTheChatRoomButton() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // Only the side effect of a stored login is needed here, so the returned view is not
            // clicked.
            LauncherActivityTest.launchWithStoredLogin();
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            tapTab(main, MainActivity.TAB_INFO);
            assertTrue(main.getSupportFragmentManager().findFragmentByTag("information") instanceof LivingVideoFragment);

            LivingTitle teacher = new LivingTitle();
            teacher.setId(1);
            teacher.setName("张老师");
            Intent intent = new Intent(main, TodayLivingActivity.class).putExtra("object", teacher);
            // TodayLivingActivity is opened with the same LivingTitle extra as a live room,
            // teacher id 1.
            TodayLivingActivity room = Robolectric.buildActivity(TodayLivingActivity.class, intent).setup().get();
            assertEquals(View.VISIBLE, room.findViewById(R.id.bottom_layout_id).getVisibility());
            assertTrue(room.findViewById(R.id.enter_chat_room_id).isShown());
        }
    }

    /** The home's data-show card fills its versions' rows from the stand-in and a row opens its detail. */
    @Test
    public void dataShowCardOpensTheDetailOfItsVersion() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LauncherActivityTest.launchWithStoredLogin();
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            TextView stocks = main.findViewById(R.id.home_ds_line1_tv2_id);
            TextView version = main.findViewById(R.id.tv_ds_line1);
            // the row's name is set after its values, and both start empty before the answer
            LoginActivityTest.waitFor(() -> version.length() > 0 && stocks.length() > 0 && !"--".contentEquals(stocks.getText()));
            assertEquals("启航版", version.getText().toString());
            main.findViewById(R.id.home_ds_line1_id).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(DataSpeakingDetailsActivity.class.getName(), open.getComponent().getClassName());
            DataSpeakingDetailsActivity detail = Robolectric.buildActivity(DataSpeakingDetailsActivity.class, open).setup().get();
            // The detail's stock count must be the card's number followed by the fixed suffix, so
            // card and detail agree on the same version.
            assertEquals(stocks.getText() + "支股票", ((TextView) detail.findViewById(R.id.tv_stock_num)).getText().toString());
        }
    }

    /** The home's live badge, polling for a course that starts in a little over 20 minutes, turns to "upcoming" at the 20-minute mark. */
    @Test
    public void liveBadgeTurnsUpcomingWhilePolling() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // No login is done here; only the banner and the looper are used.
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            View home = main.getSupportFragmentManager().findFragmentByTag("home").getView();
            SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // The course begins 20 minutes and 3 seconds from now and lasts one hour; for example,
            // at 10:00:00 it begins at 10:20:03 and ends at 11:20:03.
            long begin = System.currentTimeMillis() + 20 * 60_000 + 3_000;
            new LiveFlowBanner(main, home).setDateRange(time.format(new Date(begin)), time.format(new Date(begin + 3_600_000)));
            // the real clock passes the 20-minute mark, then the next 10-second poll comes
            Thread.sleep(4_000);
            // After 4 real seconds the start is less than 20 minutes away; the 10 s of looper time
            // then runs the next poll, which sees that.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals("即将直播", ((TextView) home.findViewById(R.id.home_live_flow_state_id)).getText().toString());
        }
    }

    @Test
    public void guestDoesNotGetTheStockPickingTab() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            // a guest keeps a session from the server; the stand-in serves no guest login, so a user's stands in
            LoginActivityTest.waitFor(LoginActivityTest.login("demo", "demo123")::isFinishing);
            // The guest flag is set only after the login has finished, so the session from that
            // login is kept.
            AccountManager.setGuest(RuntimeEnvironment.getApplication(), true);
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            tapTab(main, MainActivity.TAB_STRATEGY);
            // Tapping the strategy tab as a guest must create no fragment and leave the flipper on
            // home.
            assertNull(main.getSupportFragmentManager().findFragmentByTag("strategyPickingStock"));
            assertEquals(MainActivity.TAB_HOME, ((ViewFlipper) main.findViewById(R.id.view_flipper_id)).getDisplayedChild());
        }
    }

    @Test
    public void userTabShowsTheLoggedInNickname() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LoginActivityTest.waitFor(LoginActivityTest.login("91234567", "test123")::isFinishing);
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .putExtra("type", MainActivity.TAB_USER));
            TextView name = main.findViewById(R.id.tv_name);
            LoginActivityTest.waitFor(() -> "测试用户".contentEquals(name.getText()));
            assertTrue(name.isShown());
        }
    }

    @Test
    public void backExitsOnlyOnASecondPressWithinTheWindow() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            // The same KeyEvent is sent twice in a row, well inside whatever window MainActivity
            // allows.
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // The first press must be consumed (true) and only show a hint, not finish.
            assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertFalse("first press only hints", main.isFinishing());
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertTrue(main.isFinishing());
        }
    }

    /**
     * Choosing the second hot-video type (by weight) shows its sub-types, and each sub-type lists the
     * videos that the app's LiveApi is given for it, in place of the first type's.
     */
    @Test
    public void secondHotVideoTypeListsItsVideos() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LoginActivityTest.waitFor(LoginActivityTest.login("91234567", "test123")::isFinishing);
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            ViewGroup types = main.findViewById(R.id.home_hot_video_hor_tab_layout_id);
            RecyclerView grid = main.findViewById(R.id.home_hot_video_recycler_view_id);
            // Two hot-video types must be present and the grid filled for the first one before the
            // second type is chosen.
            LoginActivityTest.waitFor(() -> types.getChildCount() == 2 && grid.getAdapter().getItemCount() > 0);
            types.getChildAt(1).performClick();
            ViewGroup subTypes = main.findViewById(R.id.home_hot_video_sub_hor_tab_layout_id);
            // Each sub-type tab carries its LcSubType as the view tag, and its id is what
            // videoTitles asks LiveApi for.
            assertEquals(2, subTypes.getChildCount());
            // the top tab loads its first sub-type's videos: let that answer come before another is asked
            List<String> first = videoTitles(((LcSubType) subTypes.getChildAt(0).getTag()).getId());
            LoginActivityTest.waitFor(() -> first.equals(titlesIn(grid)));
            // Clicking from the last sub-type back to the first makes the first click change the
            // grid away from what the top tab already loaded, so a grid that never reloads would
            // fail.
            for (int i = subTypes.getChildCount() - 1; i >= 0; i--) {
                View subType = subTypes.getChildAt(i);
                subType.performClick();
                // The clicked tab must be visible and marked selected.
                assertTrue(subType.isShown() && subType.isSelected());
                List<String> expected = videoTitles(((LcSubType) subType.getTag()).getId());
                LoginActivityTest.waitFor(() -> expected.equals(titlesIn(grid)));
            }
        }
    }

    /** A teacher's avatar on Home opens the profile, whose second tab shows the teacher's articles and not the videos; an article opens its detail. */
    @Test
    @Config(qualifiers = "h1400dp") // Robolectric's legacy graphics measure a 14sp line at 35px, so the header fills its default 470dp (real metrics leave the list ~160dp)
    public void teacherProfileSecondTabShowsTheArticles() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LoginActivityTest.waitFor(LoginActivityTest.login("91234567", "test123")::isFinishing);
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            RecyclerView living = main.findViewById(R.id.barrich_class_recycler_view_id);
            LoginActivityTest.waitFor(() -> MarketListsTest.findText(living, "张老师") != null);
            View row = MarketListsTest.findText(living, "张老师");
            // findText returns a view inside the row; climbing parents until the list is the
            // direct parent gives the row itself, on which the avatar is looked up.
            while (row.getParent() != living) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.living_head_id).performClick();
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(GreatMasterActivity.class.getName(), open.getComponent().getClassName());
            GreatMasterActivity profile = Robolectric.buildActivity(GreatMasterActivity.class, open).setup().get();
            // The profile builds its tabs after its data arrives, so the second tab is awaited
            // before the click.
            LoginActivityTest.waitFor(() -> profile.findViewById(R.id.sgm_tab2_id) != null);
            profile.findViewById(R.id.sgm_tab2_id).performClick();
            View page = profile.findViewById(R.id.view_pager_id);
            LoginActivityTest.waitFor(() -> DetailPagesTest.texts(page).contains("如何看待消费板块的反弹"));
            // The article title must be shown and a video title must not, which tells the articles
            // tab apart from the videos tab.
            assertFalse("videos hidden", DetailPagesTest.texts(page).contains("均线交叉实战讲解"));
            View article = MarketListsTest.findText(page, "如何看待消费板块的反弹");
            // The title text itself may have no click listener, so the search climbs to the
            // nearest ancestor that has one.
            while (!article.hasOnClickListeners()) {
                article = (View) article.getParent();
            }
            article.performClick();
            TeacherArticleDetailActivity detail = Robolectric.buildActivity(TeacherArticleDetailActivity.class,
                    shadowOf(profile).getNextStartedActivity()).setup().get();
            TextView title = detail.findViewById(R.id.tv_title);
            LoginActivityTest.waitFor(() -> "如何看待消费板块的反弹".contentEquals(title.getText()));
        }
    }

    /** The first four videos of a type, as the app's LiveApi gets them from the server. */
    private static List<String> videoTitles(int typeId) throws Exception {
        // The callback completes the future; waitFor keeps running the main looper so a callback
        // delivered there can run.
        CompletableFuture<List<String>> titles = new CompletableFuture<>();
        new LiveApi().fetchLiveTypeLives(null, typeId, (lives, topic, code, message) -> {
            List<String> first = new ArrayList<>();
            // Takes at most the first four lives, in server order: 6 lives give 4 titles, 2 lives
            // give 2.
            for (LcTypeLives live : lives.subList(0, Math.min(4, lives.size()))) {
                first.add(live.getTitle());
            }
            titles.complete(first);
            // The callback is a Kotlin function type returning Unit, so the Java lambda has to
            // return Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        LoginActivityTest.waitFor(titles::isDone);
        return titles.get();
    }

    private static List<String> titlesIn(RecyclerView grid) {
        // Reads every item the grid's adapter holds, in adapter order, so the list can be compared
        // with equals against videoTitles.
        SimpleRecyclerAdapter<?> adapter = (SimpleRecyclerAdapter<?>) grid.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.add(((LcTypeLives) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    /** The first-run dialog saves the choice, restarts the main screen with it and is not shown again. */
    @Test
    public void firstRunChoiceIsTheThemeOfTheRestartedMainScreen() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            // The first-run dialog is expected to be the latest dialog and showing right after
            // openMain.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof InitConfigDialog && dialog.isShowing());
            dialog.findViewById(R.id.rb_up_green).performClick();
            dialog.findViewById(R.id.rb_black).performClick();
            dialog.findViewById(R.id.btn_start).performClick();
            // Pressing start must finish this main screen and start a new MainActivity.
            assertTrue(main.isFinishing());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The first controller is destroyed by hand here, because openMain below replaces
            // mainController and closeMain would only destroy the new one.
            mainController.pause().stop().destroy();

            MainActivity again = openMain(next);
            // The restarted screen's theme must give these exact colours for the background and
            // for down moves under the choice made above.
            assertEquals(0xFF15171F, UiUtil.getThemeAttrColor(again, R.attr.app_background));
            assertEquals("green up, red down", 0xFFE93030, UiUtil.getThemeAttrColor(again, R.attr.down_color));
            // The latest dialog is still the same object, so the restarted screen showed no new
            // first-run dialog.
            assertSame("not shown again", dialog, ShadowDialog.getLatestDialog());
        }
    }

    /** The system destroys the old main screen only after the restarted one has taken over the trade-phase loop, which keeps running. */
    @Test
    public void restartedMainScreenKeepsTheTradePhaseLoop() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            List<String> heard = new CopyOnWriteArrayList<>();
            // The receiver records every broadcast action that CleanDataBroadcastReceiver listens
            // for; a CopyOnWriteArrayList is used since the list is written in onReceive and read
            // by waitFor.
            AppUtil.registerReceiver(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    heard.add(intent.getAction());
                }
            }, new CleanDataBroadcastReceiver().getActions());
            LauncherActivityTest.launchWithStoredLogin();
            MainActivity main = openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            // The first broadcast proves the loop is running before the restart.
            LoginActivityTest.waitFor(() -> !heard.isEmpty());
            // The old controller is kept, since openMain below overwrites mainController with the
            // new one.
            ActivityController<MainActivity> old = mainController;
            // An IntPair(1) event makes the main screen start a new MainActivity, which is then
            // opened before the old one is destroyed, matching the order the system uses.
            main.onMessageEvent(new IntPair(1));
            openMain(shadowOf(main).getNextStartedActivity());
            old.pause().stop().destroy();
            // Clearing the list means only a broadcast sent after the old screen's destruction can
            // pass the wait below.
            heard.clear();
            // the loop's next tick, 30 s on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            LoginActivityTest.waitFor(() -> !heard.isEmpty());
        }
    }

    /** The host binds MainActivity to the app's own MainService, as AppStart does. */
    private ActivityController<MainActivity> mainController;

    /** MainActivity registers on the process-wide EventBus; it is destroyed so the next test's launcher does not find it. */
    @After
    public void closeMain() {
        // mainController is null only if the test failed before openMain; JUnit creates a new test
        // instance for each test, so the field starts as null.
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
    }

    private MainActivity openMain(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // onBind(null) gives the service's binder, and registering it for the MainService
        // component makes MainActivity's bindService receive this instance.
        MainService service = Robolectric.buildService(MainService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
        // setup() runs create, start and resume, and the controller is stored so closeMain can
        // destroy it.
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = mainController.get();
        // One second of looper time lets the work MainActivity posts at start run before the test
        // looks at its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    private static void tapTab(MainActivity main, int position) {
        // The menu's child index is used as the tab position, so tab constants must match the
        // order of the menu's children.
        NavigationMenu menu = main.findViewById(R.id.nav_menu_id);
        View item = menu.getChildAt(position);
        item.performClick();
        // 500 ms of looper time lets the fragment transaction and flipper change from the click
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
