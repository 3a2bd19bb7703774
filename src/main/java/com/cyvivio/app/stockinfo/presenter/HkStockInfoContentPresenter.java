/*
 * Loads one HK stock news item by id and hands the first element of the result list to the view.
 */
package com.cyvivio.app.stockinfo.presenter;

import app.callback.SimpleListener;

import com.cyvivio.app.info.network.InfoNetworkApi;
import com.cyvivio.app.info.news.contract.HKStockInfoContentPresenter;
import com.cyvivio.app.info.news.contract.HKStockInfoContentView;
import com.cyvivio.app.main.info.bean.HKStockInfoContentBean;

import java.util.List;

public class HkStockInfoContentPresenter implements HKStockInfoContentPresenter{

    private final HKStockInfoContentView view;

    public HkStockInfoContentPresenter(HKStockInfoContentView view){
        this.view = view;
    }

    @Override
    public void loadContent(int id) {
        // Only the list callback is overridden, so this presenter passes nothing but results to
        // the view. All other outcomes are left to SimpleListener's own handling.
        new InfoNetworkApi().getHKStockNewsDetail(id, new SimpleListener<HKStockInfoContentBean>() {
            @Override
            public void onList(List<HKStockInfoContentBean> list, int code, String msg) {
                if (view != null){
                    view.showContent(list.get(0));
                }
            }
        });
    }


}
