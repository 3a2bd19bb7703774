package dz.astock.shiji;

import static dz.astock.shiji.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AccountManager;
import app.util.FeatureAccessUtil;

import com.cyvivio.app.MainActivity;
import com.cyvivio.app.MainService;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.feature.ABHandicapAnalysisActivity;
import com.cyvivio.app.main.market.feature.AfsaRecordActivity;
import com.cyvivio.app.main.market.feature.BigOrderAnalysisActivity;
import com.cyvivio.app.main.market.feature.BrokerTrackingActivity;
import com.cyvivio.app.main.market.feature.FinancePickingStockResultActivity;
import com.cyvivio.app.main.market.feature.aistrategy.AbnormalFluctuationAdapter;
import com.cyvivio.app.main.market.feature.entity.AfsaRecord;
import com.cyvivio.app.main.market.feature.entity.BigOrderRanking;
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank;
import com.cyvivio.app.main.market.feature.entity.FpsSymbol;
import com.cyvivio.app.main.market.feature.entity.SjStrategyData;
import com.cyvivio.app.main.market.feature.living.AiStrategyFragment;
import com.cyvivio.app.main.market.feature.living.BrokerRankFragment;
import com.cyvivio.app.main.market.feature.living.FinancePickingStockFragment;
import com.cyvivio.app.main.market.feature.living.StrategyListFragment;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;

