/*
 * Shows big-order fund statistics for the stocks of one block in a two-part quote table, with
 * names on the left and figures on the right. loadData and onAction build a JSON block-detail
 * request from blockId, stepType and the sort state, and send it through the WebSocketClient taken
 * from the host's StockDataProvider. Replies reach update as JSONObject arguments. A 1225 packet
 * replaces the rows and starts a quote request through the QuotationRepository made in
 * prepareRequest. A 1224 packet whose ReqID equals blockId merges fund ticks into the rows already
 * shown, and both paths match data to rows by item key.
 */
package com.cyvivio.app.main.market.feature.living;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.AdapterView;

import com.cyvivio.app.base.list.AbsListStockQuoteFragment;
import com.cyvivio.app.main.market.feature.BigOrderFundFlowActivity;
import com.cyvivio.app.main.market.feature.BigOrderUtil;
import com.cyvivio.app.main.market.feature.abnormal.FundFlowParser;
import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.entity.StockFundBlock;
import com.cyvivio.app.main.market.feature.entity.StockFundTick;
import com.cyvivio.app.main.market.feature.data.StockDataProvider;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.QuotationRequests;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.SymbolMark;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.QuotationUtils;
import app.net.WebSocketClient;
import app.util.UiUtil;
import app.util2.NumberUtils;
import app.util2.PrintUtils;
import app.util2.RatioUtils;
import app.util2.ThreadUtils;
import app.util2.ViewUtils;
import app.bus.callback.OnActionListener;
import app.callback.SimpleListener;
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteRowAdapter;
import com.cyvivio.app.widget.quote.QuoteRowTableView;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

import dz.astock.shiji.R;

