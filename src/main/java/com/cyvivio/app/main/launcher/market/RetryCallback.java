/*
 * Error callback that retries a board-data load: each failure spends one unit of the presenter's
 * shared state counter and calls loadBoardData again with the same URL, stopping once the counter
 * reaches zero; successful lists are ignored.
 */
package com.cyvivio.app.main.launcher.market;

import app.callback.SimpleListener;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

import java.util.List;

class RetryCallback extends SimpleListener<MarketInfo> {
    final LauncherPresenter outer;
    final String url;

    RetryCallback(LauncherPresenter outer, String url) {
        this.outer = outer;
        this.url = url;
    }

    @Override
    public void onList(List<MarketInfo> list, int reqType, String param) {
    }

    @Override
    public void onError(int reqType, String param) {
        if (outer.state > 0) {//还有重试次数时重试
            outer.state--;
            outer.loadBoardData(url);
        }
    }
}
