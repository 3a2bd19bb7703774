/*
 * Presenter that runs keyword searches through a QuotationRepository and adds or removes stocks in
 * one optional group, reporting back to a SearchView. Search requests run through
 * ThreadUtils.executeRequest, and their results become SearchBean rows, skipping codes that
 * OptionalStockUtil marks as tradable and flagging rows already in the group. Add and remove
 * report success or failure by the position the caller passed in, so the view can update that row.
 */
package com.cyvivio.app.search.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.callback.ListResultListener;
import app.callback.SimpleListener;
import app.util.AccountManager;
import app.util.OptionalStockUtil;
import app.util.SearchHistory;
import app.util2.ThreadUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.QuotationRepository;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.optional.entity.NewOptionalBean;
import com.cyvivio.app.main.search.bean.SearchBean;
import com.cyvivio.app.optional.NoOpOptionalListener;
import com.cyvivio.app.optional.OptionalManager;
import com.cyvivio.app.search.contract.SearchPresenter;
import com.cyvivio.app.search.contract.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SearchPresenterImpl implements SearchPresenter {
    private final SearchView view;
    private final int groupId;
    private final QuotationRepository stockSearcher;

    public SearchPresenterImpl(int groupId, SearchView view) {
        this.view = view;
        this.groupId = groupId;
        stockSearcher = new QuotationRepository();
    }

    /**
     * @param bean 股票信息
     * @param position 座标
     */
    @Override
    public void addToOptional(BaseStock bean, int position) {

        if (view== null) return;

        // A groupId of zero or below goes through the shared group cache, which takes the view's
        // Context; positive ids go through a new OptionalManager built with the session code.
        if((groupId <=0)){

                OptionalManager.Companion.getGroupCache().addStockWithDialog(view.getContext(), bean.marketId, bean.code, groupId, (retCode, msg) -> {
                    // Return code 0 reports success; -3 reports neither success nor failure, and
                    // every other code reports onAddFailed.
                    if (retCode == 0) {
                        view.onAdded(position);
                    } else if(retCode!=-3){
                        view.onAddFailed(position);
                    }
                });

        }else{
            String seesionCode = AccountManager.getSessionCode(view.getContext());
            new OptionalManager(seesionCode, new NoOpOptionalListener(){
                @Override
                public void onStocksAdded(@NotNull List<NewOptionalBean> list, int retCode, @Nullable String error) {
                    // Any non-zero code, including -3, is reported as a failure on this path.
                    if(retCode==0){
                        view.onAdded(position);
                    }else{
                        view.onAddFailed(position);
                    }
                }
            }).addStockByCode(groupId,bean.marketId,bean.code);
        }

    }


    @Override
    public void searchStocks(int[] marketIds, String keyword) {
        if(stockSearcher==null)
            return;
        // An empty or null keyword clears the results without starting a request.
        if (TextUtils.isEmpty(keyword)) {
            if(view!=null)
            view.showEmptyResult();
            return;
        }

        // Errors and failures both end in the empty-result view; only onList delivers rows, after
        // filtering in toSearchBeans.
        ListResultListener listener = new SimpleListener<Symbol>() {
            @Override
            public void onError(int retCode, String error) {
                if(view!=null)
                view.showEmptyResult();
            }

            @Override
            public void onList(List<Symbol> list, int retCode, String error) {
                if(view!=null){
                    List<SearchBean> results = toSearchBeans(list);
                    view.showResults(results);
                }
            }

            @Override
            public void onFailure(String message) {
                if(view!=null)
                    view.showEmptyResult();
            }
        };
        ThreadUtils.executeRequest(()->{
            // All-digit keywords, e.g. "600519", go to loadSymbolsForIds; anything with another
            // character, e.g. "60a", goes to loadSymbolsByIds.
            if(isNumeric(keyword))
            stockSearcher.loadSymbolsForIds(marketIds, keyword, listener);
            else
            stockSearcher.loadSymbolsByIds(marketIds, keyword, listener);
        });

    }

    /**
     * Returns false at the first character Character.isDigit rejects; an empty string would return
     * true, but searchStocks only calls this after ruling empty keywords out.
     */
    private boolean isNumeric(String str) {
        for (int i = 0; i < str.length(); i++)
        {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public void removeFromOptional(final BaseStock stock, final int position) {
        // Unlike adding, removal always builds an OptionalManager with the session code, whatever
        // the groupId, and maps code 0 to onRemoved and anything else to onRemoveFailed.
        if(view!=null){
            String seesionCode = AccountManager.getSessionCode(view.getContext());
            OptionalManager optionalManager = new OptionalManager(seesionCode,new NoOpOptionalListener(){
                @Override
                public void onStocksDeleted(int lastVersion, @NotNull List<? extends SimpleStock> stockList, int retCode, @Nullable String message) {
                    if(retCode==0){
                        view.onRemoved(position);
                    }else{
                        view.onRemoveFailed(position);
                    }
                }
            });
            optionalManager.removeStock(groupId, stock.getSimpleStock());
        }

    }

    /**
     * Example: three symbols where OptionalStockUtil marks one as tradable yield two beans, each
     * with isAddOptional true only if the group cache lists that market and code under groupId.
     */
    private List<SearchBean> toSearchBeans(List<Symbol> list) {
        List<SearchBean> results = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Symbol item = list.get(i);
            int marketId = item.market;
            if (OptionalStockUtil.isTradableCode(marketId, item.code)) continue;
            SearchBean searchBean=new SearchBean();
            searchBean.copy(item);
            searchBean.isAddOptional = OptionalManager.Companion.getGroupCache().isGroupStock(groupId, marketId, item.code);
            results.add(searchBean);
        }
        return results;
    }

    @Override
    public List<SearchBean> getAllStocks(int[] recentMarketIds) {
        // Builds rows from the stored search history instead of the network, applying the same
        // tradable-code filter and group membership flag as toSearchBeans, with fields copied one
        // by one.
        Context context = view.getContext();
        List<SearchBean> results = new ArrayList<>();
        List<BaseStock> recentSearch = SearchHistory.getHistory(context);
        for (int i = 0; i < recentSearch.size(); i++) {
            BaseStock symbol = recentSearch.get(i);
            if (OptionalStockUtil.isTradableCode(symbol.marketId, symbol.code)) continue;
            SearchBean bean = new SearchBean();
            bean.market = symbol.marketId;
            bean.code = symbol.code;
            bean.tradeCode = symbol.tradeCode;
            bean.name = symbol.name;
            bean.twName = symbol.twName;
            bean.enName = symbol.enName;
            bean.dec = symbol.dec;
            bean.tradeTimeId = symbol.tradeTimeId;
            bean.isAddOptional = OptionalManager.Companion.getGroupCache().isGroupStock(groupId, symbol.marketId, symbol.code);
            results.add(bean);
        }
        return results;
    }
}
