package com.cyvivio.app.info.news.contract;

import com.cyvivio.app.main.info.bean.HKStockInfoContentBean;

/**
 * Screen that shows one Hong Kong stock news item; the presenter's showContent reaches
 * onHKStockContent.
 */
public interface HKStockInfoContentView {

    void setPresenter(HKStockInfoContentPresenter presenter);

    void onHKStockContent(HKStockInfoContentBean bean);

    default void showContent(HKStockInfoContentBean bean) {
        onHKStockContent(bean);
    }
}
