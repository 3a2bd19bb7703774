/*
 * Listener for FpsSymbol lists that also reports count changes, status messages and the selected
 * item's StrategyParams, and supplies a StrategyPresenter.
 */
package com.cyvivio.app.main.market.feature.abnormal;

import app.callback.ListResultListener;

import com.cyvivio.app.main.market.feature.entity.FpsSymbol;

public interface FpsSymbolCallback extends ListResultListener<FpsSymbol>, StrategyPresenterOwner {

    void onCountChanged(int count);

    void onStatus(String msg, int code, String message);

    void onItemSelected(StrategyPresenter.StrategyParams strategyParams);

    StrategyPresenter getAdapter();

}
