/*
 * Presenter contract told the previous and the new sort direction.
 */
package com.cyvivio.app.market.monitor;

import app.callback.BasePresenter;

public interface RankChangeListener extends BasePresenter {
    void onRankChanged(int oldDirection, int curDirection);
}
