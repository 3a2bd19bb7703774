/*
 * Socket model that fetches a page of industry blocks, then the stocks of those blocks, and
 * delivers them as a SparseArray keyed by the single industryId. update is registered as the
 * model's own observer. It forwards OPEN, CLOSE, ERROR and every JSON response to quoteCallback.
 * blockCallback gets status 1 on open, the block map with status 0 when stocks arrive or the block
 * list is empty, and status 3 on any non-zero response status. When resolveNames is on, names are
 * filled in from QuotationRepository before delivery.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import app.callback.ResponseListener;
import app.callback.SimpleListener;
import app.net.WebSocketClient;
import app.util2.JsonUtils;
import app.util2.PrintUtils;

import app.util.FeatureAccessUtil;
import app.util.UiUtil;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.QuotationRequests;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * model for industry request
 * <p>
 * 1203 block list
 * 1201 block stocks
 */

public class IndustryQuoteModel extends FeatureRequest implements Observer {

    private ResponseListener<SparseArray<List<HotStock>>> blockCallback;
    private ResponseListener<Object> quoteCallback;
    /**
     * Set by disconnect and cleared by connect and scheduleReconnect. While it is set, close and
     * error events post no reconnect.
     */
    private boolean paused = false;
    /**
     * When false, block stocks are delivered straight from the response, without the
     * QuotationRepository name lookup.
     */
    private boolean resolveNames = true;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the industryId entry. Its list is the cache that 1201 responses fill and that
     * blockCallback receives.
     */
    private final SparseArray<List<HotStock>> blocks;
    private final int industryId;

    public IndustryQuoteModel() {
        // The no-argument form uses industry id 20.
        this(20);
    }

    public IndustryQuoteModel(int industryId) {
        super("industry");
        // The model observes itself, so socket events reach update. The cache list is created up
        // front, so the 1201 branch can use it without a null check.
        addObserver(this);
        this.industryId = industryId;
        blocks = new SparseArray<>();
        blocks.put(industryId, new ArrayList<>());
    }

    @Override
    public void disconnect() {
        // paused is set before closing, so any CLOSE or ERROR event that reaches update afterwards
        // posts no reconnect. The next line drops reconnects already posted.
        paused = true;
        mainHandler.removeCallbacksAndMessages(null);
        super.disconnect();
    }

