/*
 * Requests a page of HK stock news for a market type. The view receives the first item of the
 * result, or the message on an error or failure. getMarketType turns a market id into the numeric
 * market type.
 */
package com.cyvivio.app.stockinfo.presenter;

import app.callback.ListResultListener;

import com.cyvivio.app.info.network.InfoNetworkApi;
import com.cyvivio.app.info.news.contract.HKStockInfoListPresenter;
import com.cyvivio.app.info.news.contract.HKStockInfoListView;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;
import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.util.List;

public class HkStockInfoListPresenter implements HKStockInfoListPresenter{

    private HKStockInfoListView view;

    public HkStockInfoListPresenter(HKStockInfoListView view){
        this.view = view;
    }

    /**
     * Maps the market code from MarketUtils: HK gives 2, SH or SZ gives 1, US gives 3 and anything
     * else 0. For example, an id whose code is "SZ" returns 1.
     */
    public static int getMarketType(int marketId){
        String marketText = MarketUtils.getMarketCode(marketId);
        if ("HK".equals(marketText)) {
            return 2;
        } else if ("SH".equals(marketText) || "SZ".equals(marketText)) {
            return 1;
        } else if ("US".equals(marketText)) {
            return 3;
        }
        return 0;
    }

    @Override
    public void loadList(String marketType,int newsType, int page, String filterId,int lastNewsId,int LastPubDt) {
        // All filter and paging values go into the request unchanged. onError and onFailure both
        // end in showError with the message, so the view cannot tell the two apart.
        new InfoNetworkApi().getHKStockNews(marketType, newsType, page, filterId, lastNewsId, LastPubDt, new ListResultListener<HKStockInfoListBean>() {
            @Override
            public void onError(int code, String msg) {
                if (view != null){
                    view.showError(msg);
                }
            }

            @Override
            public void onList(List<HKStockInfoListBean> list, int code, String msg) {
                if (view != null){
                    view.showItem(list.get(0));
                }

            }

            @Override
            public void onFailure(String msg) {
                if (view != null){
                    view.showError(msg);
                }
            }
        });
    }
}
