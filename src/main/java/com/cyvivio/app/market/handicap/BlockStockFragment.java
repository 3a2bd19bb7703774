/*
 * Shows a block's constituent stocks with their fund data in a two-part quote list: a name and
 * code column on the left and StockFundCell columns on the right. Loading runs in two stages
 * through one ConstituentStockPresenter. requestBlockStocks asks for the block's quotes, the
 * symbol listener turns each returned Symbol into a SimpleStock and calls loadFundDetails, and the
 * fund callback adds the resulting StockFund rows with appendData. A sort change resets period and
 * adjustType and reruns the same request. Scroll events are passed on to a parent fragment or
 * activity that implements NewNestedScrollView.OnScrollBottomListener.
 */
package com.cyvivio.app.market.handicap;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import app.callback.ListResultListener;
import app.util2.NumberUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.feature.aistrategy.StockFundCell;
import com.cyvivio.app.main.market.feature.entity.StockFund;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.NewNestedScrollView;
import com.cyvivio.app.base.list.AbsTitledQuoteFragment;
import com.cyvivio.app.market.monitor.ConstituentStockPresenter;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.app.widget.quote.MultiColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteLeftColumnAdapter;
import com.cyvivio.app.widget.quote.QuoteSortHeader;
import com.cyvivio.app.widget.quote.SingleColumnAdapter;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.List;

public class BlockStockFragment extends AbsTitledQuoteFragment<StockFund>{

    /**
     * The block whose constituents are listed, set by the constructor or restored from the
     * "object" bundle entry; requestBlockStocks dereferences it without a check, so it must be set
     * before the first load.
     */
    BaseStock baseStock;
    ConstituentStockPresenter dataLoader;
    private NewNestedScrollView.OnScrollBottomListener syncScrollCallback;
    /**
     * Second argument of loadQuotes; it keeps this starting value until onSortChanged replaces it
     * with MarketUtils.getPeriodByColumn for the chosen column.
     */
    protected int period = 54;
    /**
     * Set to 1 when the sort type is "D" and to 0 otherwise, then passed as the fifth argument of
     * loadQuotes.
     */
    protected int adjustType = 0;

    public BlockStockFragment() {
    }

    public BlockStockFragment(BaseStock baseStock) {
        this.baseStock = baseStock;
    }

    /** A fragment the system rebuilt has no stock of its own; the pager's "object" argument gives it back. */
    @Override
    protected void restoreState(Bundle bundle) {
        super.restoreState(bundle);
        if (baseStock == null && bundle != null) {
            baseStock = bundle.getParcelable("object");
        }
    }

