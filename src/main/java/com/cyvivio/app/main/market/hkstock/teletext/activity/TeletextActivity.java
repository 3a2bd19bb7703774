/*
 * Hosts teletext pages for a list of stocks and adds entry checks, a bottom bar with three
 * actions, and two broadcasts that tell the pages about the shown stock. start hands the list over
 * through a static holder and passes the position as "arg". Guests are sent to login, and outside
 * the debug server entry is refused: silently in start, with a toast in loadData. Each time the
 * bottom bar is shown, broadcastHshkState queries the southbound lists and broadcasts membership,
 * caching the intent so fragments attached later get it through onAttachFragment.
 * updateBottomButtons broadcasts option and warrant flags, but only for the currently shown stock.
 */
package com.cyvivio.app.main.market.hkstock.teletext.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.callback.SimpleListener;
import app.util.AccountManager;
import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util.OptionalStockUtil;
import app.util2.ThreadUtils;
import app.util2.ToastUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.AbsCommonDetailActivity;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.teletext.TeletextFragment;

import dz.astock.shiji.R;

import java.util.Arrays;
import java.util.List;

/**
 * 电子表
 */
public class TeletextActivity extends AbsCommonDetailActivity {

    /**
     * The list travels through OptionalStockUtil.stockListHolder rather than the bundle; only the
     * index goes in as "arg".
     */
    public static void start(Context context, List<BaseStock> stockList, int postion) {
        if (AccountManager.isGuest(context)) {
            LoginActivity.startLoginActivity(context);
            return;
        }

        // Returns without any feedback, unlike loadData, which also shows a toast.
        if (!FeatureAccessUtil.isDebugServer(context)) {
            return;
        }

        Bundle bundle = new Bundle();
        OptionalStockUtil.stockListHolder.set(stockList);
        bundle.putInt("arg", postion);
        BaseActivity.startActivityWithLoginCheck(context, false, bundle, TeletextActivity.class);
    }

    /** The shown stock's Stock Connect answer, once the southbound lists have answered. */
    private volatile Intent hshkState;

    @Override
    protected void applyTitleBackground(View titleLayout) {
        // A guest is sent to login, and the default title style is then skipped.
        if (AccountManager.isGuest(this)) {
            LoginActivity.startLoginActivity(this);
            return;
        }

        AppUtil.applyDefaultStyle(this, titleLayout);
    }

    @Override
    protected void loadData() {
        if (!FeatureAccessUtil.isDebugServer(this)) {
            // finish does not end this method, so the toast still shows as the page closes.
            finish();
            ToastUtils.showResourceToast(this, R.string.hk_no_level2_permission);
        }
    }

    @Override
    protected void initSubViews() {
        item1Text.setText(R.string.optional);
        item2Text.setText(R.string.warning);
        item3Text.setText(R.string.trend_chart);
        // Only the first three bottom items are used; the fourth and fifth are hidden.
        item4Layout.setVisibility(View.GONE);
        item5Text.setVisibility(View.GONE);
    }

    @Override
    public void onSearchClicked(View view) {
        SearchActivity.startFromTeletext(this);
    }

    @Override
    protected void showBottomLayout(BaseStock baseStock) {
        // The base layout is applied first, and then the three items are forced visible whatever
        // it set.
        super.showBottomLayout(baseStock);
        item1Text.setVisibility(View.VISIBLE);
        item2Text.setVisibility(View.VISIBLE);
        item3Text.setVisibility(View.VISIBLE);
        // Membership is re-queried every time the bar is shown for a stock.
        broadcastHshkState(baseStock);
    }

    /**
     * The Stock Connect button shows when the stock is on a southbound list (Shanghai block 8300,
     * Shenzhen 8600), with "arg" as updateBottomButtons sends the warrant state.
     */
    private void broadcastHshkState(BaseStock stock) {
        // Cleared first so onAttachFragment cannot replay the previous stock's answer while this
        // request is pending.
        hshkState = null;
        List<SimpleStock> lists = Arrays.asList(new SimpleStock(8300, "", 3), new SimpleStock(8600, "", 3));
        ThreadUtils.executeRequest(() -> new QuotationRepository().requestSortedSymbols(lists, 0, 0, 1000, 0, 1, new SimpleListener<Symbol>() {
            @Override
            public void onList(List<Symbol> list, int total, String message) {
                boolean member = false;
                for (Symbol symbol : list) {
                    // ORed across both lists, so a match in either one gives true.
                    member |= stock.isSameAs(symbol);
                }
                // The shown stock may have changed while the request ran; a stale answer is
                // dropped and neither cached nor sent.
                if (TextUtils.equals(stock.getKey(), applyLanguage().getKey())) {
                    hshkState = new Intent("action.CHECK_HSHK_STATE").putExtra("arg", member);
                    sendIntentBroadcast(hshkState);
                }
            }
        }));
    }

    /** A page that attaches after the lists answered (its receiver registers in onAttach) gets the state too. */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        // The volatile field is read once so the null check and the send use the same intent.
        Intent state = hshkState;
        if (state != null) {
            sendIntentBroadcast(state);
        }
    }

    @Override
    protected void updateBottomButtons(String code, RelativeWarrantState state) {
        // A null state sends no broadcast, so pages keep whatever they last received.
        if (state == null) {
            return;
        }
        //是当前查看的股票
        String hsci = applyLanguage().getKey();
        if (TextUtils.equals(code, hsci)) {
            Intent intent = new Intent("action.CHECK_WARRANT_OPTION_STATE");
            intent.putExtra("arg", state.hasOptionFlag());
            // "arg1" carries option relevance when the option flag is set, and otherwise the
            // turbine or ushikuma relevance.
            intent.putExtra("arg1", state.hasOptionFlag() ? state.isOptionRelative() : state.isTurbineOrUshikumaRelative());
            sendIntentBroadcast(intent);
        }
    }

    @Override
    protected BaseFragment createPageFragment(BaseStock baseStock, int index) {
        // A new TeletextFragment is created for every page; the stock and index are not used here.
        return new TeletextFragment();
    }

    @Override
    protected void onItemMenuSelected(View v, int position) {
        switch (position) {
            case 0:
                //自选
                registerFinishReceiver();
                break;
            case 1:
                //预警
                WAdditionActivity.start(this, applyLanguage());
                break;
            case 2:
                //走势图
                StockDetailActivity.startWithSingleStock(this, stockList.get(currentIndex));
                finish();
                break;
            default:
                break;
        }
    }
}
