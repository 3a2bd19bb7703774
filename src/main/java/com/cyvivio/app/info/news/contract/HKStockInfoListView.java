package com.cyvivio.app.info.news.contract;

import com.cyvivio.app.main.info.bean.HKStockInfoListBean;

/**
 * Screen or page that lists Hong Kong stock news. The presenter reports through showItem and
 * showError. The list screen takes them as onHKStockList / onListError and the stock-detail page
 * as onNewsLoaded / onLoadFailed; each overrides the pair it uses, the other pair does nothing.
 */
public interface HKStockInfoListView {

    void setPresenter(HKStockInfoListPresenter presenter);

    default void onHKStockList(HKStockInfoListBean listBean) {
    }

    default void onListError(String message) {
    }

    default void onNewsLoaded(HKStockInfoListBean listBean) {
    }

    default void onLoadFailed(String message) {
    }

    default void showItem(HKStockInfoListBean listBean) {
        onHKStockList(listBean);
        onNewsLoaded(listBean);
    }

    default void showError(String message) {
        onListError(message);
        onLoadFailed(message);
    }
}
