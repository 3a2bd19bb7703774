package com.cyvivio.app.info.news.contract;

import com.cyvivio.app.main.info.bean.AStockInfoListBean;

/**
 * Screen that lists A-share news. The presenter reports through showItem (null when nothing came
 * back), which reaches onAStockList.
 */
public interface AStockInfoListView {

    void setPresenter(AStockInfoListPresenter presenter);

    void onAStockList(AStockInfoListBean listBean);

    default void showItem(AStockInfoListBean listBean) {
        onAStockList(listBean);
    }
}