    @Override
    public void update(Observable o, Object arg) {

        WebSocketClient.EventType eventType = WebSocketClient.EventType.OPEN;
        if (arg == eventType) {
            if (blockCallback != null) {
                // Status 1 with a null map tells the block listener that the socket is open; the
                // message is the industry id as text.
                blockCallback.onResponse(null, 1, industryId + "");
            }
            if (quoteCallback != null) {
                quoteCallback.onResponse(arg, 0, "OPEN");
            }
        } else if (arg == WebSocketClient.EventType.CLOSE || arg == WebSocketClient.EventType.ERROR) {
            // reconnect later unless the connection was paused on purpose
            if (!paused && !isConnected()) {
                mainHandler.postDelayed(this::scheduleReconnect, 3000);
            }
            if (quoteCallback != null) {
                quoteCallback.onResponse(arg, 0, "CLOSE&ERROR");
            }
        } else if (arg instanceof JSONObject) {
            JSONObject response = (JSONObject) arg;

            int reqType = response.optInt("ReqType");
            int reqId = response.optInt("ReqID");
            int status = response.optInt("Status");

            if (quoteCallback != null) {
                // Every response reaches quoteCallback first, with its Status and with its ReqType
                // as text, whichever branch follows.
                quoteCallback.onResponse(response, status, reqType + "");
            }

            if (reqType == 1203 && status == 0) {
                JSONArray array = response.optJSONArray("Data");
                if (array != null) {
                    int length = array.length();
                    if (length > 0) {
                        int[] blockIds = new int[length];
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.optJSONObject(i);
                            int blockId = object.optInt("BlockID");
                            blockIds[i] = blockId;
                        }
                        // The block list's request id picks the stock request id: 1010 leads to
                        // 1020, and any other id leads to 1021. That id later decides whether the
                        // cache is replaced or extended.
                        String blockString = QuotationRequests.buildBlockIdsString(blockIds,
                                reqId == 1010 ? 1020 : 1021);
                        ensureConnected(blockString);
                    } else {
                        if (blockCallback != null) {
                            // An empty block list is reported as an empty map with status 0. A
                            // missing Data array reports nothing.
                            blockCallback.onResponse(new SparseArray<>(2), 0, industryId + "");
                        }
                    }
                }
            } else if (reqType == 1201 && status == 0) {
                List<HotStock> cached = blocks.get(industryId);
                JSONArray array = response.optJSONArray("Data");
                if (array == null) {
                    return;
                }
                int length = array.length();
                List<SimpleStock> symbols = new ArrayList<>(length);
                // Trace: requestBlocks with sortType 0 sends 1010. The block-list answer then asks
                // for stocks as 1020, so this branch clears the cache before filling it. Any other
                // sortType ends in 1021, and the new stocks are appended to those already cached.
                if (reqId == 1020) {
                    cached.clear();
                }
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.optJSONObject(i);
                    HotStock stock = JsonUtils.fromJson(object.toString(), HotStock.class);
                    // Each HotStock gets a one-element stocks list holding a BaseStock built from
                    // its market and code and named from StrName. The simple form of that
                    // BaseStock is also queued for the name lookup.
                    stock.stocks = new ArrayList<>(1);
                    BaseStock symbol = new BaseStock(stock.Market, stock.Code);
                    symbol.cnName = stock.StrName;
                    stock.stocks.add(symbol);
                    cached.add(stock);

                    symbols.add(symbol.getSimpleStock());
                }

                if (resolveNames) {
                    QuotationRepository repository = new QuotationRepository();
                    // onError, onList and onFailure each end in sendBlocks, so the block listener
                    // is called whether or not the lookup succeeds.
                    repository.requestSymbols(symbols, true, new SimpleListener<Symbol>() {
                        @Override
                        public void onError(int code, String msg) {
                            sendBlocks();
                        }

                        @Override
                        public void onList(List<Symbol> list, int status, String message) {
                            Map<String, Symbol> keyedMap = (Map) QuotationUtils.toKeyedMap(list);

                            // Walks the whole cache, not only this response's stocks, so earlier
                            // appended pages are refreshed again. A stock is overwritten only if
                            // the lookup returned it and the feature is enabled for its market.
                            for (HotStock stock : cached) {
                                BaseStock symbol = stock.getBaseStock();
                                if (symbol != null) {
                                    Symbol value = keyedMap.get(symbol.getKey());
                                    if (value != null && FeatureAccessUtil.isFunctionEnabled(
                                            UiUtil.getApp(), symbol.marketId)) {
                                        symbol.copy(value);
                                    }
                                }
                            }

                            sendBlocks();
                        }

                        @Override
                        public void onFailure(String errCode) {
                            sendBlocks();
                        }

                        private void sendBlocks() {
                            if (blockCallback != null) {
                                blockCallback.onResponse(blocks, 0, industryId + "");
                            }
                        }
                    });
                } else {
                    if (blockCallback != null) {
                        blockCallback.onResponse(blocks, 0, industryId + "");
                    }
                }
            } else if (reqType == 1253 && status == 0) {
                // 1253 responses are only logged.
                PrintUtils.debugLogger.i(IndustryQuoteModel.class.getSimpleName(), "response=" + response.toString());
            } else if (status != 0) {
                if (blockCallback != null) {
                    // Any non-zero status, whatever the request type, reaches the block listener
                    // as status 3 with a null map.
                    blockCallback.onResponse(null, 3, industryId + "");
                }
            }
        }
    }

    public void setBlockCallback(ResponseListener<SparseArray<List<HotStock>>> blockCallback) {
        this.blockCallback = blockCallback;
    }

    public void setQuoteCallback(ResponseListener<Object> quoteCallback) {
        this.quoteCallback = quoteCallback;
    }

    @Override
    public void scheduleReconnect() {
        super.scheduleReconnect();
        // Reconnecting clears paused, so later drops schedule reconnects again.
        paused = false;
    }

    public void requestBlocks(int marketId, int sortType, int page, int pageSize, int sortDirection) {
        // Sort type 0 uses request id 1010 and any other sort type uses 1011. The 1203 branch
        // carries that id into the stock request.
        String request = buildBlockRequest(marketId, sortType, page, pageSize, sortType == 0 ?
                1010 : 1011, sortDirection);
        ensureConnected(request);
    }

    @Override
    public void connect() {
        super.connect();
        paused = false;
    }

    private String buildBlockRequest(int marketId, int orderBy, int start, int offset, int requestId, int orderType) {
        // Reorders the arguments for QuotationRequests: page size goes second, sort type third,
        // page fourth, sort direction fifth and the request id last.
        return QuotationRequests.buildBlockPageString(marketId, offset,
                orderBy, start, orderType, requestId);
    }

    public void requestQuote(SimpleStock stock) {
        String quote = QuotationRequests.buildStockCodeString(stock,
                1022);
        ensureConnected(quote);
    }

    public void setResolveNames(boolean resolve) {
        resolveNames = resolve;
    }
}
