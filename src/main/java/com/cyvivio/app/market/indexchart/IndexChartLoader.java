/*
 * Fetches kline data and quotes for the indexes MarketIndexStocks.SHHK_04 and SZHK_04, and klines
 * for any single stock, converting each reply into KlinePoint lists that reach IndexChartListener.
 * sumSeries then merges the two index series, matched by point code, into one series. Each request
 * runs inside ThreadUtils.executeRequest with a new QuotationRepository, and replies arrive
 * separately, so a caller must hold both index lists before calling sumSeries. When the listener
 * is null, results are dropped.
 */
package com.cyvivio.app.market.indexchart;

import app.callback.BasePresenter;
import app.callback.ListResultListener;
import app.util2.DateTimeUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.main.market.chart.widget.layer.CandleSeries;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.MarketIndexStocks;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.KlineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexChartLoader implements BasePresenter {
    final IndexChartListener listener;
    public IndexChartLoader(IndexChartListener listener) {
        this.listener = listener;
    }

    /**
     * Both requests are issued from one task, one after the other, and the boolean given to each
     * listener is the only thing that tells the two replies apart.
     */
    public void loadKlines(int period) {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadKline(MarketIndexStocks.SHHK_04, period,
                DateTimeUtils.getNowDateTime(), createKlineListener(true));
            repository.loadKline(MarketIndexStocks.SZHK_04, period,
                DateTimeUtils.getNowDateTime(), createKlineListener(false));
        });
    }

    // Delivers the kline points of one index; an empty list when nothing came back.
    private ListResultListener<KlineDataSet> createKlineListener(boolean sh) {
        return new ListResultListener<KlineDataSet>() {
            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    listener.onKlines(new ArrayList<>(0), sh);
                }
            }

            @Override
            public void onList(List<KlineDataSet> data, int source, String message) {
                // Only the first data set of the reply is read.
                KlineDataSet dataSet = data.get(0);
                if (dataSet.klines != null && dataSet.klines.size() > 0) {
                    int count = dataSet.klines.size();
                    List<KlinePoint> list = new ArrayList<>(count);
                    // Each bar becomes a point keyed by its code, so the two index series can
                    // later be matched by code.
                    for (CandleSeries.KlineBar bar : dataSet.klines) {
                        KlinePoint point = new KlinePoint();
                        point.price = bar.getPrice();
                        point.code = bar.getCode();
                        list.add(point);
                    }
                    if (listener != null) {
                        listener.onKlines(list, sh);
                    }
                } else if (listener != null) {
                    listener.onKlines(new ArrayList<>(0), sh);
                }
            }

            @Override
            public void onFailure(String message) {
                if (listener != null) {
                    listener.onKlines(new ArrayList<>(0), sh);
                }
            }
        };
    }

    /**
     * The result goes through KlineCallback to onKlineSeries rather than to onKlines.
     */
    public void loadKlineFor(int period, SimpleStock stock) {
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadKline(stock, period,
                DateTimeUtils.getNowDateTime(), new KlineCallback(this));
        });
    }

    /**
     * Produces exactly one point per reference, in reference order, keyed by the reference code.
     * For example, sh and sz prices of 41000 and 41500 at a reference code give (1000 + 500) * 1e6
     * = 1.5e9 for that point.
     */
    private List<KlinePoint> combineWithRefs(List<KlinePoint> shList, List<KlinePoint> szList, List<KlinePoint> refs) {
        int count = refs.size();
        Map<String, KlinePoint> shMap = indexByCode(shList);
        Map<String, KlinePoint> szMap = indexByCode(szList);
        List<KlinePoint> list = new ArrayList<>(count);
        for(int i = 0; i<count;i++) {
            KlinePoint ref = refs.get(i);
            KlinePoint shPoint = shMap.get(ref.code);
            KlinePoint szPoint = szMap.get(ref.code);
            // A key missing in either series yields a zero point
            if (shPoint == null || szPoint == null) {
                KlinePoint point = new KlinePoint();
                point.price = 0;
                point.code = ref.code;
                list.add(point);
                continue;
            }
            double sh = offsetFromLower(shPoint.price);
            double sz = offsetFromLower(szPoint.price);
            KlinePoint point = new KlinePoint();
            point.price = (sh + sz)* 1e6;
            point.code = ref.code;
            list.add(point);
        }
        return list;

    }

    /**
     * When sh is true the request uses SHHK_04, otherwise SZHK_04; the same flag reaches
     * onIndexQuote through HkIndexQuoteCallback.
     */
    public void loadQuote(boolean sh) {
        SymbolMark mark;
        if (sh) {
            mark = MarketIndexStocks.SHHK_04;
        } else {
            mark = MarketIndexStocks.SZHK_04;
        }
        List<SimpleStock> calls = new ArrayList<>(1);
        calls.add(new SimpleStock(mark.marketId, mark.code));
        ThreadUtils.executeRequest(() -> {
            QuotationRepository repository = new QuotationRepository();
            repository.loadSymbolsSorted(calls, new HkIndexQuoteCallback(this, sh));
        });
    }

    /**
     * Every empty result returns this one shared instance, so callers must not add to it.
     */
    private static final List<KlinePoint> EMPTY_POINTS = new ArrayList<>(0);
    // Sums the offsets of both series per key, aligned to refs when refs is not empty.
    public List<KlinePoint> sumSeries(List<KlinePoint> shList, List<KlinePoint> szList, List<KlinePoint> refs) {
        // If either series is empty the result is empty, even when refs is not.
        if (shList.size() <= 0 || szList.size() <= 0) {
            return EMPTY_POINTS;
        }
        if (refs.size() > 0) {
            return combineWithRefs(shList, szList, refs);
        }
        return sumPair(shList, szList);
    }

    /**
     * Walks the longer list, so its length and order decide the output; when the sizes are equal,
     * szList leads. A point missing from the shorter list adds 0 for that side, so a longer-list
     * price of 41000 alone gives 1000 * 1e6 = 1e9.
     */
    private List<KlinePoint> sumPair(List<KlinePoint> shList, List<KlinePoint> szList) {
        int shCount = shList.size();
        int szCount = szList.size();
        int count = Math.max(shCount, szCount);
        List<KlinePoint> longer = shCount > szCount ? shList : szList;
        List<KlinePoint> shorter = shCount > szCount ? szList : shList;
        Map<String, KlinePoint> shortMap = indexByCode(shorter);
        List<KlinePoint> list = new ArrayList<>(count);
        for(int i = 0; i<count;i++) {
            KlinePoint longPoint = longer.get(i);
            KlinePoint pointS = shortMap.get(longPoint.code);

            double sh = offsetFromLower(longPoint.price);
            double sz = pointS == null ? 0 : offsetFromLower(pointS.price);
            KlinePoint point = new KlinePoint();
            point.price = (sh + sz) * 1e6;
            point.code = longPoint.code;
            list.add(point);
        }
        return list;
    }

    /**
     * With duplicate codes the last point wins; HashMap also accepts a null code as a key.
     */
    private Map<String, KlinePoint> indexByCode(List<KlinePoint> points) {
        Map<String, KlinePoint> map = new HashMap<>();
        for (KlinePoint point : points) {
            map.put(point.code, point);
        }
        return map;
    }

    /**
     * Returns 42000 minus the price, so 41500 gives 500, and prices above 42000 give negative
     * results.
     */
    static double offsetFromLower(double shPoint) {
        return 42000 - shPoint;
    }
    /**
     * Returns 52000 minus the price, so 51000 gives 1000.
     */
    static double offsetFromUpper(double szPoint) {
        return 52000 - szPoint;
    }
}
