/*
 * Fetches one stock news article by market, id and type and passes the outcome to the view. The
 * view gets the first element on success, showError on an error response and showFailure on a
 * failed request.
 */
package com.cyvivio.app.stockinfo.presenter;

import com.cyvivio.app.info.network.InfoNetworkApi;
import com.cyvivio.app.info.news.contract.AStockInfoContentPresenter;
import com.cyvivio.app.info.news.contract.AStockInfoContentView;
import com.cyvivio.app.main.info.bean.AStockInfoContentBean;

import java.util.List;

import app.callback.ListResultListener;

public class StockInfoContentPresenter implements AStockInfoContentPresenter{

    private final AStockInfoContentView view;

    public StockInfoContentPresenter(AStockInfoContentView view){
        this.view = view;
    }

    @Override
    public void loadContent(String market,final String id,final String type) {
        // Error and failure reach the view through two different methods, so the view has to
        // handle both.
        new InfoNetworkApi().getAStockContent(market, id, type, new ListResultListener<AStockInfoContentBean>() {
            @Override
            public void onError(int code, String msg) {
                if (view != null){
                    view.showError(msg);
                }
            }

            @Override
            public void onList(List<AStockInfoContentBean> list, int code, String msg) {
                // Only the first element of the result list is shown.
                if (view != null){
                    view.showContent(list.get(0));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (view != null){
                    view.showFailure(msg);
                }
            }
        });
    }
}
