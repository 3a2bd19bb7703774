/*
 * Shows up to ten related instruments for a futures contract, reusing the parent's list, push and
 * sort machinery. setRelatedStocks stores a copy of the supplied stocks and refreshes if the page
 * is showing. loadStockList asks stockLoader for quotes on exactly those stocks. onList sorts the
 * returned symbols locally by the parent's sortType and sortDesc, trims them to getMaxCount(), and
 * hands them to the parent for display and push subscription.
 */
package com.cyvivio.app.market.handicap;

import android.content.Context;
import android.os.Bundle;

import app.util2.PrintUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.SymbolListActivity;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *  期货相关商品
 */
public class FutureRelatedStocksFragment extends IndexStocksFragment {


    /**
     * Private copy of the related stocks; it stays null until setRelatedStocks receives a
     * non-empty list.
     */
    private List<SimpleStock> selectedStocks;

    protected int getMaxCount(){
        return 10;
    }

    protected boolean isLimitCount(){
        return true;
    }

    @Override
    public void onList(List<Symbol> list, int codes, String msg) {
        // The list is sorted here on the client because loadSymbols takes no sort arguments. Type
        // 1 uses change percent, type 3 uses price and falls back to the real last close when
        // price is NaN, and type 2 uses change. Any other type, including the parent's default of
        // 54, makes every pair equal, so the stable Collections.sort keeps the server's order.
        Collections.sort(list, new Comparator<Symbol>() {
            @Override
            public int compare(Symbol s1, Symbol s2) {
                double v1,v2;
                if(FutureRelatedStocksFragment.this.sortType == 1){// 涨跌幅
                    v1 = s1.getChangePct(getContext());
                    v2 = s2.getChangePct(getContext());
                }else if(FutureRelatedStocksFragment.this.sortType == 3){// 现价
                    v1 = Double.isNaN(s1.price)?s1.getRealLastClose(getContext()):s1.price;
                    v2 = Double.isNaN(s2.price)?s2.getRealLastClose(getContext()):s2.price;
                }else if(FutureRelatedStocksFragment.this.sortType == 2){// 涨跌
                    v1 = s1.getChange(getContext());
                    v2 = s2.getChange(getContext());
                }else{
                    v1 = v2 = 0d;
                }
                // A NaN key counts as 0, so a symbol with no quote sorts among the zero values and
                // does not break the comparison.
                if(Double.isNaN(v1)){
                    v1 = 0d;
                }
                if(Double.isNaN(v2)){
                    v2 = 0d;
                }
                // For descending order the arguments are swapped: with v1 = 2.5 and v2 = -1.0,
                // Double.compare(-1.0, 2.5) is negative, so s1 is placed first.
                if(FutureRelatedStocksFragment.this.sortDesc == 1){// 倒序排列
                    return Double.compare(v2,v1);
                }else{
                    return Double.compare(v1,v2);
                }
            }
        });
        int maxCount = getMaxCount();
        // Trimming happens after sorting, so the ten kept are the top ten by the chosen key; for
        // example, 25 symbols become subList(0, 10), a view of the sorted list.
        if(isLimitCount() && maxCount > 0 && list.size() > maxCount){
            list = list.subList(0,maxCount);
        }
        super.onList(list,codes,msg);
    }

    @Override
    protected void openRelatedStocks() {
        Context context = getContext();
        String title = ViewUtils.getString(context,R.string.future_relative_stocks);
        SymbolListActivity.launchForStocks(context,selectedStocks,stock.getCurrentName(context)+title);
    }

    @Override
    protected void loadStockList(){
        // With no related stocks there is nothing to request, so the empty state is shown through
        // onFailure on the handler.
        if(selectedStocks != null && selectedStocks.size() > 0){
            stockLoader.loadSymbols(selectedStocks,true);
        }else{
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    onFailure("无此相关期货商品列表");
                }
            });
        }
    }

    @Override
    protected void restoreState(Bundle args) {
        super.restoreState(args);
        PrintUtils.debugLogger.d("期货关联商品："+stock.marketId+"/"+stock.code+"/"+((BaseStock)stock).name);
    }

    public void setRelatedStocks(List<SimpleStock> selectedStocks) {
        // A null or empty argument is ignored and any earlier list is kept. A refresh runs only
        // when extraFlag is set or the page is visible; otherwise the next onShown loads the data.
        if(selectedStocks != null && selectedStocks.size() > 0){
            this.selectedStocks = new ArrayList<>(selectedStocks.size());
            this.selectedStocks.addAll(selectedStocks);
            if(extraFlag || isVisibleToUser) {
                refreshData();
            }
        }
    }
}
