/*
 * Each test starts a StandIn server and logs in with the stored login, either directly or through
 * modifyWarningOf. It then drives the watchlist group editor, the warning editor or the
 * futures-index alert pages through their views. Results are read back from the server through
 * OptionalManager, WarningManager or FiwRepository rather than trusted from the screen.
 * Asynchronous answers land in AtomicReferences and are awaited with LoginActivityTest.waitFor.
 * Activities opened through open() are kept in a list and, together with the server and the
 * subscribe cache, are torn down after every test so nothing leaks into the next.
 */
package dz.astock.shiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.ViewSwitcher;

import app.util.AccountManager;
import app.util.FeatureAccessUtil;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainService;
import com.cyvivio.app.main.market.feature.FutureIndexTriggerActivity;
import com.cyvivio.app.main.market.feature.FutureIndexWarningActivity;
import com.cyvivio.app.main.market.feature.abnormal.FiwPrefs;
import com.cyvivio.app.main.market.feature.abnormal.FiwRepository;
import com.cyvivio.app.main.market.feature.entity.FiwSwitchBean;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.activity.WModificationActivity;
import com.cyvivio.app.main.market.warning.activity.WarningQueryActivity;
import com.cyvivio.app.main.optional.activity.OptionalEditActivity;
import com.cyvivio.app.main.optional.entity.NewOptionalBean;
import com.cyvivio.app.main.optional.entity.NewOptionalGroup;
import com.cyvivio.app.main.optional.entity.OptionalBean;
import com.cyvivio.app.optional.NoOpOptionalListener;
import com.cyvivio.app.optional.OptionalGroupCache;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.warning.WarningListener;
import com.cyvivio.app.warning.WarningManager;
import com.cyvivio.app.widget.drag.DragSortListView;

import app.callback.SimpleListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Issues 8 and 9: watchlist groups and drag order, warning edit and delete, the futures-index alert pages. */
@RunWith(RobolectricTestRunner.class)
public class GroupsAndWarningsTest {
    /**
     * Every controller built by open() is added here so close() can pause, stop and destroy it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set only by tests that need the server; it stays null in the sound-preference test, so
     * close() checks for null.
     */
    private StandIn standIn;

    /** MainActivity and the edit screens register process-wide; they are closed after each test. */
    @After
    public void close() throws InterruptedException {
        if (standIn != null) standIn.close();
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        // Clearing the subscribe cache keeps rights fetched in one test from carrying into the
        // next; futureIndexAlertPageNeedsItsRight starts from no rights in memory.
        AccountManager.getSubscribeCache().clear();
    }

