/*
 * Shows eight big-order rankings as groups of an ExpandableListView and fills them from websocket
 * responses. Group i pairs requestIds[i] with titleResIds[i], and the resolved title string is the
 * key into rankingMap. requestId holds the id of the group last requested. Expanding a group or an
 * onAction call sends a new request. update keeps only responses whose ReqType is 1225 and whose
 * ReqID equals the current requestId, rebuilds that group's rows and refreshes the adapter on the
 * main thread. When ThemeUtil.isCustomLocaleEnabled is true it also requests symbol details in the
 * background, for updateSymbols to copy into the rows.
 */
package com.cyvivio.app.main.market.feature.living;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import app.util.ThemeUtil;
import app.bus.callback.OnActionListener;
import app.net.WebSocketClient;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.feature.abnormal.FundFlowParser;
import com.cyvivio.app.main.market.feature.aistrategy.BigOrderRankingAdapter;
import com.cyvivio.app.main.market.feature.entity.BigOrderRanking;
import com.cyvivio.app.main.market.feature.entity.StockFundBlock;
import com.cyvivio.app.main.market.feature.data.StockDataProvider;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.QuotationRequests;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class BigOrderRankingFragment extends BaseFragment
        implements OnActionListener, Observer {

    /**
     * Set in onAttach from the host's StockDataProvider; it stays null when the host does not
     * provide one, and sendRequest then does nothing.
     */
    private WebSocketClient callback;

    private ExpandableListView listView;

    private BigOrderRankingAdapter adapter;
    /**
     * The same titles and map are handed to the adapter, so changes made to these lists show up
     * after a refresh.
     */
    private List<String> groupTitles;
    private Map<String, List<BigOrderRanking>> rankingMap;
    /**
     * Group states are kept as strings, "1" for expanded and "-1" for collapsed, and read back
     * through NumberUtils.parseInt.
     */
    private SparseArray<String> expandStates;

    private String codeList;
    /**
     * requestType comes from the saved bundle or from onAction; requestId starts as 125, the first
     * group's id, which the request sent from bindViews uses.
     */
    private int requestType = 1;
    private int requestId = 125;
    /**
     * Indexes match titleResIds, and loops use the shorter of the two arrays' lengths.
     */
    private final int[] requestIds = new int[]{
            125, 126,
            111, 113,
            128, 129,
            130, 131
    };
    private final int[] titleResIds = new int[]{
            R.string.big_order_super_hsl_top10,
            R.string.big_order_big_hsl_top10,
            R.string.big_order_super_amount_top10,
            R.string.big_order_big_amount_top10,
            R.string.big_order_deal_volume_top10,
            R.string.big_order_each_amount_top10,
            R.string.big_order_each_volume_top10,
            R.string.big_order_buy_rate_top10,
    };

    private String buildRequest() {
        // Built from the current codeList, requestId and requestType, so those fields must be set
        // before each call.
        String request = QuotationRequests.buildBlockDetailString(codeList, requestId, 1, 0, 10, requestType);
        PrintUtils.debugLogger.i("ranking", "request>>" + request);
        return request;
    }

    private void sendRequest(String request) {
        // ensureConnected is handed the request, so the client can connect first if needed.
        if (callback != null) {
            callback.ensureConnected(request);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_big_order_ranking;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void bindViews(View view) {
        // This local shadows the field until the assignment below; expanding a group makes it the
        // current requestId, and responses for any other group are then dropped by update.
        ExpandableListView listView = view.findViewById(R.id.expandable_list_view_id);
        listView.setOnGroupExpandListener(groupPosition -> {
            expandStates.put(groupPosition, "1");
            requestId = requestIds[groupPosition];
            String request = buildRequest();
            sendRequest(request);
        });
        // Collapsing only records the state and sends no request.
        listView.setOnGroupCollapseListener(groupPosition ->
                expandStates.put(groupPosition, "-1"));

        this.listView = listView;
        // Every group starts collapsed, so expandGroupIfEmpty below will open group 0.
        int size = Math.min(requestIds.length, titleResIds.length);
        expandStates = new SparseArray<>(size);
        for (int i = 0; i < size; i++) {
            expandStates.put(i, "-1");
        }
        // 标题
        List<String> titles = new ArrayList<>(size);
        // 数据
        Map<String, List<BigOrderRanking>> rankingMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String title = getResString(titleResIds[i]);
            titles.add(title);

            // Each group starts with one template row built from its request id, so it has content
            // before any data arrives.
            List<BigOrderRanking> rankingList = new ArrayList<>(11);
            BigOrderRanking rankingTemplate = new BigOrderRanking(requestIds[i]);
            rankingList.add(rankingTemplate);

            rankingMap.put(title, rankingList);
        }
        this.groupTitles = titles;
        this.rankingMap = rankingMap;
        adapter = new BigOrderRankingAdapter(getContext(), titles, rankingMap);
        listView.setAdapter(adapter);

        // The first request uses the default requestId, which belongs to group 0, the group opened
        // next.
        String request = buildRequest();
        sendRequest(request);

        expandGroupIfEmpty(0);
    }

    /**
     * Opens the given group only when no group is marked "1" in expandStates.
     */
    private void expandGroupIfEmpty(int groupPosition) {
        int size = Math.min(requestIds.length, titleResIds.length);
        boolean allCollapsed = true;
        for (int i = 0; i < size; i++) {
            String state = expandStates.get(i);
            if (NumberUtils.parseInt(state) == 1) {
                allCollapsed = false;
            }
        }
        if (allCollapsed) {
            listView.expandGroup(groupPosition, true);
            expandStates.put(groupPosition, "1");
        }
    }

    @Override
    public void onAction(int action, String value) {
        // The action replaces requestType and the current group is requested again; value is
        // ignored.
        requestType = action;
        String request = buildRequest();
        sendRequest(request);
    }

    @Override
    protected void restoreState(Bundle bundle) {
        super.restoreState(bundle);

        // codeList is fixed whether or not a bundle exists; Bundle.getInt returns 0 when "what" is
        // missing.
        codeList = "1999,2040";
        if (bundle != null) {
            requestType = bundle.getInt("what");
        }
    }

    @Override
    public void update(Observable publisher, Object data) {
        if (data instanceof JSONObject) {
            JSONObject response = (JSONObject) data;
            // optInt gives 0 for a missing key, so such responses fail the check below and are
            // dropped.
            int reqType = response.optInt("ReqType");
            int reqId = response.optInt("ReqID");
            if (reqType == 1225 && reqId == requestId) {
                List<StockFundBlock> blocks = FundFlowParser.parseFundBlocks(response);
                List<SimpleStock> stocks = new ArrayList<>(blocks.size());
                String key = titleForRequestId(reqId);
                // An unknown key yields null, and then rows stays empty and only the adapter
                // refresh runs.
                List<BigOrderRanking> ranking = rankingMap.get(key);
                List<BigOrderRanking> rows = new ArrayList<>(blocks.size() + 1);
                StringBuilder log = new StringBuilder();
                if (ranking != null) {
                    // The header row comes first, then one row per parsed block in parse order.
                    BigOrderRanking header = new BigOrderRanking(reqId);
                    rows.add(header);
                    for (int i = 0, size = blocks.size(); i < size; i++) {
                        StockFundBlock block = blocks.get(i);
                        BigOrderRanking item = block.toBigOrderRanking(reqId);
                        rows.add(item);

                        // Stocks are gathered in the same order as the rows for the symbol request
                        // below.
                        SimpleStock stock = new SimpleStock(block.maket, block.code);
                        stocks.add(stock);

                        log.append(block.name);
                        log.append(", ");
                    }
                    PrintUtils.debugLogger.i("ranking", Thread.currentThread().getName() + ", " + log.toString());
                }
                // The rows are built on the calling thread; the list the adapter reads is refilled
                // in the posted refresh, on the main thread.
                post(() -> {
                    // The list is cleared and refilled in place, so rankingMap and the adapter
                    // keep the same list object.
                    if (ranking != null) {
                        ranking.clear();
                        ranking.addAll(rows);
                    }
                    adapter.updateData(groupTitles, rankingMap);
                });

                // 按语言设置向服务器补充请求股票信息
                if (ThemeUtil.isCustomLocaleEnabled(getContext())) {
                    // The symbol request runs on a background executor and carries this fragment
                    // and reqId in its callback.
                    ThreadUtils.executeRequest(() -> new QuotationRepository().requestSymbols(stocks,
                            false, new SymbolListCallback(this, reqId)));
                }
            }

            // Every JSONObject is logged, including responses the filter above dropped.
            PrintUtils.debugLogger.i("ranking", ">>" + data.toString());
        }
    }

    /**
     * A linear search; an id not in requestIds leaves index 0, so the first group's title is
     * returned.
     */
    private String titleForRequestId(int reqId) {
        int size = requestIds.length;
        int index = 0;
        for (int i = 0; i < size; i++) {
            if (requestIds[i] == reqId) {
                index = i;
                break;
            }
        }
        if (index < titleResIds.length) {
            return getResString(titleResIds[index]);
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a StockDataProvider throws ClassCastException on the cast, and it is
        // caught so callback ends up null.
        try {
            StockDataProvider provider = (StockDataProvider) context;
            if (provider != null) {
                callback = provider.getProvider();
            } else {
                callback = null;
            }
        } catch (Exception e) {
            callback = null;
        }
    }

    /**
     * Builds a lookup by Symbol.getKey and matches rows by BigOrderRanking.getKey; the header row
     * is looked up too, and rows with no match stay unchanged.
     */
    final void updateSymbols(List<Symbol> symbols, int reqId) {
        Map<String, Symbol> map = new HashMap<>(symbols.size());
        for (Symbol s : symbols) {
            map.put(s.getKey(), s);
        }

        String key = titleForRequestId(reqId);
        List<BigOrderRanking> ranking = rankingMap.get(key);
        // Copied on the main thread, after the refill that update() posted before asking for the
        // symbols.
        getHandler().post(() -> {
            // A missing or empty group skips the refresh.
            if (ranking != null && ranking.size() > 0) {
                for (BigOrderRanking item : ranking) {
                    Symbol symbol = map.get(item.getKey());
                    if (symbol != null) {
                        item.copySymbolDetail(symbol);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
