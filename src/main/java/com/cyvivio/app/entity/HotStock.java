package com.cyvivio.app.entity;

import com.cyvivio.app.main.market.quotation.MarketUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A hot industry or concept block from the feature socket (1201, 1203, 1253), keys as the server
 * spells them, with the block's leading stocks in {@link #stocks}.
 */
public class HotStock {
    public int BlockID;
    public int Market;
    public String Code;
    public String StrName;
    public String BlockName;
    public String BlockName_T;
    public double AvgRise = Double.NaN;
    public double StockRise = Double.NaN;
    public double WeekRise = Double.NaN;
    public double MonthRise = Double.NaN;
    public double AnnualRise = Double.NaN;
    public double CapticalFlow = Double.NaN;
    public int RiseCounts;
    public int FallCounts;
    /**
     * Short- and mid-term trend codes, shown as a shape and colour.
     */
    public int Short;
    public int Mid;

    public List<BaseStock> stocks;

    public static HotStock createEmptyHotStock() {
        HotStock stock = new HotStock();
        stock.stocks = BaseStock.createEmptyList(1);
        return stock;
    }

    /**
     * The block's first stock, or null when it has none.
     */
    public BaseStock getBaseStock() {
        return stocks == null || stocks.isEmpty() ? null : stocks.get(0);
    }

    /**
     * The block itself as a stock of the block market, to open its detail and member list.
     */
    public BaseStock getBaseStockForBlock() {
        BaseStock stock = new BaseStock(MarketUtils.BLOCK_MARKET, String.valueOf(BlockID));
        stock.blockId = BlockID;
        stock.name = BlockName;
        stock.cnName = BlockName;
        stock.twName = BlockName_T;
        stock.dec = getDec();
        return stock;
    }

    public int getDec() {
        return 2;
    }

    public HotStock() {
        stocks = new ArrayList<>(0);
    }
}
