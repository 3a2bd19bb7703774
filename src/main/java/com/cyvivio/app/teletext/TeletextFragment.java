/*
 * Hosts a stock's quote page: a price header bound to the shared stock, a basic quotation child, a
 * broker queue child and buttons for related listings. Quotation pushes arrive through
 * QuotationListener. Symbol and tick pushes are merged into stock when they match it, and the UI
 * work, including forwarding to the children, is posted. Local broadcasts registered in onAttach
 * set the button flags. A market-phase listener reloads both children; it is handed to the host
 * activity on each onShown, or from bindViews when extraFlag is set. BasicQuotationFragment
 * reports each new symbol back through onSymbolChanged.
 */
package com.cyvivio.app.teletext;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.util.BroadcastRegister;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.market.handicap.TeletextBaseFragment;
import com.cyvivio.app.market.monitor.SymbolCallback;
import com.cyvivio.app.market.teletext.SymbolSelectListener;
import com.cyvivio.app.main.market.hkstock.hkhs.activity.HSHKStockActivity;
import com.cyvivio.app.main.market.hkstock.hkoption.activity.HKOptionActivity;
import com.cyvivio.app.main.market.hkstock.warrant.activity.WarrantActivity;
import com.cyvivio.app.main.market.quotation.CleanDataListenerHost;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.ThrottledCleanDataListener;
import com.cyvivio.app.main.market.quotation.QuotationListener;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.util.QuotationUtils;
import com.cyvivio.app.main.market.util.StockTextBinder;

import dz.astock.shiji.R;

import java.util.List;

