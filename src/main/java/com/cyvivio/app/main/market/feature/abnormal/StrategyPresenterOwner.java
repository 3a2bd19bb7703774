package com.cyvivio.app.main.market.feature.abnormal;

/**
 * A host screen that owns the finance-picking StrategyPresenter its pages read factor types from.
 * The screens of this feature hand it out as getAdapter() (see FpsSymbolCallback).
 */
public interface StrategyPresenterOwner {

    StrategyPresenter getAdapter();

    default StrategyPresenter getStrategyPresenter() {
        return getAdapter();
    }
}
