package com.cyvivio.app.info.news.contract;

/**
 * Loads a page of Hong Kong stock news for an {@link HKStockInfoListView}. The arguments are
 * handed to the news API in this order.
 */
public interface HKStockInfoListPresenter {

    void loadList(String marketType, int newsType, int region, String code, int page, int pageSize);

    /** The name the list screen calls it by. */
    default void loadNewsList(String marketType, int newsType, int region, String code, int page, int pageSize) {
        loadList(marketType, newsType, region, code, page, pageSize);
    }
}
