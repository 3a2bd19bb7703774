/*
 * Runs the Hong Kong handicap view with a CAS price panel and a link from the handicap to the
 * stock's industry. updateCasStock receives CasStock updates, and the first of them starts a
 * 5-second polling loop. The loop pushes CasStock.EMPTY while the market is closed, which hides
 * the panel. updateCas inflates the panel once and fills in price, high, low and balance. For
 * markets in group 1, initViews opens an IndustryQuoteModel socket, requests the stock's industry
 * when the socket opens, and fills handicap item 5 from the reply. onRefresh later requests it
 * again.
 */
package com.cyvivio.app.market.handicap;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.net.WebSocketClient;
import app.util2.DateTimeUtils;
import app.util2.JsonUtils;
import app.util2.PrintUtils;
import app.util2.RatioUtils;
import app.util2.ViewUtils;
import app.util.ThemeUtil;
import app.util.UiUtil;

import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.entity.CasStock;
import com.cyvivio.app.main.market.feature.abnormal.IndustryQuoteModel;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.TradeTimeHelper;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.stats.StatsReporter;

import dz.astock.shiji.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class HkCasFragment extends HandicapFragment {

    private View casView;
    private TextView priceView;
    private TextView highPriceView;
    private TextView lowPriceView;
    private TextView balanceView;
    private TextView balanceDirectionView;
    /**
     * Guards buildTitleRows so the CAS layout is inflated into casContent only once.
     */
    private boolean viewInflated = false;
    /**
     * Set by refreshCas while the market is closed; updateCas hides the panel while it is true.
     */
    private boolean dataStale = false;
    /**
     * Makes sure only the first CAS update starts the polling loop.
     */
    private boolean started = false;
    private boolean realtimeEnabled = false;
    private HotStock hotStock;
    IndustryQuoteModel quoteSubscriber;
    /**
     * Passes itself to refreshCas, which reposts it after 5000 ms, so the loop keeps going until
     * onDestroyView removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshCas(this);
        }
    };

    private void buildTitleRows() {
        if (this.viewInflated) {
            return;
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.item_hk_cas, casContent);
        this.casView = view;

        this.priceView = view.findViewById(R.id.cas_price_id);
        this.highPriceView = view.findViewById(R.id.cas_high_price_id);
        this.lowPriceView = view.findViewById(R.id.cas_low_price_id);
        this.balanceView = view.findViewById(R.id.cas_bs_taxis_balance_id);
        this.balanceDirectionView = view.findViewById(R.id.cas_bs_taxis_balance_direction_id);
        this.viewInflated = true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        realtimeEnabled = MarketUtils.getMarketGroup(stock.marketId) == 1;
        if (realtimeEnabled) {
            quoteSubscriber = new IndustryQuoteModel();
            // Any JSON reply is logged and ends the connection, whatever its status; only a reply
            // with ReqType 1253, Status 0 and a non-empty Data array sets hotStock from its first
            // entry.
            quoteSubscriber.setQuoteCallback((event, msgId, msg) -> {
                if (event == WebSocketClient.EventType.OPEN) {   //连接
                    quoteSubscriber.requestQuote(stock.getSimpleStock());
                } else if (event instanceof JSONObject) {
                    JSONObject jsonObj = (JSONObject) event;
                    int status = jsonObj.optInt("Status");
                    int auth = jsonObj.optInt("ReqType");
                    if (1253 == auth && status == 0) {
                        JSONArray jsonArray = jsonObj.optJSONArray("Data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject obj = jsonArray.optJSONObject(0);
                            hotStock = JsonUtils.fromJson(obj.toString(), HotStock.class);
                            collapseContent();
                        }
                    }
                    PrintUtils.debugLogger.i("HKStockHandicap", "通过个股查询所属行业回包>>" + jsonObj);
                    quoteSubscriber.disconnect();
                }
            });
            quoteSubscriber.connect();
        }

    }

    /**
     * Writes the industry HTML into the third value view of handicap item 5, and a tap opens that
     * industry block's detail screen and reports a statistic; any exception is printed and the
     * cell is left as it was.
     */
    private void collapseContent() {
        HotStock stock = hotStock;
        if (stock != null) {
            try {
                TextView[] childs = getHandicapItem(5).getValueViews();
                childs[2].setText(ViewUtils.fromHtml(showWhenCached()));
                childs[2].setOnClickListener(v -> {
                    StockDetailActivity.startWithSingleStock(getContext(), stock.getBaseStockForBlock());
                    StatsReporter.reportStatistics(getContext(), R.string.stat_detail_industry);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isMarketClosed(String newTime) {
        // 通过时间判断是否在开闭市间隔
        MarketInfo info = MarketCache.getMarketInfo(stock.marketId);
        // Counts as closed when there is no market info or the info came from the cache file.
        boolean closed = true;
        if (info != null && !info.isFromCacheFile()) {
            String time = !TextUtils.isEmpty(newTime) ? newTime : info.serverTime;
            String tradeDay = TradeTimeHelper.getInstance().getTradeDay(time);
            long currDay = DateTimeUtils.parseDateTime(info.getCurrentTradeDay(newTime));
            long casDay = DateTimeUtils.parseDateTime(tradeDay);
            // Whole minutes since the start of the trade day. It counts as open only on the
            // current trade day and strictly between firstOpen and lastClose: with 570 and 960, m
            // of 600 is open while 570 or 960 is closed.
            long m = (DateTimeUtils.parseDateTime(time) - casDay) / 60000;
            if (currDay != casDay || m >= info.getLastClose() || m <= info.getFirstOpen()) {
                closed = true;
            } else {
                closed = false;
            }
        }
        return closed;
    }

    protected void updateCas(CasStock cas) {
        // The panel stays hidden when the price is NaN, when polling marked the data stale, or
        // when the update's own time falls outside trading hours.
        if (Double.isNaN(cas.price) || this.dataStale) {
            if (this.casView != null) {
                this.casView.setVisibility(View.GONE);
            }

            return;
        }
        if (isMarketClosed(cas.time)) {
            if (this.casView != null) {
                this.casView.setVisibility(View.GONE);
            }
            return;
        }
        if (this.casView != null) {
            this.casView.setVisibility(View.VISIBLE);
        }

        // Inflation happens after the visibility change, so on the first pass casView is still
        // null and the panel appears through inflation.
        buildTitleRows();

        int dp = initActivity();
        int trendColor = UiUtil.getTrendColorByIndex(activity, cas.getChange(), R.attr.up_color);

        this.priceView.setText(RatioUtils.formatDefault(cas.price, dp));
        this.priceView.setTextColor(trendColor);

        double hc = RatioUtils.subtract(cas.high, cas.lastClose);
        this.highPriceView.setTextColor(UiUtil.getTrendColorByIndex(activity, hc, R.attr.up_color));
        this.highPriceView.setText(RatioUtils.formatDefault(cas.high, dp));

        double lc = RatioUtils.subtract(cas.low, cas.lastClose);
        this.lowPriceView.setTextColor(UiUtil.getTrendColorByIndex(activity, lc,  R.attr.up_color));
        this.lowPriceView.setText(RatioUtils.formatDefault(cas.low, dp));

        // Balance is formatted without a unit array and colored by its own sign, while high and
        // low are colored by their difference from lastClose.
        this.balanceView.setText(RatioUtils.formatAmountUnits(cas.balance, dp, true, null));
        this.balanceView.setTextColor(UiUtil.getTrendColorByIndex(activity, cas.balance, R.attr.up_color));
        this.balanceDirectionView.setText(!TextUtils.isEmpty(cas.balanceDirection) ?  cas.balanceDirection: "--");
    }

    @Override
    protected String showWhenCached() {
        int regionCode = ThemeUtil.getRegionCodeDefault(getContext());
        String show = "--";
        if (hotStock != null) {
            // Region code 1 picks BlockName_T, other regions pick BlockName, and "--" is shown
            // until hotStock arrives; the text is wrapped as underlined HTML in the theme's
            // industry color.
            show = regionCode == 1 ? hotStock.BlockName_T : hotStock.BlockName;
        }
        int hexProfile =  ViewUtils.getThemeColor(getContext(), R.attr.market_stock_detail_handicap_industry_value);
        return ("<font color='" + ViewUtils.colorToHex(hexProfile) + "'><u>" + show + "</u></font>");
    }

    @Override
    public void onRefresh() {
        if (quoteSubscriber != null && realtimeEnabled) {
            // A live socket gets a new request; otherwise connect() is called, and the OPEN event
            // then sends the request.
            if (quoteSubscriber.isConnected())
                quoteSubscriber.requestQuote(stock.getSimpleStock());
            else quoteSubscriber.connect();
        }
    }

    @Override
    protected void updateCasStock(CasStock cas) {
        if (!started) {
            started = true;
            createLandscapeDialog();
        }
        updateCas(cas);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the task stops the polling loop once the view is gone.
        requireView().removeCallbacks(refreshTask);
    }

    private void refreshCas(Runnable runnable) {
        try {
            // 在休市期间更新不处理逻辑
            boolean marketClosed = isMarketClosed(sourceTag);
            if (marketClosed) {
                dataStale = true;
                updateCasStock(CasStock.EMPTY);
            } else {
                dataStale = false;
            }
            // The task is reposted whether the market is open or closed. If requireView throws
            // first, the exception is printed and the loop stops.
            requireView().postDelayed(runnable, 5000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createLandscapeDialog() {
        //开启轮询
        requireView().post(refreshTask);
    }
}