public class BigOrderStatisticsFragment extends AbsListStockQuoteFragment<BigOrderStatistics> implements OnActionListener, Observer {
    /**
     * Block whose stocks are listed; it is sent as the request key and compared with the ReqID of
     * 1224 replies, so it must match the block of the rows on screen.
     */
    private int blockId;
    /**
     * Step value passed into every request and on to the fund-flow screen; onAction and
     * restoreState replace it.
     */
    private int stepType = 1;
    /**
     * Stays null when the host context is not a StockDataProvider, because the failed cast is
     * caught; requestData then sends nothing.
     */
    private WebSocketClient orderRequester;
    /**
     * Created in prepareRequest; refreshQuotes depends on it being set before any 1225 reply
     * arrives.
     */
    private QuotationRepository quoteLoader;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            orderRequester = ((StockDataProvider) context).getProvider();
        } catch (Exception e) {
            orderRequester = null;
        }
    }

    @Override
    protected int getTitleTextColor() {
        return UiUtil.getThemeAttrColor(getContext(), R.attr.big_order_title_text);
    }

    @Override
    protected int getTitleBgColor() {
        return UiUtil.getThemeAttrColor(getContext(), R.attr.big_order_title_bg);
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    @Override
    protected List<SymbolMark> removeDuplicates(List<BigOrderStatistics> data) {
        return null;
    }

    @Override
    protected int createSortClickListener() {
        // Returns the string-array resource id of the column titles.
        return R.array.big_order_titles;
    }

    @Override
    protected void loadData(int start, int size) {
        PrintUtils.debugLogger.i("BigOrder", "大单统计请求商品与数量>>request:" + start + ", " + size);
        requestData(start, size);
    }

    @Override
    public void onAction(int actionResult, String actionTag) {
        PrintUtils.debugLogger.i("BigOrder", "大单统计切换板块>>nextStep:" + actionResult + ", " + actionTag);
        // The tag carries the block id as text. For example, tag "5" while blockId is 3 switches
        // blocks and restarts paging from 0, whereas the same block only reloads the first 20 rows
        // with the new stepType.
        int nextBlockId = NumberUtils.parseInt(actionTag);
        // stepType is stored before either branch, so the request that follows already carries it.
        stepType = actionResult;
        if (nextBlockId != blockId) {
            blockId = nextBlockId;
            loadPageFrom(0);
        } else {
            loadData(0, 20);
        }
    }

    private void requestData(int start, int size) {
        // Without a requester nothing is sent and the list keeps its current rows.
        if (orderRequester != null) {
            String key = String.valueOf(blockId);
            // The header's sort type is converted by MarketUtils, while queryField.getDesc() is
            // passed unchanged.
            int sortType = MarketUtils.convertSortType(queryField.getSortType());
            String json = QuotationRequests.buildBlockDetailString(key, sortType, queryField.getDesc(), start, size, stepType);
            PrintUtils.debugLogger.i("BigOrder", "大单统计请求>>" + json);
            // No reply is returned here; incoming packets are handled in update.
            orderRequester.ensureConnected(json);
        }
    }

    @Override
    protected void bindSortItem(QuoteSortHeader header, int column, int position) {
        super.bindSortItem(header, column, position);
    }

    @Override
    public void onSymbols(List<Symbol> symbols) {
    }

    @Override
    protected MultiColumnAdapter<BigOrderStatistics> createRightAdapter() {
        return new QuoteRowAdapter<BigOrderStatistics>(getContext(), this) {
            @Override
            public QuoteRowTableView.QuoteCellStyle getCellStyle(BigOrderStatistics item, int position) {
                // The column is found from the title at this cell position, so the cell content
                // follows title order and not the raw position.
                int startIndex = columnIndexOf(getTitle(position));
                int dec = item.getDec();
                int titleAttr = BigOrderStatisticsFragment.this.getItemTitleAttr();
                // Zero means no attribute was given, so the generic list title colour is used
                // instead.
                if (titleAttr == 0) {
                    titleAttr = R.attr.quote_list_item_title;
                }
                QuoteRowTableView.QuoteCellStyle cellStyle = new QuoteRowTableView.QuoteCellStyle();
                cellStyle.color = ViewUtils.getThemeColor(context, titleAttr);

                switch (startIndex) {
                    case 0:
                        // Price is formatted with the item's own decimal count, and it is the only
                        // column coloured by trend, using the item's change.
                        cellStyle.text = RatioUtils.formatDefault(item.price, dec);
                        cellStyle.color = UiUtil.getTrendColor(context, item.getChange(context));
                        break;
                    case 1:
                        // Amount and volume columns pass the raw value with 10000 to
                        // BigOrderUtil.getSafeRatio and show the result with two decimals.
                        cellStyle.text = RatioUtils.formatDefault(BigOrderUtil.getSafeRatio(item.superAmount, 10000L), 2);
                        break;
                    case 2:
                        cellStyle.text = RatioUtils.formatDefault(BigOrderUtil.getSafeRatio(item.superVolume, 10000L), 2);
                        break;
                    case 3:
                        cellStyle.text = RatioUtils.formatDefault(BigOrderUtil.getSafeRatio(item.bigAmount, 10000L), 2);
                        break;
                    case 4:
                        cellStyle.text = RatioUtils.formatDefault(BigOrderUtil.getSafeRatio(item.middleAmount, 10000L), 2);
                        break;
                    case 5:
                        cellStyle.text = RatioUtils.formatDefault(BigOrderUtil.getSafeRatio(item.smallAmount, 10000L), 2);
                        break;
                    case 6:
                        cellStyle.text = RatioUtils.formatDefault(BigOrderUtil.getSafeRatio(item.buyTotalAmount, 10000L), 2);
                        break;
                    case 7:
                        cellStyle.text = RatioUtils.formatDefault(BigOrderUtil.getSafeRatio(item.sellTotalAmount, 10000L), 2);
                        break;
                    case 8:
                        // Ratio columns are multiplied by 100 for display, so 0.0123 becomes 1.23;
                        // indexes outside 0 to 9 keep only the default colour.
                        cellStyle.text = RatioUtils.formatDefault(item.superHsl * 100.0, 2);
                        break;
                    case 9:
                        cellStyle.text = RatioUtils.formatDefault(item.bigHsl * 100.0, 2);
                        break;
                }
                return cellStyle;
            }
        };
    }

    @Override
    protected int getItemTitleAttr() {
        return R.attr.big_order_title_value;
    }

    @Override
    protected SingleColumnAdapter<BigOrderStatistics> createLeftAdapter() {
        return new QuoteLeftColumnAdapter<BigOrderStatistics>(getContext(), this) {
            @Override
            protected boolean bindContent(SingleColumnAdapter.SingleRowHolder holder, BigOrderStatistics rowItem) {
                String name = QuotationUtils.pickName(context, rowItem.name, rowItem.twName, rowItem.enName);
                // A 10 dp left padding is set before binding, so the name and code are inset from
                // the row edge.
                getContentFactory().setContentPadding(holder.view, UiUtil.dpToPx(10), 0, 0, 0);
                return getContentFactory().bindContent(holder.view, name, rowItem.code, null);
            }
        };
    }

    @Override
    protected void prepareRequest() {
        // Each call replaces the repository that refreshQuotes uses.
        quoteLoader = new QuotationRepository();
    }

    @Override
    protected void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        // Missing keys read as 0 through Bundle.getInt, so a bundle without "what" sets stepType
        // to 0 rather than its initial 1.
        if (bundle != null) {
            stepType = bundle.getInt("what");
            blockId = bundle.getInt("type");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The whole current row list is cached before the fund-flow screen starts; only the
        // clicked position and stepType are passed to that screen directly.
        BigOrderUtil.statisticsCache.set(getRightAdapter().getItems());
        BigOrderFundFlowActivity.start(getContext(), position, stepType);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications that are not JSON are ignored.
        if (arg instanceof JSONObject) {
            JSONObject json = ((JSONObject) arg);
            int reqType = json.optInt("ReqType");
            int reqId = json.optInt("ReqID");
            PrintUtils.debugLogger.i("BigOrder", Thread.currentThread().getName() + "，大单统计回包" + reqType + ">>" + json.toString());

            // A 1224 packet for another block is dropped, so ticks for a previous block cannot
            // overwrite the current rows.
            if (reqType == 1224 && reqId == blockId) {
                Map<String, StockFundTick> fundMap = FundFlowParser.parseFundTickMap(json);
                // Fund ticks are matched to rows by key; a row with no entry is given whatever
                // fundMap returns for that key.
                for (BigOrderStatistics item : getRightAdapter().getItems()) {
                    item.copy(fundMap.get(item.getKey()));
                }
                getRightAdapter().notifyDataSetChanged();
            } else if (reqType == 1225) {
                List<StockFundBlock> packet = FundFlowParser.parseFundBlocks(json);
                // Rows and quote requests are built in the same pass, one SimpleStock per block
                // entry from its market and code.
                List<BigOrderStatistics> statisticsItems = new ArrayList<>(packet.size());
                List<SimpleStock> quoteItems = new ArrayList<>(packet.size());
                for (StockFundBlock fundBlock : packet) {
                    statisticsItems.add(fundBlock.toBigOrderStatistics());
                    quoteItems.add(new SimpleStock(fundBlock.maket, fundBlock.code));
                }
                // An empty packet is reported as the failure "empty", and no quote request is
                // made.
                if (packet.isEmpty()) {
                    onFailure("empty");
                } else {
                    onList(statisticsItems, 0, "");
                    // Rows are shown at once with their fund data, while the quote request runs
                    // through ThreadUtils; prices are merged in when it answers.
                    ThreadUtils.executeRequest(() -> refreshQuotes(quoteItems));
                }
            }
        }
    }

    private void refreshQuotes(List<SimpleStock> quoteItems) {
        quoteLoader.requestSymbols(quoteItems, true, new SimpleListener<Symbol>() {
            @Override
            public void onList(List<Symbol> list, int total, String tag) {
                // Quotes are indexed by key, so each row finds its own symbol with one lookup
                // instead of scanning the list.
                Map<String, Symbol> quoteMap = new ArrayMap<>(list.size());
                for (Symbol q : list) {
                    quoteMap.put(q.getKey(), q);
                }
                for (BigOrderStatistics item : getRightAdapter().getItems()) {
                    item.copy(quoteMap.get(item.getKey()));
                }
                // Both adapters are notified through the fragment's handler after the rows are
                // updated, so the left names and right figures refresh together.
                getHandler().post(() -> {
                    getRightAdapter().notifyDataSetChanged();
                    getLeftAdapter().notifyDataSetChanged();
                });
            }
        });

    }
}
