/*
 * Builds market-specific fragments for a stock. The first two factory methods each look up the
 * stock's market type with MarketUtils.getMarketType(stock.marketId) and switch on it. One method
 * builds a handicap fragment and gives it an arguments bundle. The other builds a quote pager
 * fragment and sets no arguments. The two switches use different case sets, so a single market
 * type can map to unrelated classes in each. The third method picks between two chart pages using
 * only a boolean.
 */
package com.cyvivio.app.main.market.util;

import android.os.Bundle;

import app.util2.PrintUtils;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.chart.ChartSkillPage;
import com.cyvivio.app.chart.LandscapeIndexFragment;
import com.cyvivio.app.market.handicap.AbsHandicapFragment;
import com.cyvivio.app.market.handicap.DetailListItem;
import com.cyvivio.app.market.handicap.ForexHandicapTable;
import com.cyvivio.app.market.handicap.FuturesHandicapTable;
import com.cyvivio.app.market.handicap.HkCasFragment;
import com.cyvivio.app.market.handicap.StockHandicapFragment;
import com.cyvivio.app.market.handicap.StockHandicapInfo;
import com.cyvivio.app.market.handicap.UsHandicapFragment;
import com.cyvivio.app.market.handicap.WarrantHandicapInfo;
import com.cyvivio.app.stock.detail.tab.AbsStockPagerFragment;
import com.cyvivio.app.stock.detail.tab.DetailTabFragment;
import com.cyvivio.app.stock.detail.tab.ExtraTabFragment;
import com.cyvivio.app.stock.detail.tab.FundTabFragment;
import com.cyvivio.app.stock.detail.tab.IndexStockFragment;
import com.cyvivio.app.stock.detail.tab.MarketTabFragment;
import com.cyvivio.app.stock.detail.tab.NewsFragment;
import com.cyvivio.app.stock.detail.tab.NewsTabFragment;
import com.cyvivio.app.stock.detail.tab.OverseasTabFragment;
import com.cyvivio.app.stock.detail.tab.QuoteTabFragment;
import com.cyvivio.app.stock.detail.tab.SymbolTabFragment;
import com.cyvivio.app.stock.detail.tab.TrendTabFragment;

public class MarketPageFactory {

    /**
     * 根据股票的市场ID创建一个BaseFragment
     * @param stock 股票信息
     * @return BaseFragment
     */
    public BaseFragment createMarketPage(BaseStock stock) {
        // The value is fixed at 1, so every handicap fragment receives type=1 in its arguments.
        int pageCurrentItem = 1;
        Bundle arguments = new Bundle();
        arguments.putInt("type", pageCurrentItem);//加入传递信息
        AbsHandicapFragment table;
        // For example, market type 9 or 19 gives FuturesHandicapTable. Any type not listed, such
        // as 0 or 5, falls to StockHandicapInfo.
        switch (MarketUtils.getMarketType(stock.marketId)) {
            case 1:
                table = new HkCasFragment();
                break;
            case 2:
                table = new DetailListItem();
                break;
            case 3:
                table = new WarrantHandicapInfo();
                break;
            case 6:
                table = new StockHandicapFragment();
                break;
            case 8:
                table = new UsHandicapFragment();
                break;
            case 11:
                table = new ForexHandicapTable();
                break;
            case 9:
            case 19:
                table = new FuturesHandicapTable();
                break;
            default: // 其他
                table = new StockHandicapInfo();
        }
        // Arguments are attached before the fragment is returned, so callers get a fragment that
        // is ready to add.
        table.setArguments(arguments);
        return table;
    }

    /**
     * Every branch, including default, assigns a new fragment, so the null initial value is never
     * returned. Types 0, 5 and 7 are listed here but not in createMarketPage, and type 12 likewise
     * appears only here.
     */
    public AbsStockPagerFragment createQuoteView(BaseStock stock) {
        int marketType = MarketUtils.getMarketType(stock.marketId);
        AbsStockPagerFragment absStockPageFragment=null;
        // Logs both the derived market type and the raw marketId, which helps when a stock lands
        // in the default branch.
        PrintUtils.debugLogger.log("商品创建：" + marketType + ",stock.marketId:" + stock.marketId);
        switch (marketType) {
            case 0:
            case 5:
            case 7:
                absStockPageFragment = new SymbolTabFragment();
                break;
            case 1:
                absStockPageFragment = new DetailTabFragment();
                break;
            case 2:
                absStockPageFragment = new FundTabFragment();
                break;
            case 3:
                // Type 3 maps to NewsFragment here but to WarrantHandicapInfo in createMarketPage;
                // the two mappings are kept separately.
                absStockPageFragment = new NewsFragment();
                break;
            case 6:
                absStockPageFragment = new ExtraTabFragment();
                break;
            case 8:
                absStockPageFragment = new MarketTabFragment();
                break;
            case 10:
                absStockPageFragment = new NewsTabFragment();
                break;
            case 12:
                absStockPageFragment = new IndexStockFragment();
                break;
            case 11:
                absStockPageFragment = new QuoteTabFragment();
                break;
            case 9:
            case 19:
                absStockPageFragment=new OverseasTabFragment();
                break;
            default:
                absStockPageFragment = new TrendTabFragment();
                break;
        }
        return absStockPageFragment;
    }

    /**
     * Each call returns a new instance: true gives ChartSkillPage and false gives
     * LandscapeIndexFragment.
     */
    public BaseFragment createDefaultPage(boolean b, String stockCode) {
        if (b) {
            return new ChartSkillPage();
        } else {
            return new LandscapeIndexFragment();
        }
    }
}
