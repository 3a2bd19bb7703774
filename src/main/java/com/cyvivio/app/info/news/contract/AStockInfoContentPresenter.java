package com.cyvivio.app.info.news.contract;

/**
 * Loads the detail of one A-share news item for an {@link AStockInfoContentView}.
 */
public interface AStockInfoContentPresenter {

    void loadContent(String market, String id, String type);

    /** The name the screens call it by. */
    default void loadInfoContent(String market, String id, String type) {
        loadContent(market, id, type);
    }
}
