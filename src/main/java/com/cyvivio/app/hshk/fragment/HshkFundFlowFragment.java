/*
 * Shows two fund-flow summaries and a chart that overlays the HSI_INDEX kline on a net fund-flow
 * series. All requests go through an IndexChartLoader. Its quote callbacks are relayed through the
 * handler as messages 100 and 101 to fill the left or right pair of text views. Its kline
 * callbacks fill three lists under one lock and ask the loader to sum them into the net series.
 * cycleDays picks the span for both kline requests, and initViews must set the loader before
 * anything asks for data.
 */
package com.cyvivio.app.hshk.fragment;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util2.NumberUtils;
import app.util2.ViewUtils;
import app.util.UiUtil;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.hkstock.hkhs.entity.HSHKBaseStock;
import com.cyvivio.app.main.market.hkstock.hkhs.widget.FundFlowChartView;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;
import com.cyvivio.app.market.indexchart.IndexChartListener;
import com.cyvivio.app.market.indexchart.IndexChartLoader;
import com.cyvivio.app.market.indexchart.KlinePoint;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class HshkFundFlowFragment extends BaseFragment implements IndexChartListener {
    private FundFlowChartView fundFlowChart;
    private TextView leftFundFlowView;
    private TextView leftFundFlowLeftView;
    private TextView rightFundFlowView;
    private TextView rightFundFlowLeftView;

    /**
     * stockLines holds the index series, buyLines the main-stock klines and sellLines the other
     * stock's; all three are read and replaced only inside synchronized(this) blocks.
     */
    private List<KlinePoint> stockLines;
    private List<KlinePoint> sellLines;
    private List<KlinePoint> buyLines;

    /**
     * Day span for both kline requests. The radio group sets it to 10, 30, 60 or 90, and
     * onRefresh reuses the current value.
     */
    private int cycleDays = 10;

    private IndexChartLoader presenter;

    /**
     * The flag goes unchanged to loadQuote; both callers ask once with true and once with false,
     * so both sides are requested.
     */
    private void requestFundFlow(boolean from) {
        presenter.loadQuote(from);
    }

    private void requestDays(int count) {
        presenter.loadKlines(count);
    }

    private void requestStockLines(int days) {
        presenter.loadKlineFor(days, MarketIndexStocks.HSI_INDEX);
    }

    @Override
    protected void initViews() {
        stockLines = new ArrayList<>();
        sellLines = new ArrayList<>();
        buyLines = new ArrayList<>();

        // The presenter must be set before onRefresh, because every request goes through it;
        // swapping the two lines would dereference a null presenter.
        setPresenter(new IndexChartLoader(this));
        onRefresh();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_hshk_fund_flow;
    }

    @Override
    protected void bindViews(View root) {
        leftFundFlowView = root.findViewById(R.id.hshk_left_fund_flow_value_id);
        leftFundFlowLeftView = root.findViewById(R.id.hshk_left_fund_flow_left_value_id);

        rightFundFlowView = root.findViewById(R.id.hshk_right_fund_flow_value_id);
        rightFundFlowLeftView = root.findViewById(R.id.hshk_right_fund_flow_left_value_id);
        RadioGroup cycleGroup = root.findViewById(R.id.hshk_fund_flow_cycle_layout_id);
        fundFlowChart = root.findViewById(R.id.hshk_fund_flow_chart_id);
        // An id outside the four known buttons leaves cycleDays unchanged, but both kline series
        // are still re-requested with the current value.
        cycleGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.hshk_fund_flow_10day_id) {
                cycleDays = 10;
            } else if (checkedId == R.id.hshk_fund_flow_30day_id) {
                cycleDays = 30;
            } else if (checkedId == R.id.hshk_fund_flow_60day_id) {
                cycleDays = 60;
            } else if (checkedId == R.id.hshk_fund_flow_90day_id) {
                cycleDays = 90;
            }
            requestDays(cycleDays);
            requestStockLines(cycleDays);
        });
        // The first color is read from the net-fund-flow theme attribute and the second from the
        // stock-line attribute, in the order setLineColors receives them.
        int aColor = ViewUtils.getThemeColor(getContext(), R.attr.hshk_net_fund_flow_line);
        int bColor = ViewUtils.getThemeColor(getContext(), R.attr.hshk_stock_line);
        fundFlowChart.setLineColors(aColor, bColor);
        // Each bind starts again from the 10-day span.
        cycleDays = 10;
    }

    private void bindStockFlow(TextView flowView, TextView leftView, HSHKBaseStock stock) {
        // Both values are scaled by 1E06 before formatting; for example netFundFlow 12.5 becomes
        // 12,500,000, which gets a "+" prefix because it is positive, and NaN shows "--".
        double stockFlow = stock.netFundFlow * 1E06;
        double leftFlow = stock.restLimit * 1E06;
        flowView.setText(Double.isNaN(stockFlow) ?
                "--" :
                (stockFlow > 0 ? "+" : "") + NumberUtils.formatChineseUnits(stockFlow, 2, true));
        flowView.setTextColor(UiUtil.getTrendColor(getContext(), stockFlow));
        leftView.setText(!Double.isNaN(leftFlow) ?
                NumberUtils.formatChineseUnits(leftFlow, 2, true) :
                "--");

        if (flowView.getParent() instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) flowView.getParent();
            if (g != null) {
                // The parent's background follows the sign: gray for zero or NaN, red for inflow,
                // green for outflow.
                if (stockFlow == 0 || Double.isNaN(stockFlow)) {
                    g.setBackgroundResource(R.drawable.shape_fund_flow_ggt_gray);
                } else if (stockFlow > 0) {
                    g.setBackgroundResource(R.drawable.shape_fund_flow_ggt_red);
                } else {
                    g.setBackgroundResource(R.drawable.shape_fund_flow_ggt_green);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only 100 and 101 are handled here; the cast assumes onIndexQuote built the message, and
        // every other code goes to the base class.
        if (msg.what == 100) {
            HSHKBaseStock stock = (HSHKBaseStock) msg.obj;
            bindStockFlow(leftFundFlowView, leftFundFlowLeftView, stock);
            return true;
        } else if (msg.what == 101) {
            HSHKBaseStock stock = (HSHKBaseStock) msg.obj;
            bindStockFlow(rightFundFlowView, rightFundFlowLeftView, stock);
            return true;
        }
        return super.handleMessage(msg);
    }

    @Override
    protected void onShown(boolean isShown) {
        super.onShown(isShown);
        // Becoming visible re-requests only the two quotes; klines are reloaded only by onRefresh
        // and by the radio group.
        if (isShown) {
            requestFundFlow(true);
            requestFundFlow(false);
        }
    }

    @Override
    public void setPresenter(IndexChartLoader presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {
        requestFundFlow(true);
        requestFundFlow(false);
        requestDays(cycleDays);
        requestStockLines(cycleDays);
    }

    @Override
    public void onIndexQuote(HSHKBaseStock stock, boolean isMainStock) {
        // The quote is sent through the handler, so the views are bound in handleMessage rather
        // than inside the loader callback.
        Message message = Message.obtain();
        // 100 updates the left pair of views, 101 the right pair
        message.what = isMainStock ? 100 : 101;
        message.obj = stock;
        getHandler().sendMessage(message);
    }

    @Override
    public void onKlines(List<KlinePoint> stkLines, boolean isMainStock) {
        // Locking on the fragment keeps onKlines and onKlineSeries from interleaving their list
        // updates and sumSeries calls.
        synchronized (this) {
            if (isMainStock) {
                buyLines.clear();
                buyLines.addAll(stkLines);
            } else {
                sellLines.clear();
                sellLines.addAll(stkLines);
            }
            // sumSeries sees whatever the other two lists hold now, so the net line is recomputed
            // after each arrival; an empty result keeps the previous line on the chart.
            List<KlinePoint> seriesLines = presenter.sumSeries(buyLines, sellLines, stockLines);
            if (seriesLines.size() > 0) {
                fundFlowChart.setNetFundFlowLineList(seriesLines);
            }
        }
    }

    @Override
    public void onKlineSeries(List<KlinePoint> klines) {
        synchronized (this) {
            stockLines.clear();
            stockLines.addAll(klines);
            // The stock line is pushed to the chart even when the new series is empty.
            fundFlowChart.setStockLineList(stockLines);

            List<KlinePoint> seriesLines = presenter.sumSeries(buyLines, sellLines, stockLines);
            if (seriesLines.size() > 0) {
                fundFlowChart.setNetFundFlowLineList(seriesLines);
            }
        }
    }
}
