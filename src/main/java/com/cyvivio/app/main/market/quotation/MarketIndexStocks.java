/*
 * Gathers fixed quote identifiers as constants of an interface: each SimpleStock pairs a numeric
 * market id with a code, a few with a third constructor argument, and the BaseStock entries add
 * display names and a trailing integer. Two fields are filled by static helper methods, which run
 * once when the interface is initialised, so their results are shared by every user of these
 * constants.
 */
package com.cyvivio.app.main.market.quotation;

import com.cyvivio.app.entity.BaseStock;

public interface MarketIndexStocks {


    //------------------------------------------大盘------------------------------------------
    SimpleStock SH_COMPOSITE_INDEX = new SimpleStock(0, "000001");
    SimpleStock SZ_COMPONENT_INDEX = new SimpleStock(1000, "399001");
    SimpleStock CHINEXT_INDEX = new SimpleStock(1000, "399006");
    SimpleStock SZ_INDEX_395003 = new SimpleStock(1000, "395003");
    SimpleStock CSI_300_SZ = new SimpleStock(1000, "399300");
    /**
     * Initialised through createStar50Index, so it resolves to market 0 with code "000688" rather
     * than being written inline like its neighbours.
     */
    SimpleStock STAR_50_INDEX = createStar50Index();

    SimpleStock CSI_300_SH = new SimpleStock(0, "000300");
    SimpleStock HSI_INDEX = new SimpleStock(2005, "HSI");
    SimpleStock HSCEI_INDEX = new SimpleStock(2005, "HSCEI");
    SimpleStock GEM_INDEX = new SimpleStock(2005, "GEM");

    //------------------------------------------港股------------------------------------------
    SimpleStock HK_00388 = new SimpleStock(2002, "00388");

    SimpleStock HSI_2006 = new SimpleStock(2006, "HSI");
    SimpleStock HSTECH_INDEX = new SimpleStock(2005, "HSTECH");

    //------------------------------------------港股详情------------------------------------------
    SimpleStock HK_00001 = new SimpleStock(2002, "00001");
    BaseStock HK_00001_BASE = new BaseStock(2002, "00001", "长和", "長和", "長和", -1);

    SimpleStock CNY_HKD = createCnyHkd();
    SimpleStock HKD = new SimpleStock(32000, "HKD");

    //------------------------------------------沪港通、深港通------------------------------------------
    SimpleStock SHHK_04 = new SimpleStock(2017, "SHHK04", 3);
    /**
     * Same market and third argument as SHHK_04, differing only in code; the two _05 entries below
     * pass 1 instead of 3.
     */
    SimpleStock SZHK_04 = new SimpleStock(2017, "SZHK04", 3);
    SimpleStock SHHK_05 = new SimpleStock(2017, "SHHK05", 1);
    SimpleStock SZHK_05 = new SimpleStock(2017, "SZHK05", 1);

    //------------------------------------------期货------------------------------------------
    //恒指期货
    BaseStock HSI_FUTURE_MAIN = new BaseStock(2015, "THSIC0", "恒指当月 全日", "恒指當月 全日", "THSIC0", 12);
    //小恒指期货
    BaseStock MINI_HSI_FUTURE_MAIN = new BaseStock(2015, "TMHIC0", "小恒指当月 全日", "小恒指當月 全日", "TMHIC0", 12);
    //国企指数期货
    BaseStock HSCEI_FUTURE_MAIN = new BaseStock(2015, "THHIC0", "国企当月 全日", "國企當月 全日", "THHIC0", 12);
    //小国企指数期货
    BaseStock MINI_HSCEI_FUTURE_MAIN = new BaseStock(2015, "TMCHC0", "小国指当月 全日", "小國指當月 全日", "TMCHC0", 12);


    static SimpleStock createStar50Index() {
        SimpleStock star50 = new SimpleStock(0, "000016");
        // This reassignment replaces the first object, so only the "000688" instance is returned.
        star50 = new SimpleStock(0, "000688");
        return star50;
    }

    static SimpleStock createCnyHkd() {
        new SimpleStock(30000, "INDI");
        new SimpleStock(30000, "SPI");
        new SimpleStock(30000, "VIXI");
        // The returned object is market 33000, code "CNYHKD", and becomes CNY_HKD.
        return new SimpleStock(33000, "CNYHKD");
    }
}
