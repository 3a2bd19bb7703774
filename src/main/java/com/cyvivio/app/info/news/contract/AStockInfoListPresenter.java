package com.cyvivio.app.info.news.contract;

/**
 * Loads the A-share news list of one stock for an {@link AStockInfoListView}.
 */
public interface AStockInfoListPresenter {

    void loadList(String market, String id);

    /** The name the screens call it by. */
    default void loadInfoList(String market, String id) {
        loadList(market, id);
    }
}