    @Test
    public void newGroupHoldsTheStocksMovedIntoIt() throws Exception {
        standIn = StandIn.start();
        LauncherActivityTest.launchWithStoredLogin();
        String session = AccountManager.getSessionCode(RuntimeEnvironment.getApplication());
        // The first group's id is passed as the editor's "arg" extra.
        int from = loadGroups(session).get(0).getId();
        OptionalEditActivity edit = open(OptionalEditActivity.class, new Intent().putExtra("arg", from));
        // nanoTime modulo 100000 gives a suffix from 0 to 99999, so each run's group name is
        // unlikely to match an existing one; for example, a nanoTime ending in 1234567 gives the
        // suffix 34567.
        String name = "组" + (System.nanoTime() % 100000);

        edit.findViewById(R.id.oge_new_group_id).performClick();
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) nameDialog.findViewById(R.id.content_adding_view_id)).getChildAt(0)).setText(name);
        nameDialog.findViewById(R.id.confirm).performClick();
        // This waits on the process-wide group cache; the server is checked at the end.
        LoginActivityTest.waitFor(() -> groupNamed(OptionalManager.Companion.getGroupCache().getGroups(), name) != null);

        DragSortListView list = edit.findViewById(R.id.liv_optional);
        // More than one stock must load, so that after the first moves away another stock takes
        // row 0.
        LoginActivityTest.waitFor(() -> list.getAdapter().getCount() > 1);
        String code = ((OptionalBean) list.getAdapter().getItem(0)).code;
        // The first row's name-code area is clicked before modify_group_id, which is how the stock
        // to move is chosen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.stock_name_code_layout_id).performClick();
        edit.findViewById(R.id.modify_group_id).performClick();
        // Idling the main looper lets the picker dialog be created before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        radioNamed((ViewGroup) picker.findViewById(R.id.content_adding_view_id), name).performClick();
        picker.findViewById(R.id.confirm).performClick();
        // The move counts as done once a different code heads the list.
        LoginActivityTest.waitFor(() -> list.getAdapter().getCount() > 0 && !code.equals(
                ((OptionalBean) list.getAdapter().getItem(0)).code));

        // The group is reloaded from the server, so the assertion checks what was stored, not the
        // cache.
        NewOptionalGroup group = groupNamed(loadGroups(session), name);
        // The new group must hold exactly the one moved code.
        assertEquals(Collections.singletonList(code), codes(group));
    }

    @Test
    public void dragReorderIsKeptAfterReload() throws Exception {
        standIn = StandIn.start();
        LauncherActivityTest.launchWithStoredLogin();
        String session = AccountManager.getSessionCode(RuntimeEnvironment.getApplication());
        NewOptionalGroup group = loadGroups(session).get(0);
        // codes() builds a new list, so changing order below leaves the group object unchanged.
        List<String> order = codes(group);
        OptionalEditActivity edit = open(OptionalEditActivity.class, new Intent().putExtra("arg", group.getId()));
        DragSortListView list = edit.findViewById(R.id.liv_optional);
        // The drag waits until the adapter holds all of the group's stocks.
        LoginActivityTest.waitFor(() -> list.getAdapter().getCount() == order.size());
        assertTrue("a group to reorder: " + order, order.size() > 1);

        list.moveItem(0, 1);
        // The expected order mirrors the drag: [a, b, c] becomes [b, c] after the remove, then [b,
        // a, c] after the insert at index 1.
        order.add(1, order.remove(0));
        // The cache is awaited first; then the server copy is found by name and compared.
        LoginActivityTest.waitFor(() -> codes(OptionalManager.Companion.getGroupCache().getGroupById(group.getId())).equals(order));
        assertEquals(order, codes(groupNamed(loadGroups(session), group.getName())));
    }

    @Test
    public void stockTakenOutOfOneGroupStaysFollowedWhileAnotherHoldsIt() throws Exception {
        standIn = StandIn.start();
        LauncherActivityTest.launchWithStoredLogin();
        String session = AccountManager.getSessionCode(RuntimeEnvironment.getApplication());
        NewOptionalBean held = loadGroups(session).get(0).getStocks().get(0);
        // The market code is stored as a string and parsed here; a non-numeric value would throw
        // NumberFormatException.
        SimpleStock stock = new SimpleStock(Integer.parseInt(held.getMarketCode()), held.getStockCode());
        OptionalGroupCache cache = OptionalManager.Companion.getGroupCache();
        // The null listener means this manager's answers are ignored; results are read from the
        // shared cache.
        OptionalManager manager = new OptionalManager(session, null);
        String name = "组" + (System.nanoTime() % 100000);
        manager.createGroup(name);
        LoginActivityTest.waitFor(() -> groupNamed(cache.getGroups(), name) != null);
        int other = groupNamed(cache.getGroups(), name).getId();
        // The first group's stock is added to the new group, so two groups hold it.
        manager.addStocks(other, Collections.singletonList(stock));
        LoginActivityTest.waitFor(() -> cache.isGroupStock(other, stock.marketId, stock.code));

        manager.deleteStocks(other, Collections.singletonList(stock));
        LoginActivityTest.waitFor(() -> !cache.isGroupStock(other, stock.marketId, stock.code));
        // After removal from the new group the stock must still count as followed, since the first
        // group still holds it.
        assertTrue("still in the first group", cache.isOptionalStock(stock.marketId, stock.code));
    }

    /** A group deleted in the group editor leaves the rows only together with the list's notice of it. */
    @Test
    public void deletedGroupLeavesTheEditorRowsWithTheListsNotice() throws Exception {
        standIn = StandIn.start();
        LauncherActivityTest.launchWithStoredLogin();
        String session = AccountManager.getSessionCode(RuntimeEnvironment.getApplication());
        String name = "组" + (System.nanoTime() % 100000);
        new OptionalManager(session, null).createGroup(name);
        LoginActivityTest.waitFor(() -> groupNamed(OptionalManager.Companion.getGroupCache().getGroups(), name) != null);
        OptionalEditActivity edit = open(OptionalEditActivity.class, new Intent().putExtra("arg", loadGroups(session).get(0).getId()));
        ListView list = edit.findViewById(R.id.oge_list_view_id);
        // shown is the row count before the delete, and row is the index of the new group's row;
        // the loop expects the group to be listed.
        int shown = list.getCount(), row = 0;
        while (!name.equals(((NewOptionalGroup) list.getAdapter().getItem(row)).getName())) row++;
        list.getAdapter().getView(row, null, list).findViewById(R.id.oge_item_delete_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The main looper runs one task at a time for up to 15 seconds until the count changes,
        // and sleeps 20 ms when idle so background answers can arrive.
        for (long end = System.currentTimeMillis() + 15000; list.getCount() == shown && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(20); else main.runOneTask();
            // a layout between two tasks would meet rows that the list was not told of
            assertEquals(list.getAdapter().getCount(), list.getCount());
        }
        // Exactly one row must go.
        assertEquals(shown - 1, list.getCount());
    }

    @Test
    public void editedWarningThresholdIsKept() throws Exception {
        WModificationActivity modify = modifyWarningOf("300750");
        ((EditText) modify.findViewById(R.id.stock_max_pct_id)).setText("7");
        modify.findViewById(R.id.save_id).performClick();
        LoginActivityTest.waitFor(modify::isFinishing);
        // The threshold of 3 set in modifyWarningOf must now read 7, within a 1e-9 tolerance.
        assertEquals(7.0, warningOf(listWarnings(), "300750").upPct, 1e-9);
        // WarningTest's user must find only its own warning listed
        AtomicReference<Integer> deleted = new AtomicReference<>();
        // The code does not start with "6", so modifyWarningOf stored this warning under market
        // 1008, and it is deleted under the same market.
        new WarningManager(RuntimeEnvironment.getApplication(), (c, m) -> deleted.set(c)).deleteWarning(1008, "300750");
        LoginActivityTest.waitFor(() -> deleted.get() != null);
    }

    @Test
    public void deletedWarningIsGone() throws Exception {
        WModificationActivity modify = modifyWarningOf("600519");
        modify.findViewById(R.id.delete_id).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        LoginActivityTest.waitFor(modify::isFinishing);
        // Null means no non-section row in the server's list carries the code.
        assertNull(warningOf(listWarnings(), "600519"));
    }

    @Test
    public void futureIndexAlertSettingsAreReadBackAsSaved() throws Exception {
        standIn = StandIn.start();
        LauncherActivityTest.launchWithStoredLogin();
        ActivityController<FutureIndexTriggerActivity> trigger =
                Robolectric.buildActivity(FutureIndexTriggerActivity.class).setup();
        RadioGroup pc = trigger.get().findViewById(R.id.fit_trigger_pc_sound_type_layout_id);
        // Waiting for a checked PC sound button makes the click land after the page has shown its
        // loaded settings.
        LoginActivityTest.waitFor(() -> pc.getCheckedRadioButtonId() != View.NO_ID);
        ((RadioButton) trigger.get().findViewById(R.id.fit_trigger_phone_sound_type2_id)).performClick();
        // The page is torn down before the settings are read back from the server.
        trigger.pause().stop().destroy();

        AtomicReference<FiwSwitchBean> saved = new AtomicReference<>();
        // Up to 20 queries are made until the server reports tone 2; saved is cleared before each
        // one, so waitFor waits for a fresh answer rather than the last one.
        for (int i = 0; i < 20 && (saved.get() == null || saved.get().enableMobileTone != 2); i++) {
            saved.set(null);
            new FiwRepository().querySwitch(new SimpleListener<FiwSwitchBean>() {
                // Only the first element is read; an empty list would throw here.
                @Override public void onList(List<FiwSwitchBean> list, int code, String message) { saved.set(list.get(0)); }
            });
            LoginActivityTest.waitFor(() -> saved.get() != null);
        }
        assertEquals(2, saved.get().enableMobileTone);
    }

    @Test
    public void futureIndexAlertPageNeedsItsRight() throws Exception {
        standIn = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        LauncherActivityTest.launchWithStoredLogin();
        MainService service = Robolectric.buildService(MainService.class).create().get();
        // Registering the service's binder lets MainActivity's bindService reach this MainService
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
        MainActivity main = open(MainActivity.class, new Intent().putExtra("type", MainActivity.TAB_HOME));
        // One second of looper time lets delayed start-up tasks run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.fiw_top_setting_id).performClick();
        // Without the right, the tap starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // granted on the server: a new start of the main screen, with no rights in memory, fetches them
        standIn.server.grantRight("91234567", "yx-zbyj");
        // With the cache cleared, the new MainActivity has no rights in memory and must fetch
        // them.
        AccountManager.getSubscribeCache().clear();
        MainActivity again = open(MainActivity.class, new Intent().putExtra("type", MainActivity.TAB_HOME));
        // The tap below is made only once the right check returns 1.
        LoginActivityTest.waitFor(() -> FeatureAccessUtil.checkFunctionPermission(app, "yx-zbyj") == 1);
        shadowOf(app).clearNextStartedActivities();
        again.findViewById(R.id.fiw_top_setting_id).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(FutureIndexWarningActivity.class.getName(), next.getComponent().getClassName());

        AtomicReference<Integer> enabled = new AtomicReference<>();
        // The alert config is enabled on the server so the page's master switch loads as on; 0 is
        // the code these tests take as success.
        new FiwRepository().enableConfig(AccountManager.getSessionCode(app), (v, code, msg) -> enabled.set(code));
        LoginActivityTest.waitFor(() -> enabled.get() != null);
        assertEquals(Integer.valueOf(0), enabled.get());
        FutureIndexWarningActivity page = open(FutureIndexWarningActivity.class, next);
        Switch master = page.findViewById(R.id.fiw_switch_id);
        LoginActivityTest.waitFor(master::isChecked);
        // The settings fragment is added under the tag "setting".
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("setting"));
        // the settings and the signal records are the switcher's two children, one shown at a time
        ViewSwitcher pages = page.findViewById(R.id.fiw_container_id);
        assertEquals(R.id.fiw_setting_fragment_id, pages.getCurrentView().getId());
        page.findViewById(R.id.fiw_signal_record_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.fiw_signal_record_fragment_id, pages.getCurrentView().getId());
    }

    /** The alert sound turned off stays off when the app starts again, which holds the switch on in memory. */
    @Test
    public void futureIndexSoundTurnedOffStaysOffAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The choice to turn the sound off is stored through FiwPrefs.
        FiwPrefs.setSoundEnabled(app, false);
        // a new process: the switch in memory is on again, the stored choice is kept
        Field inMemory = FiwPrefs.class.getDeclaredField("soundEnabled");
        inMemory.setAccessible(true);
        // The static field is set through reflection with a null target, to put back the in-memory
        // value a fresh process would start with.
        inMemory.setBoolean(null, true);
        // The stored choice must win over the in-memory true.
        assertFalse(FiwPrefs.getSoundEnabled(app));
    }

    // ---- helpers ----

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // The component is set so the intent names the activity; setup() takes it through create,
        // start and resume.
        ActivityController<T> c = Robolectric.buildActivity(type,
                intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), type))).setup();
        opened.add(c);
        // Idling runs the work the new activity posted, so its views are filled before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Reads the user's groups from the stand-in, as the watchlist tab does. */
    static List<NewOptionalGroup> loadGroups(String session) throws Exception {
        AtomicReference<List<NewOptionalGroup>> groups = new AtomicReference<>();
        // Only onGroupsLoaded is overridden; the list it receives is handed back once waitFor sees
        // it.
        new OptionalManager(session, new NoOpOptionalListener() {
            @Override
            public void onGroupsLoaded(List<NewOptionalGroup> list, int code, String message) {
                groups.set(list);
            }
        }).loadGroups();
        LoginActivityTest.waitFor(() -> groups.get() != null);
        return groups.get();
    }

    private static NewOptionalGroup groupNamed(List<NewOptionalGroup> groups, String name) {
        // Returns the first group with the name, or null when none has it.
        for (NewOptionalGroup g : groups) if (name.equals(g.getName())) return g;
        return null;
    }

    private static List<String> codes(NewOptionalGroup group) {
        List<String> out = new ArrayList<>();
        for (NewOptionalBean b : group.getStocks()) out.add(b.getStockCode());
        return out;
    }

    private static RadioButton radioNamed(ViewGroup root, String name) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // contentEquals compares against the CharSequence from getText, and the recursion
            // searches nested groups.
            if (v instanceof RadioButton && name.contentEquals(((RadioButton) v).getText())) return (RadioButton) v;
            if (v instanceof ViewGroup) {
                RadioButton r = radioNamed((ViewGroup) v, name);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Stores a warning for the stock, then opens its editor from its row in "my warnings", as a user would. */
    private WModificationActivity modifyWarningOf(String code) throws Exception {
        standIn = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        LauncherActivityTest.launchWithStoredLogin();
        WarningBean bean = new WarningBean();
        // Codes starting with "6" get market 1 and all others 1008; for example, 600519 gives 1
        // and 300750 gives 1008.
        bean.marketId = code.startsWith("6") ? 1 : 1008;
        bean.code = code;
        // Only the up-percentage alert is on, at 3, so a later edit of that field is easy to tell
        // apart.
        bean.upPriceSwitch = bean.downPriceSwitch = bean.downPctSwitch = false;
        bean.upPctSwitch = true;
        bean.upPct = 3;
        AtomicReference<Integer> added = new AtomicReference<>();
        new WarningManager(app, (c, m) -> added.set(c)).addWarning(bean);
        LoginActivityTest.waitFor(() -> added.get() != null);
        // The add must succeed before the list is opened, or the row would never appear.
        assertEquals(Integer.valueOf(0), added.get());

        WarningQueryActivity query = open(WarningQueryActivity.class, new Intent());
        ListView list = query.findViewById(R.id.warning_list_view_id);
        // rowOf is evaluated again on each check, since the list fills after the activity opens.
        LoginActivityTest.waitFor(() -> rowOf(list, code) >= 0);
        list.getAdapter().getView(rowOf(list, code), null, list).findViewById(R.id.setup_id).performClick();
        // The intent started by the row's setup button is captured and then opened by the test
        // itself.
        Intent next = shadowOf(query).getNextStartedActivity();
        assertEquals(WModificationActivity.class.getName(), next.getComponent().getClassName());
        return open(WModificationActivity.class, next);
    }

    private static int rowOf(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only WarningBean items are matched, and the first row with the code wins; -1 means
            // no row has it.
            if (item instanceof WarningBean && code.equals(((WarningBean) item).code)) return i;
        }
        return -1;
    }

    private List<WarningBean> listWarnings() throws Exception {
        AtomicReference<List<WarningBean>> out = new AtomicReference<>();
        WarningManager manager = new WarningManager(RuntimeEnvironment.getApplication());
        manager.setListener(new WarningListener() {
            @Override public void onWarningsLoaded(List<WarningBean> list) { out.set(list); }
            // A failure sets an empty list, so waitFor still ends and warningOf returns null.
            @Override public void onWarningFailed(int code, String msg) { out.set(new ArrayList<>()); }
        });
        manager.loadWarnings();
        LoginActivityTest.waitFor(() -> out.get() != null);
        return out.get();
    }

    private static WarningBean warningOf(List<WarningBean> list, String code) {
        // Section rows are skipped even when their code matches.
        for (WarningBean w : list) if (!w.isSection && code.equals(w.code)) return w;
        return null;
    }
}