public class TeletextFragment extends TeletextBaseFragment
        implements SymbolSelectListener, QuotationListener,
        BroadcastRegister.ReceiveCallback {

    /**
     * Created in bindViews. The null checks elsewhere cover pushes that arrive before then.
     */
    private BasicQuotationFragment basicFragment;//基础行情
    private BrokerQueueFragment brokerFragment;//经纪队列
    private View hshkView;
    private View putOptionView;
    private View warrantView;

    private StockTextBinder priceHeader;//价格头
    private SymbolCallback activityListener;
    /**
     * All three flags stay false until a broadcast sets them. bindViews applies them, so a
     * broadcast caught before the views exist still takes effect.
     */
    private boolean hshkOn = false;
    private boolean putOptionOn = false;
    private boolean warrantOn = false;

    /**
     * Registered in onAttach and unregistered in onDetach.
     */
    private BroadcastRegister stateReceiver;

    private void refreshFragments() {
        if (basicFragment != null) {
            basicFragment.refresh();
        }

        if (brokerFragment != null) {
            brokerFragment.refresh();
        }
    }

    /**
     * Both children get this same Bundle instance, which carries argument, stock and extraFlag
     * under the keys "arg", "object" and "what".
     */
    private Bundle initActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("arg", argument);
        bundle.putParcelable("object", stock);
        bundle.putBoolean("what", extraFlag);
        return bundle;
    }

    /**
     * Skipped when the host activity is not a CleanDataListenerHost. It can run several times:
     * once from each onShown and once from bindViews.
     */
    private void registerMarketListener() {
        if (activity != null && activity instanceof CleanDataListenerHost) {
            ((CleanDataListenerHost) activity).setListener(marketListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the local registration made in onAttach(Context).
        stateReceiver.unregisterLocalReceiver();
    }

    @Override
    protected void initViews() {
        priceHeader.bindStatic(stock);
    }

    @Override
    protected void onShown(boolean initialized) {
        super.onShown(initialized);

        registerMarketListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registered as soon as onAttach(Context) runs, so button-state broadcasts are caught before the
        // views exist.
        stateReceiver = BroadcastRegister.createAndRegisterLocal(context, this,
                "action.CHECK_WARRANT_OPTION_STATE",
                "action.CHECK_HSHK_STATE");

        // If the host does not implement SymbolCallback, the cast throws and activityListener
        // stays null, so onSymbolChanged skips it.
        try {
            activityListener = (SymbolCallback) context;
        } catch (Exception ignored) {
            activityListener = null;
        }
    }

    @Override
    public void onSymbolPush(final List<Symbol> data, final int type) {
        // stock is updated on the calling thread, before the posted runnable runs.
        for (Symbol item : data) {
            if (stock.isSameAs(item)) {
                stock.copyPush(item);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                // basicFragment.onSymbols copies the matching data synchronously and posts only
                // its own symbol, so the list can be cleared afterwards. The finally block clears
                // it even if binding throws.
                try {
                    if (basicFragment != null) {
                        basicFragment.onSymbols(data);
                    }
                    priceHeader.bindStatic(stock);
                } finally {
                    QuotationUtils.clearSymbols(data);
                }
            }
        });
    }

    @Override
    protected void bindViews(View root) {
        //1.头部（固定）
        //价格
        priceHeader = new StockTextBinder(activity,
                (TextView) root.findViewById(R.id.price_id),
                (TextView) root.findViewById(R.id.stock_change_id),
                (TextView) root.findViewById(R.id.stock_change_pct_id));

        //2.基础行情与经纪队列
        Bundle dataBundle = initActivity();
        basicFragment = new BasicQuotationFragment();
        brokerFragment = new BrokerQueueFragment();

        basicFragment.setArguments(dataBundle);
        brokerFragment.setArguments(dataBundle);

        FragmentTransaction tm = getChildFragmentManager().beginTransaction();
        tm.add(R.id.basic_quotation_layout_id, basicFragment, "Basic");
        tm.add(R.id.business_broker_layout_id, brokerFragment, "Broker");
        // commitAllowingStateLoss commits even after the state has been saved. The cost is that
        // the transaction can be lost if that state is later restored.
        tm.commitAllowingStateLoss();

       //3.隐藏按钮

        View hshk = root.findViewById(R.id.hshk_id);
        View putOption = root.findViewById(R.id.put_option_id);
        View warrant = root.findViewById(R.id.warrant_id);
        View optional = root.findViewById(R.id.optional_id);
        View optionalWarning = root.findViewById(R.id.optional_list_top_warning_id);

        // putOptionView holds the warrant button and warrantView holds the put-option button.
        // onBroadcastReceived pairs putOptionView with warrantOn and warrantView with putOptionOn,
        // so each button follows its own flag.
        this.hshkView = hshk;
        this.putOptionView = warrant;
        this.warrantView = putOption;

        // Optional-only markets hide the three buttons and show the optional views. Later warrant
        // and option broadcasts are ignored for them, but the HSHK broadcast still sets hshkView's
        // visibility.
        if (MarketUtils.isOptionalOnly(stock.marketId)) {
            hshk.setVisibility(View.GONE);
            putOption.setVisibility(View.GONE);
            warrant.setVisibility(View.GONE);
            optional.setVisibility(View.VISIBLE);
            optionalWarning.setVisibility(View.VISIBLE);
        } else {
            putOption.setVisibility(putOptionOn ? View.VISIBLE : View.GONE);

            warrant.setVisibility(warrantOn ? View.VISIBLE : View.GONE);
            hshk.setVisibility(hshkOn ? View.VISIBLE : View.GONE);
        }
        // The HSHK button opens its activity through a login check with an empty Bundle. The
        // option and warrant buttons pass the current stock.
        hshk.setOnClickListener(v -> BaseActivity.startActivityWithLoginCheck(activity, false, new Bundle(), HSHKStockActivity.class));
        putOption.setOnClickListener(v -> HKOptionActivity.start(activity, stock));
        warrant.setOnClickListener(v -> WarrantActivity.start(activity, stock));

        // With extraFlag set, the market listener is registered now instead of waiting for
        // onShown.
        if (extraFlag) {
            registerMarketListener();
        }

    }

    @Override
    public void onServerTime(String data) { }

    /**
     * Called by BasicQuotationFragment after it redraws a newly loaded symbol. The symbol is
     * copied into stock so the header and later pushes use it, and then it is passed to the host
     * activity when one was captured in onAttach.
     */
    @Override
    public void onSymbolChanged(Symbol symbol) {
        stock.copy(symbol);
        priceHeader.bindStatic(stock);

        if (activityListener != null) {
            activityListener.onSymbol(symbol);
        }
    }

    @Override
    public void onBrokerSet(final BrokerSet data) {
        post(new Runnable() {
            @Override
            public void run() {
                //主线程中调用
                if (brokerFragment != null) {
                    brokerFragment.onBrokerSet(data);
                }
            }
        });
    }

    @Override
    public void onTickPush(final List<TickPush> data, final int type) {
        // Unlike onSymbolPush, both the forwarding to the tick list and the merge into stock
        // happen inside the posted runnable, and the header is rebound after both.
        post(new Runnable() {
            @Override
            public void run() {
                if (basicFragment != null) {
                    basicFragment.onTicks(data);
                }

                for (TickPush push : data) {
                    if (stock.isSameAs(push)) {
                        stock.copyPush(push);
                    }
                }

                priceHeader.bindStatic(stock);
            }
        });
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        // When the "arg" extra is true, "arg1" sets putOptionOn outright. Otherwise "arg1" can
        // only turn warrantOn on, never off. The HSHK action sets hshkOn from "arg" alone. A view
        // that is still null is skipped, and bindViews applies the flag later.
        if ("action.CHECK_WARRANT_OPTION_STATE".equals(intent.getAction())) {
            if (MarketUtils.isOptionalOnly(stock.marketId)) {
                return;
            }

            boolean isWarrant = intent.getBooleanExtra("arg", false);
            if (isWarrant) {
                putOptionOn = intent.getBooleanExtra("arg1", false);
            } else {
                boolean isOn = intent.getBooleanExtra("arg1", false);
                warrantOn = warrantOn || isOn;
            }

            if (null != putOptionView) {
                putOptionView.setVisibility(warrantOn ? View.VISIBLE : View.GONE);
            }

            if (null != warrantView) {
                warrantView.setVisibility(putOptionOn ? View.VISIBLE : View.GONE);
            }

        } else if ("action.CHECK_HSHK_STATE".equals(intent.getAction())) {
            hshkOn = intent.getBooleanExtra("arg", false);

            if (null != hshkView) {
                hshkView.setVisibility(hshkOn ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_market_teletext;
    }

    /**
     * Each of the four market-phase handlers reloads both children through refreshFragments, and
     * the four ignore their arguments.
     */
    private final ThrottledCleanDataListener marketListener = new ThrottledCleanDataListener() {
        @Override
        protected void handleInCallAuction(Context context, MarketInfo info, String message) {
            refreshFragments();
        }

        @Override
        protected void handleBetweenCallAuctionAndOpen(Context context, MarketInfo info, String message) {
            refreshFragments();
        }

        @Override
        protected void handleClearData(Context context, MarketInfo info, String message) {
            refreshFragments();
        }

        @Override
        protected void handleSyncTrendData(Context context, MarketInfo info, String message) {
            refreshFragments();
        }
    };

}
