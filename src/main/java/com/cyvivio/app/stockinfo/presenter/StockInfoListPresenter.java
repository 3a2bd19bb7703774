/*
 * Fetches the first page of news for a stock, with the page sized by pageSize, and passes the
 * first result item to the view. Errors and failures both call showItem with null, so the view has
 * to accept null as meaning no data.
 */
package com.cyvivio.app.stockinfo.presenter;

import com.cyvivio.app.info.network.InfoNetworkApi;
import com.cyvivio.app.info.news.contract.AStockInfoListPresenter;
import com.cyvivio.app.info.news.contract.AStockInfoListView;
import com.cyvivio.app.main.info.bean.AStockInfoListBean;

import java.util.List;

import app.callback.ListResultListener;

public class StockInfoListPresenter implements AStockInfoListPresenter{

    /**
     * Page size sent with each request; it defaults to 10.
     */
    private int pageSize = 10;

    private final AStockInfoListView view;

    public StockInfoListPresenter(AStockInfoListView view){
        this.view = view;
    }

    @Override
    public void loadList(String market,String id) {
        // The page number is always 1, so later pages are never requested here.
        new InfoNetworkApi().getAStockList(market, id, 1, pageSize, new ListResultListener<AStockInfoListBean>() {
            @Override
            public void onError(int code, String msg) {
                if (view != null){
                    view.showItem(null);
                }
            }

            @Override
            public void onList(List<AStockInfoListBean> list, int code, String msg) {
                if (view != null){
                    view.showItem(list.get(0));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (view != null){
                    view.showItem(null);
                }
            }
        });
    }

    /**
     * Affects only later loadList calls.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
