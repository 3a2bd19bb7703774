package com.cyvivio.app.main.market.quotation;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

import java.util.List;

/**
 * Refreshes the market infos of all supported markets on a schedule.
 */
public final class MarketInfoUpdater {

    private MarketInfoUpdater() {
    }

    /**
     * One refresh run: {@link #run()} asks for the infos, and {@link #onMarketInfos} receives
     * them through a MarketInfoLoader.
     */
    public abstract static class Task implements Runnable {
        public abstract void onMarketInfos(List<MarketInfo> infos);
    }
}