    @Override
    protected void onInitData() {
        // First stage: each Symbol becomes a SimpleStock(market, code) in the same order, and both
        // lists go to loadFundDetails, whose results arrive at the fund callback set below; an
        // empty result sends two empty lists.
        setDataLoader(new ConstituentStockPresenter(new ListResultListener<Symbol>() {
            @Override
            public void onList(List<Symbol> result, int index, String time) {

                List<SimpleStock> stockList = new ArrayList<>();
                for (Symbol symbol : result){
                    SimpleStock stock = new SimpleStock(symbol.market,symbol.code);
                    stockList.add(stock);
                }

                dataLoader.loadFundDetails(stockList,result);
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFailure(String msg) {

            }
        }));

        // The fund callback must be in place before the first request, which hideLoadMoreHint
        // fires at the end of this method.
        dataLoader.setFundCallback(new ListResultListener<StockFund>() {
            @Override
            public void onList(List<StockFund> result, int index, String time) {
                appendData(result, false);
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onFailure(String msg) {

            }
        });
        // Both initTitles and setupHeader return false here, so load-more is switched off and
        // attachContentView runs unless a subclass overrides them.
        setCanLoadMore(initTitles());
        if (!setupHeader()) {
            attachContentView();
        }
        // The scroll sync target is getParentFragment(), or getActivity() when getParentFragment() is null. If the cast fails, the
        // callback stays null and scroll events are not forwarded.
        try {
            if (getParentFragment() == null)
                syncScrollCallback = (NewNestedScrollView.OnScrollBottomListener) getActivity();
            else
                syncScrollCallback = (NewNestedScrollView.OnScrollBottomListener) getParentFragment();
        } catch (Exception e) {
            syncScrollCallback = null;
        }finally {
            // The finally block runs whether or not the cast worked, so the focus requests and the
            // first data load through hideLoadMoreHint happen in both cases.
            ViewUtils.requestFocusCompat(getLeftListView());
            ViewUtils.requestFocusCompat(getRightListView());
            hideLoadMoreHint();
        }
        getLeftListView().setPadding(ViewUtils.dpToPx(activity, 10.0F), 0, 0, 0);
    }

    @Override
    public void onRefresh(RefreshAndLoadView view) {

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected int getSortColumn(String type, int column) {
        return super.getSortColumn(type, column);
    }

    public void setDataLoader(ConstituentStockPresenter prt){
        this.dataLoader = prt;
    }

    /**
     * Despite the name, this returns the string-array resource that holds the column titles.
     */
    @Override
    protected int createSortClickListener() {
        return R.array.block_hot_stocks_titles;
    }

    protected boolean initTitles(){
        return false;
    }

    protected boolean setupHeader(){
        return false;
    }

    @Override
    protected boolean canLoadMore(){
        return false;
    }

    @Override
    protected boolean isSortable() {
        return false;
    }

    /**
     * Only calls requestBlockStocks. It is used by onInitData and onSortChanged to (re)load data.
     */
    public final void hideLoadMoreHint(){
        requestBlockStocks();
    }

    @Override
    protected SingleColumnAdapter<StockFund> createLeftAdapter() {
        return new QuoteLeftColumnAdapter<StockFund>(getContext(), this) {
            @Override
            protected boolean bindContent(SingleColumnAdapter.SingleRowHolder viewHolder, StockFund data) {
                TextView tvName = viewHolder.view.findViewById(R.id.title_id);
                TextView tvCode = viewHolder.view.findViewById(R.id.code_id);
                ImageView ivMark = viewHolder.view.findViewById(R.id.mark_id);
                ivMark.setVisibility(View.GONE);
                tvName.setText(data.name);
                tvCode.setText(data.code);
                return true;
            }
        };
    }

    /**
     * The market is blockId, or tradeCode parsed as an int when blockId is 0; for example blockId
     * 0 and tradeCode "12" give market 12. The block goes out as a one-element list together with
     * the current period and adjustType.
     */
    public void requestBlockStocks(){
        int market = baseStock.blockId;
        if(market == 0){
            market = NumberUtils.parseInt(baseStock.tradeCode);
        }
        SimpleStock stock = new SimpleStock(market, baseStock.code, 3);
        List<SimpleStock> stocks = new ArrayList<>(1);
        stocks.add(stock);
        dataLoader.loadQuotes(stocks, period, 0, 10, adjustType, 1);
    }

    @Override
    protected MultiColumnAdapter<StockFund> createRightAdapter() {
        return new StockFundCell(activity,this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row of the right adapter becomes a BaseStock in list order, so the clicked
        // position indexes the same stock in the list handed to the detail screen.
        List<BaseStock> stocks = new ArrayList<>();
        for (StockFund bean : getRightAdapter().getItems()) {
            BaseStock stock = new BaseStock(bean.marketId, bean.code);
            stocks.add(stock);
        }
        StockDetailActivity.startActivityWithStocks(activity, new Bundle(),
                stocks, position, "");
    }

    /**
     * Each scroll hook runs the superclass handling first, then forwards the same event when a
     * sync target was found in onInitData.
     */
    @Override
    public void onScrollBottomReached(View view, int l, int t, int oldl, int oldt) {
        super.onScrollBottomReached(view, l, t, oldl, oldt);

        if (syncScrollCallback != null) {
            syncScrollCallback.onScrollBottomReached(view, l, t, oldl, oldt);
        }
    }

    @Override
    protected void onRowsScrolled(View view, int position) {
        super.onRowsScrolled(view, position);

        if (syncScrollCallback != null) {
            syncScrollCallback.onScrollPosition(view, position);
        }
    }

    @Override
    public void onSortChanged(QuoteSortHeader view, String type, int colIndex) {
        adjustType = 0;
        if ("D".equals(type)) {
            adjustType = 1;
        }

        // A column index of -1 is mapped to column 0; for example type "D" with colIndex -1 sets
        // adjustType 1 and period getPeriodByColumn(0) before the reload.
        int markCol = colIndex == -1 ? 0 : colIndex;

        period = MarketUtils.getPeriodByColumn(markCol);

        hideLoadMoreHint();
    }

    @Override
    public void onScrollSettled(int l, int t, int oldl, int oldt) {
        // Settled scrolls reach the sync target as onScrollChanged with the same four offsets.
        super.onScrollSettled(l, t, oldl, oldt);

        if (syncScrollCallback != null) {
            syncScrollCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
