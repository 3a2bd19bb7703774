package com.cyvivio.app.info.news.contract;

import com.cyvivio.app.main.info.bean.AStockInfoContentBean;

/**
 * Screen that shows one A-share news item. The presenter reports through showContent, showError
 * and showFailure, which reach the on* methods that the screen implements.
 */
public interface AStockInfoContentView {

    void setPresenter(AStockInfoContentPresenter presenter);

    void onAStockContent(AStockInfoContentBean bean);

    void onLoadError(String message);

    void onRequestFailed(String message);

    default void showContent(AStockInfoContentBean bean) {
        onAStockContent(bean);
    }

    default void showError(String message) {
        onLoadError(message);
    }

    default void showFailure(String message) {
        onRequestFailed(message);
    }
}
