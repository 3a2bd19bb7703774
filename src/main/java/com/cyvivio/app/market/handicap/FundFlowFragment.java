/*
 * Extends the base fund flow page with a bar of 1, 3, 5 and 10-day cycle buttons and a websocket
 * feed of fund flow snapshots. initViews inserts the cycle bar at the top of rootLayout, opens the
 * socket through allRatiosNaN and shows empty statistics. When the socket reports OPEN, and
 * whenever a cycle is picked, a request of type 1224 is sent with the day count held in what.
 * Replies of that type are parsed into a DayBean, and its first result is shown as a snapshot half
 * a second later. The socket is closed from onDestroyView through initUpDownColors.
 */
package com.cyvivio.app.market.handicap;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.net.WebSocketClient;
import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.abnormal.FeatureRequest;
import com.cyvivio.app.main.market.feature.abnormal.FundFlowParser;
import com.cyvivio.app.main.market.quotation.QuotationRequests;
import com.cyvivio.app.main.market.quotation.SimpleStock;

import dz.astock.shiji.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 港美股 资金流向 页面
 */

public class FundFlowFragment extends com.cyvivio.app.main.market.feature.living.FundFlowFragment {

    private static final String TAG = "StockHKUSFundFragment";
    private FeatureRequest fundSocket;

    @Override
    protected void initViews() {
        super.initViews();
        View rootViewTitle = LayoutInflater.from(getContext()).inflate(R.layout.activity_big_order_cycle_item, null);
        RadioGroup rg = (RadioGroup) rootViewTitle.findViewById(R.id.big_order_root_title_layout_id);
        setupCycleButtons(rootViewTitle);
        // Any other checked id leaves what unchanged, yet the rebuild and the request still run.
        rg.setOnCheckedChangeListener((group, id) -> {
            if (id == R.id.big_order_cycle_1day_id){
                what = 1;
            }else if (id == R.id.big_order_cycle_3day_id){
                what = 3;
            }else if (id == R.id.big_order_cycle_5day_id){
                what = 5;
            }else if (id == R.id.big_order_cycle_10day_id){
                what = 10;
            }

            // what is set first, so requestFundFlow builds its params with the newly picked day
            // count.
            buildFundBean();
            requestFundFlow(stock);
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(getContext(), 44));
        layoutParams.topMargin=ViewUtils.dpToPx(getContext(), 10);
        // Index 0 puts the cycle bar above the views already in rootLayout, 44dp tall with a 10dp
        // gap above.
        rootLayout.addView(rootViewTitle,0,layoutParams);
        allRatiosNaN();
        showStatistics(new BigOrderStatistics());
    }

    private void setupCycleButtons(View anchor) {
        // Sizing is deferred through post. A button whose layout params are still null is left
        // unsized by styleCycleButton.
        post(() -> {
            RadioButton cycle1 = anchor.findViewById(R.id.big_order_cycle_1day_id);
            RadioButton cycle3 = anchor.findViewById(R.id.big_order_cycle_3day_id);
            RadioButton cycle5 = anchor.findViewById(R.id.big_order_cycle_5day_id);
            RadioButton cycle10 = anchor.findViewById(R.id.big_order_cycle_10day_id);
            cycle1.setText(R.string.info_fund_today);
            styleCycleButton(cycle1);
            styleCycleButton(cycle3);
            styleCycleButton(cycle5);
            styleCycleButton(cycle10);
        });
    }

    private void styleCycleButton(RadioButton button) {
        RadioGroup.LayoutParams lp = (RadioGroup.LayoutParams) button.getLayoutParams();
        if (lp != null) {
            lp.width = ViewUtils.dpToPx(getContext(), 70);
            lp.height = ViewUtils.dpToPx(getContext(), 26);
            button.setLayoutParams(lp);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        initUpDownColors();
    }

    /**
     * Closes the fund socket whether it is connected or still connecting; called from B0.
     */
    private void initUpDownColors() {
        // fundSocket stays null until allRatiosNaN has run.
        if (fundSocket != null) fundSocket.close();
    }

    //初始化行情webscoket
    private void allRatiosNaN(){
        fundSocket = new FeatureRequest(TAG);
        // Events are either connection states, compared by identity with WebSocketClient.EventType
        // values, or JSONObject payloads; anything else is ignored.
        fundSocket.addObserver((o, data) -> {
            if (data == WebSocketClient.EventType.OPEN){

                PrintUtils.debugLogger.i(TAG, ">>Open()");
                // Sending on OPEN means the first request uses whatever day count what holds at
                // that moment.
                requestFundFlow(stock);

            } else if (data == WebSocketClient.EventType.CLOSE){

                PrintUtils.debugLogger.i(TAG, ">>close()");

            } else if (data instanceof JSONObject){
                JSONObject json = (JSONObject) data;
                int reqType = json.optInt("ReqType");
                // Only replies with ReqType 1224, the type requestFundFlow sends, are handled.
                if (reqType == 1224){

                    PrintUtils.debugLogger.d(TAG, "资金流向：" + json.toString());
                    DayBean dayBean = FundFlowParser.toDayBean(FundFlowParser.parseFundTicks(json));

                    //解析数据，刷新ui
                    postDelayed(()->{
                        if (dayBean.getResult() != null && dayBean.getResult().size() > 0) {
                            // Only the first entry of the result list is shown.
                            FundSnapShotBean fundSnapShotBean = (FundSnapShotBean) dayBean.getResult().get(0);
                            showSnapShot(fundSnapShotBean);
                        }
                    }, 500);
                }
            }
        });
        fundSocket.connect();

    }

    private void requestFundFlow(SimpleStock stock) {
        // With no socket yet, the request is dropped.
        if (fundSocket != null) {
            ArrayList<SimpleStock> stocks = new ArrayList<>(1);
            stocks.add(stock);
            // The one-stock list, type 1224 and the day count in what (1, 3, 5 or 10 from the
            // cycle bar) make up the request string handed to ensureConnected.
            String params = QuotationRequests.buildStockTimeBaseString(stocks, 1224, what);
            fundSocket.ensureConnected(params);
        }
    }

}
