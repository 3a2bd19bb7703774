/*
 * Presenter contract for the search screen: keyword search over given markets, adding or removing
 * a stock from the optional list by position, and reading recent history.
 */
package com.cyvivio.app.search.contract;

import app.callback.BasePresenter;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.search.bean.SearchBean;

import java.util.List;

public interface SearchPresenter extends BasePresenter {
    void addToOptional(BaseStock stock, int position);

    /**
     * @param marketIds 搜索相关市场
     * @param keyword 关键字
     */
    void searchStocks(int[] marketIds, String keyword);

    void removeFromOptional(BaseStock stock, int position);

    /**
     * 获取最近浏览记录
     */
    List<SearchBean> getAllStocks(int[] recentMarketIds);
}
