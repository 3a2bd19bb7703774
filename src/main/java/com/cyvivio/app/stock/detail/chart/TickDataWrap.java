/*
 * Loads and keeps the tick list of one stock for a detail panel, feeding a TickAdapter.
 * requestTicks fetches the first batch, and requestMoreTicks pages further back from the last
 * shown tick. Both answers come back through onList, which posts to the container's thread, where
 * applyTickSets chooses replace or append from the loadingMore flag. Pushed ticks are added at the
 * top only after a first batch has been shown, and subclasses supply the view and the quote
 * binding.
 */
package com.cyvivio.app.stock.detail.chart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import app.util2.DateTimeUtils;
import app.util2.ListUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.chart.bigchart.TickLoader;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.TradeTimeHelper;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.Tick;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.quotation.entity.TickSet;
import com.cyvivio.app.market.teletext.tick.TickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分笔数据基类
 */
public abstract class TickDataWrap implements TickLoader.TickLoadListener {

    /**
     * Set by requestMoreTicks and cleared only after a successful, non-empty answer, so it decides
     * whether that answer is appended or replaces the list.
     */
    private boolean loadingMore = false;
    /**
     * Becomes true once the first batch is shown; onTickPush ignores pushes until then.
     */
    private boolean hasTicks = false;

    // 请求的Tick数据数量限制
    private int tickLimit = 100;

    protected View contentView = null;
    protected Context context;
    protected BaseStock stock;
    protected TickAdapter tickAdapter;
    protected ViewGroup container;
    protected boolean contentReady = false;

    protected TickDataWrap(Context context, ViewGroup container, BaseStock stock) {
        this.context = context;
        this.container = container;
        this.stock = stock;

        // The adapter is given the stock's decimals and market before any ticks arrive.
        this.tickAdapter = new TickAdapter(context, this.stock.dec);
        this.tickAdapter.setMarket(stock.marketId);
        String tradeDay = this.stock.time;
    }

    private void applyTickSets(List<TickSet> tickSets, int code, String msg) {
        // Locks on the class object, so every instance shares this one lock.
        synchronized (TickDataWrap.class) {
            // Empty results and non-zero codes leave both the list and loadingMore untouched.
            if (tickSets.size() > 0 && code == 0) {
                if (loadingMore) {
                    appendTicks(tickSets);
                } else {
                    replaceTicks(tickSets);
                }
                loadingMore = false;
            }
        }
    }

    private void replaceTicks(List<TickSet> tickSets) {
        TickSet tickSet = tickSets.get(0);
        List<Tick> ticks = tickSet.ticks;
        if (ticks != null) {
            int size = ticks.size();
            List<Tick> ticksTemp = new ArrayList<>();
            // Ticks are reversed before display, so a set holding t1, t2, t3 is shown as t3, t2,
            // t1.
            for (int index = size - 1; index >= 0; index--) {
                ticksTemp.add(tickSet.ticks.get(index));
            }
            hasTicks = true;
            tickAdapter.replaceTicks(ticksTemp);
        }
    }

    private void appendTicks(List<TickSet> tickSets) {
        try {
            TickSet tickSet = tickSets.get(0);
            int size = tickSet.ticks.size();
            List<Tick> oldTicks = tickAdapter.getTicks();
            List<Tick> newTicks = new ArrayList<>(size);
            for (int i = size - 1; i >= 0; i--) {
                newTicks.add(tickSet.ticks.get(i));
            }

            List<Tick> mergedList = ListUtils.mergeLists(oldTicks, newTicks);
            // If the merge adds nothing although the server sent ticks, the limit grows by 100 so
            // the next page request reaches further back.
            if (mergedList.size() == oldTicks.size() && newTicks.size() > 0) {
                increaseTickLimit(100);
            }

            tickAdapter.loadTicks(mergedList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestMoreTicks(Tick lastTick) {
        // Returns early when the feature is not enabled for this market, leaving loadingMore
        // unchanged.
        if (!FeatureAccessUtil.isFunctionEnabled(context, stock.marketId)) {
            return;
        }

        loadingMore = true;
        TradeTimeHelper timeHelper = TradeTimeHelper.getInstance();
        String tradeDay = timeHelper.getTradeDayOf(lastTick.time, MarketCache.getMarketInfo(context, stock.marketId), null);
        long dayTimeMills = DateTimeUtils.parseDateTime(tradeDay);
        // Seconds from the start of the trade day to the last tick: a tick 90 s after it gives 90.
        int seconds = (int) ((DateTimeUtils.parseDateTime(lastTick.time) - dayTimeMills) / 1000);
        TickLoader tickLoader = new TickLoader(this);
        // Ticks sharing the last tick's time are added to the limit, so a limit of 350 with 3 such
        // ticks requests 353.
        int offsetCount = tickLoader.countMatchingTicks(tickAdapter.getTicks(), lastTick.time);
        tickLoader.loadTicks(stock.getSimpleStock(), tradeDay, seconds, getTickLimit() + offsetCount);
        PrintUtils.debugLogger.debug("BSTickDataWrap", "请求更多分笔：offsetCount="
                + offsetCount + ", seconds=" + seconds + ", tradeDay=" + tradeDay);
    }

    public void onTickPush(List<TickPush> tickPushes) {
        if (hasTicks) {
            List<Tick> ticks = new ArrayList<>(tickPushes.size());
            ticks.addAll(tickPushes);
            tickAdapter.prependTicks(ticks);
        }
    }

    public void requestTicks() {
        if (!FeatureAccessUtil.isFunctionEnabled(context, stock.marketId)) {
            return;
        }

        TickLoader tickLoader = new TickLoader(this);
        tickLoader.loadTicks(stock.getSimpleStock(), stock.tradeTimeId,
                getTickLimit());
    }

    @Override
    public void onList(List<TickSet> tickSets, int code, String message) {
        // Results are applied by posting to the container's thread; with no container they are
        // dropped.
        if (container != null) {
            container.post(() -> applyTickSets(tickSets, code, message));
        }
    }

    public void onStatus(String msg) {

    }

    public void onPriceScale(double scale) {

    }

    @Override
    public void onError(int code, String msg) {

    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void onLoaded(TickLoader loader) {

    }

    public abstract View createView();

    public abstract void bindSymbol(Symbol s);

    public void onListHeight(int height) {

    }

    int getInitialTickLimit() {
        return 100;
    }

    void increaseTickLimit(int limit) {
        // Negative amounts count as zero, so the limit never shrinks through this method.
        this.tickLimit += Math.max(limit, 0);
    }

    int getTickLimit() {
        return this.tickLimit;
    }

    public void setTickLimit(int tickLimit) {
        this.tickLimit = tickLimit;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    boolean isAtEnd(RecyclerView rv) {
        return AppUtil.isScrolledToBottom(rv);
    }
}
