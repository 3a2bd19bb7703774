/*
 * Shows fund-flow detail for one entry of a shared BigOrderStatistics list taken from
 * BigOrderUtil.statisticsCache, with left and right buttons moving between entries. initListeners
 * binds the views, reads the cache and the "arg"/"what" extras, and adds a FundFlowFragment.
 * initViews then checks the list again, opens a FeatureRequest socket and fills the title. When
 * the socket opens, a 1206 request is sent for the current stock, and 1206 replies are parsed into
 * a DayBean for the fragment. Leaving or destroying the page clears the cache and closes the
 * session if it is connected.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.net.WebSocketClient;
import app.util2.PrintUtils;

import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.living.FundFlowFragment;
import com.cyvivio.app.main.market.feature.abnormal.FundFlowParser;
import com.cyvivio.app.main.market.feature.abnormal.FeatureRequest;
import com.cyvivio.app.main.market.feature.data.StockDataProvider;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.QuotationRequests;
import com.cyvivio.app.main.market.util.QuotationUtils;

import dz.astock.shiji.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class BigOrderFundFlowActivity extends BaseActivity implements StockDataProvider {
    private int index = 0;
    /**
     * Cycle passed to the fragment as "what"; 1 when the extra is absent.
     */
    private int what = 1;
    private List<BigOrderStatistics> statistics;

    private TextView title;
    private TextView subTitle;

    private FundFlowFragment detailFragment;

    private FeatureRequest dataSession;

    @Override
    public WebSocketClient getProvider() {
        return dataSession;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Same cleanup as exitPage: clears the shared cache and closes a connected session.
        BigOrderUtil.statisticsCache.set(null);
        applyLanguage();
    }

    /**
     * Callers must fill BigOrderUtil.statisticsCache first, since only the position and the cycle
     * travel in the Bundle.
     */
    public static void start(Context context, int index, int what) {
        Bundle bundle = new Bundle();

        bundle.putInt("arg", index);
        bundle.putInt("what", what);

        startActivityWithLoginCheck(context, true, bundle, BigOrderFundFlowActivity.class);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_big_order_fund_flow;
    }

    @Override
    protected void initViews() {
        // Finishes with a toast when no statistics were cached, before any socket is opened.
        if (!registerFinishReceiver()) {
            finish();
            return;
        }

        dataSession = new FeatureRequest("FundFlow");
        dataSession.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (WebSocketClient.EventType.OPEN.equals(data)) {
                    PrintUtils.logger.i("FundFlow", ">>Open()");

                    // The request is built from the market and code of the entry at index at the
                    // moment the connection opens.
                    BigOrderStatistics statistics0 = statistics.get(index);
                    SimpleStock stock = new SimpleStock(statistics0.market, statistics0.code);
                    requestFundFlow(stock);
                } else if (WebSocketClient.EventType.CLOSE.equals(data)){
                    PrintUtils.logger.i("FundFlow", ">>close()");
                } else if (data instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject)data;

                    // Only replies tagged ReqType 1206 are treated as fund flow; other JSON
                    // messages are ignored.
                    if (jsonObject.optInt("ReqType") == 1206) {
                        PrintUtils.logger.d("BigOrder", "资金流向：" + jsonObject.toString());
                        DayBean dayBean = FundFlowParser.toDayBean(FundFlowParser.parseFundTicks(jsonObject));
                        if (detailFragment != null) {
                            detailFragment.showDayBean(dayBean);
                        }
                    }
                }
            }
        });
        dataSession.connect();

        // refreshView needs title and subTitle bound, and statistics read, by initListeners.
        refreshView();
    }

    private void requestFundFlow(SimpleStock stock) {
        if (dataSession != null) {
            String requestStr = QuotationRequests.buildSingleStockString(stock, 1206);
            dataSession.ensureConnected(requestStr);
        }
    }

    @Override
    protected void initListeners() {
        title = (TextView) findViewById(R.id.title_id);
        subTitle = (TextView) findViewById(R.id.sub_title_id);

        findViewById(R.id.back_icon_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        findViewById(R.id.left_icon_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movePrevious();
            }
        });
        findViewById(R.id.right_icon_layout_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveNext();
            }
        });

        findViewById(R.id.search_layout_id).setVisibility(View.INVISIBLE);

        // Must run before the check below, since registerFinishReceiver tests the list this loads.
        readIntentArgs();

        if (registerFinishReceiver()) {
            applyStatusBarStyle();

            // 资金流向
            FundFlowFragment fragment = new FundFlowFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("what", what);
            fragment.setArguments(bundle);

            // 添加 Fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fund_flow_layout_id, fragment);
            ft.commitAllowingStateLoss();

            detailFragment = fragment;
        }
    }

    private void exitPage() {
        BigOrderUtil.statisticsCache.set(null);
        applyLanguage();
        this.finish();
    }

    private boolean registerFinishReceiver() {
        if (statistics == null || statistics.size() == 0) {
            showToast(R.string.param_err);
            return false;
        }

        return true;
    }

    /**
     * Clamps index into the list. With 3 entries, 5 becomes 2 and -1 becomes 0, so paging past
     * either end stays on the end entry. Needs a non-empty list.
     */
    private void applyStatusBarStyle() {
        if (index >= statistics.size()) {
            index = statistics.size() - 1;
        }else if(index < 0){
            index = 0;
        }
    }

    private void refreshView() {
        applyStatusBarStyle();

        final BigOrderStatistics current = statistics.get(index);
        title.setText(QuotationUtils.getDisplayName(this, current));
        subTitle.setText(current.code);

        // runOnUiThread runs the update at once when already on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (detailFragment != null) {
                    detailFragment.showStatistics(current);
                }
            }
        });
    }

    private void movePrevious() {
        // index may leave the valid range here; refreshView clamps it.
        index --;
        refreshView();
    }

    private void moveNext() {
        index ++;
        refreshView();
    }

    private void readIntentArgs() {
        statistics = BigOrderUtil.statisticsCache.get();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            index = extras.getInt("arg", 0);
            what = extras.getInt("what", 1);
        }
    }

    private void applyLanguage() {
        // Only closes a session that is currently connected.
        if (dataSession != null && dataSession.isConnected()) {
            dataSession.close();
        }
    }
}
