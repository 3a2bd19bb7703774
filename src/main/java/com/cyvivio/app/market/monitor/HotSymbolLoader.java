/*
 * Requests stock pages for each keyed set of page parameters through an IndustryQuoteModel and
 * reports answers through a PageListener. loadHotStocks uses a model it creates (type 0), wraps
 * each page as a one-element list for a ListResultListener and disconnects after the answer.
 * loadHotStocksPage uses the caller's model (type 1) and leaves it connected. If the model is
 * already connected, requests go out at once; otherwise connect is called, and a status-1 event
 * resends the first page when the listener's getStart returns 0.
 */
package com.cyvivio.app.market.monitor;

import android.util.SparseArray;

import app.callback.ListResultListener;
import app.util.UiUtil;
import app.util2.PrintUtils;

import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.feature.abnormal.IndustryQuoteModel;
import com.cyvivio.app.main.market.quotation.StockPageParams;

import java.util.ArrayList;
import java.util.List;

public class HotSymbolLoader {

    /**
     * Always reports status 0 and an empty message; a null callback drops the result.
     */
    private void notifyResult(SparseArray<List<HotStock>> data, ListResultListener<SparseArray<List<HotStock>>> callback) {
        if (callback == null) {
            return;
        }
        List<SparseArray<List<HotStock>>> list = new ArrayList<>(1);
        list.add(data);
        callback.onList(list, 0, "");
    }

    public void loadHotStocks(SparseArray<StockPageParams> params, final ListResultListener<SparseArray<List<HotStock>>> callback) {

        // getStart returns 0, so each connection-open event resends page one.
        loadPage(null, params, 0, new PageListener() {
            @Override
            public int getStart() {
                return 0;
            }

            @Override
            public void onPage(int key, SparseArray<List<HotStock>> symbolSparseArray, int type) {
                notifyResult(symbolSparseArray, callback);
            }

        });
    }

    public void loadHotStocksPage(IndustryQuoteModel quoteModel, SparseArray<StockPageParams> params, PageListener listener) {
        loadPage(quoteModel, params, 1, listener);
    }

    /**
     * A null params map does nothing, and the listener is never called.
     */
    private void loadPage(IndustryQuoteModel quoteModel, SparseArray<StockPageParams> params, int type, PageListener listener) {
        if (params == null) {
            return;
        }
        if (quoteModel == null) {
            quoteModel = new IndustryQuoteModel();
        }

        // For each key in turn, the loop sets the model's block callback and, if connected, sends
        // that key's request.
        int[] sparseKeys = UiUtil.getSparseKeys(params);
        for (int key : sparseKeys) {
            IndustryQuoteModel finalQuoteModel = quoteModel;
            final int finalType = type; //类型，第一页还是第二页。
            quoteModel.setResolveNames(true);
            quoteModel.setBlockCallback((data, status, msg) -> {
                if (status == 1) {//连接打开后，需重新加载第一页数据
                    if (listener != null && listener.getStart() == 0) {
                        StockPageParams pageParams = params.get(key);
                        PrintUtils.debugLogger.info("热门行业翻页：" + pageParams.offset);
                        // The resend uses offset 0, not pageParams.offset, although the log line
                        // above prints the stored offset.
                        finalQuoteModel.requestBlocks(pageParams.count, 0, pageParams.pageSize, pageParams.filterType, pageParams.sortOrder);
                        PrintUtils.debugLogger.info("连接打开后重新发送请求：起始=" + 0);
                    } else {
                        PrintUtils.debugLogger.info("连接打开后，不做任何操作。");
                    }
                    return;
                }
                // Only status 0 with non-null data reaches the listener. Both branches call onPage
                // the same way and pass the type along.
                if (data != null && status == 0) {
                    if (isFirstPage(finalType)) {
                        listener.onPage(key, data, finalType);
                    }
                    if (isSecondPage(finalType)) {
                        listener.onPage(key, data, finalType);
                    }
                }
                // Type 0 made its model above for this one load, so the answer closes it; type 1
                // leaves the caller's model open.
                if (isFirstPage(finalType)) {
                    finalQuoteModel.disconnect();
                }
            });
            // When not connected nothing is sent here; the request goes out from the status-1
            // branch after connect, and only if getStart returns 0.
            if (quoteModel.isConnected()) {
                StockPageParams pageParams = params.get(key);
                quoteModel.requestBlocks(pageParams.count, pageParams.offset, pageParams.pageSize, pageParams.filterType, pageParams.sortOrder);
            } else {
                PrintUtils.debugLogger.info("连接未打开。requestHotSymbolList");
            }
        }
        // connect is called once, after the loop, so the block callback is already set when the
        // connection starts.
        if (!quoteModel.isConnected()) {
            quoteModel.connect();
        }
    }

    private boolean isFirstPage(int finalType) {
        return finalType == 0;
    }

    private boolean isSecondPage(int finalType) {
        return finalType == 1;
    }

    /**
     * getStart decides whether a connection-open event resends page one (0) or is ignored. onPage
     * receives the params key, the data and the load type.
     */
    public interface PageListener {
        int getStart();

        void onPage(int key, SparseArray<List<HotStock>> symbolSparseArray, int type);
    }
}