/** Issue 12: stock picking and the data tools against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PickingTest {
    private ActivityController<MainActivity> mainController;

    @After
    public void closeMain() {
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        AccountManager.getSubscribeCache().clear();
    }

    @Test
    public void poolListsItsPicksForADateBlurredUntilTheRightIsGranted() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            LiveTest.logIn();
            AccountManager.getSubscribeCache().clear();
            MainService service = Robolectric.buildService(MainService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class), service.onBind(null));
            mainController = Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            ((ViewGroup) mainController.get().findViewById(R.id.nav_menu_id)).getChildAt(MainActivity.TAB_STRATEGY).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Fragment picking = mainController.get().getSupportFragmentManager().findFragmentByTag("strategyPickingStock");
            AiStrategyFragment pool = (AiStrategyFragment) picking.getChildFragmentManager().findFragmentByTag("strategy");

            // today's picks first, then the history tab asks for the picks of the date on screen
            waitFor(() -> lastList(pool).getDataCount() > 0);
            pool.requireView().findViewById(R.id.tv_old_select).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            StrategyListFragment list = lastList(pool);
            String shown = ((TextView) pool.requireView().findViewById(R.id.cyvivio_selection_days_id)).getText().toString();
            String day = LocalDate.parse(shown, DateTimeFormatter.ofPattern("MM/dd/yyyy")).toString();
            // a late answer for today may show first; the date's answer replaces it
            waitFor(() -> list.getDataCount() > 0 && hitDay(list).compareTo(day) <= 0);
            String hitDay = hitDay(list);
            // then the money flow of the picks fills their rows, and the list stays shown
            waitFor(() -> list.getRightAdapter().getItems().get(0).getBlockName() != null);
            assertEquals(View.VISIBLE, pool.requireView().findViewById(R.id.ai_strategy_stocks_list_layout_id).getVisibility());
            List<SjStrategyData> rows = list.getRightAdapter().getItems();
            for (SjStrategyData row : rows) {
                assertEquals(hitDay, row.getHitTime().substring(0, 10));
                assertNotNull(row.getName());
            }
            assertNotNull("blurred without the right", nameOfFirstRow(list).getPaint().getMaskFilter());

            standIn.server.grantRight("91234567", "yjsd");
            AccountManager.getSubscribeCache().update(app, "91234567", AccountManager.getSessionCode(app), 1);
            waitFor(() -> nameOfFirstRow(list).getPaint().getMaskFilter() == null);
        }
    }

    private static StrategyListFragment lastList(AiStrategyFragment pool) {
        List<Fragment> children = pool.getChildFragmentManager().getFragments();
        return (StrategyListFragment) children.get(children.size() - 1);
    }

    private static String hitDay(StrategyListFragment list) {
        return list.getRightAdapter().getItems().get(0).getHitTime().substring(0, 10);
    }

    private static TextView nameOfFirstRow(StrategyListFragment list) {
        View row = list.getLeftAdapter().getView(0, null, list.getLeftListView());
        return row.findViewById(R.id.title_id);
    }

    @Test
    public void bigOrderRankingListsTheTopOrdersInOrder() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            BigOrderAnalysisActivity analysis = Robolectric.buildActivity(BigOrderAnalysisActivity.class).setup().get();
            TextView block = analysis.findViewById(R.id.bos_block_id);
            waitFor(() -> block.getText().length() > 0);
            analysis.findViewById(R.id.big_order_ranking_id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ExpandableListView list = analysis.findViewById(R.id.expandable_list_view_id);
            waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) > 2);
            int count = list.getExpandableListAdapter().getChildrenCount(0);
            for (int i = 2; i < count; i++) {
                BigOrderRanking above = (BigOrderRanking) list.getExpandableListAdapter().getChild(0, i - 1);
                BigOrderRanking below = (BigOrderRanking) list.getExpandableListAdapter().getChild(0, i);
                assertTrue(above.getValueBy() + " before " + below.getValueBy(), above.getValueBy() >= below.getValueBy());
            }
            BigOrderRanking top = (BigOrderRanking) list.getExpandableListAdapter().getChild(0, 1);
            assertTrue(top.getValueBy() > 0 && top.getValueBy() < 100);
        }
    }

    @Test
    public void financialPickingListsTheStocksThatMeetTheCondition() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            HashMap<String, String> params = new HashMap<>();
            params.put("type", "fixed");
            params.put("rid", "3");
            params.put("sname", "低市盈率");
            params.put("scondition", "市盈率<30");
            params.put("title", "[{\"pe\":{\"sname\":\"市盈率\",\"unit\":\"倍\"}}]");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinancePickingStockResultActivity.class)
                    .putExtra("params", params);
            FinancePickingStockResultActivity result = Robolectric.buildActivity(FinancePickingStockResultActivity.class, intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            FinancePickingStockFragment list = (FinancePickingStockFragment) result.getSupportFragmentManager()
                    .findFragmentByTag("fps list");
            waitFor(() -> list.getDataCount() > 0);
            for (Symbol row : list.getRightAdapter().getItems()) {
                double pe = Double.parseDouble(((FpsSymbol) row).map.get("pe"));
                assertTrue(row.code + " pe " + pe, pe > 0 && pe < 30);
                assertFalse(row.name == null || row.name.isEmpty());
            }
        }
    }

    @Test
    public void abHandicapAndAfsaRefuseWithoutTheirRights() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            ABHandicapAnalysisActivity ab = Robolectric.buildActivity(ABHandicapAnalysisActivity.class).setup().get();
            assertTrue(ab.isFinishing());
            assertTrue(ShadowToast.showedToast(ab.getString(R.string.contact_us_content)));
            assertTrue(Robolectric.buildActivity(AfsaRecordActivity.class).setup().get().isFinishing());
        }
    }

    @Test
    public void afsaListsTheStandInsRecordsNewestFirstWithTheRight() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            Application app = RuntimeEnvironment.getApplication();
            standIn.server.grantRight("demo", "zjsd");
            AccountManager.getSubscribeCache().clear();
            waitFor(LoginActivityTest.login("demo", "demo123")::isFinishing);
            waitFor(() -> FeatureAccessUtil.checkFunctionPermission(app, "zjsd") == 1);
            AfsaRecordActivity afsa = Robolectric.buildActivity(AfsaRecordActivity.class).setup().get();
            assertFalse(afsa.isFinishing());
            AbnormalFluctuationAdapter rows = (AbnormalFluctuationAdapter) ((RecyclerView) afsa.findViewById(R.id.recycle_view_id)).getAdapter();
            waitFor(() -> rows.getItemCount() > 0);
            // the first page of 20, newest first, each a move of at least 3% told in its content
            assertEquals(20, rows.getItemCount());
            for (int i = 1; i < rows.getItemCount(); i++) {
                assertTrue(rows.getItem(i - 1).time.compareTo(rows.getItem(i).time) >= 0);
            }
            AfsaRecord top = rows.getItem(0);
            assertTrue(top.desc, top.desc.matches(".*收[涨跌]([3-9]|\\d\\d)\\.\\d\\d%.*"));
            assertFalse(top.name == null || top.name.isEmpty());
        }
    }

    @Test
    public void brokerTrackingRanksTheBrokersOfTheChosenStock() throws Exception {
        try (StandIn standIn = StandIn.start()) {
            LiveTest.logIn();
            BrokerTrackingActivity host = Robolectric.buildActivity(BrokerTrackingActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // the stock comes back from the search screen that the stock's name opens
            host.findViewById(R.id.stock_name_id).performClick();
            Intent search = shadowOf(host).getNextStartedActivityForResult().intent;
            shadowOf(host).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("object", (Parcelable) new BaseStock(2002, "00700")));
            BrokerRankFragment ranks = (BrokerRankFragment) host.getSupportFragmentManager()
                    .findFragmentById(R.id.bt_phase_broker_rank_layout_id);
            waitFor(() -> ranks.getDataCount() > 1);
            List<BtBrokerRank> rows = ranks.getRightAdapter().getItems();
            for (int i = 1; i < rows.size(); i++) {
                BtBrokerRank above = rows.get(i - 1), below = rows.get(i);
                assertTrue(above.getBuy_count() + above.getSell_count() >= below.getBuy_count() + below.getSell_count());
            }
            assertTrue(rows.get(0).getBrokername().startsWith("券商"));
        }
    }
}
