/*
 * Table of how many kline points each chart mode shows, with an optional indicator label. Each
 * later constant copies the count of SMALL (90), BIG (120) or AB_HANDICAP (60) through
 * getPointCount when the enum class is initialised. Counts and labels are mutable on shared enum
 * singletons, so a setter call changes that constant for every user in the process.
 */
package com.cyvivio.app.main.market.chart.widget;

public enum ChartPeriod {
    SMALL(90),
    BIG(120),
    MIN_NUMBER(30),
    AB_HANDICAP(60),
    /**
     * Counts are products, e.g. 4 * 60 = 240 here, 20 * 60 = 1200 for FIVE_DAY and 390 * 5 = 1950
     * for US_FIVE_DAY.
     */
    ONE_DAY(4 * 60),
    FIVE_DAY(20 * 60),
    HK_ONE_DAY(330),
    HK_FIVE_DAY(330 * 5),
    US_ONE_DAY(390),
    US_FIVE_DAY(390 * 5),

    /**
     * The value is copied once at initialisation, so a later SMALL.setPointCount does not change
     * K_DAY_SMALL or the other constants that copied it.
     */
    K_DAY_SMALL(SMALL.getPointCount()),
    K_MONTH_SMALL(SMALL.getPointCount()),
    K_WEEK_SMALL(SMALL.getPointCount()),
    K_MINUTES_SMALL(SMALL.getPointCount()),

    KDJ_SMALL("KDJ", SMALL.getPointCount()),
    VOL_SMALL("成交量", SMALL.getPointCount()),
    RSI_SMALL("RSI", SMALL.getPointCount()),
    MACD_SMALL("MACD", SMALL.getPointCount()),
    TREND_SMALL("TREND", SMALL.getPointCount()),
    METHOD_SMALL("战法", SMALL.getPointCount()),
    OTHERS_SMALL(SMALL.getPointCount()),
    K_DAY_BIG(BIG.getPointCount()),
    K_MONTH_BIG(BIG.getPointCount()),
    K_WEEK_BIG(BIG.getPointCount()),
    K_MINUTES_BIG(BIG.getPointCount()),
    KDJ("KDJ", BIG.getPointCount()),
    VOL("成交量", BIG.getPointCount()),
    RSI("RSI", BIG.getPointCount()),
    MACD("MACD", BIG.getPointCount()),
    TREND("TREND", BIG.getPointCount()),
    METHOD("战法", BIG.getPointCount()),
    OTHERS(BIG.getPointCount()),

    K_DAY_ABH(AB_HANDICAP.getPointCount()),
    K_MONTH_ABH(AB_HANDICAP.getPointCount()),
    K_WEEK_ABH(AB_HANDICAP.getPointCount()),
    K_MINUTES_ABH(AB_HANDICAP.getPointCount()),

    KDJ_ABH("KDJ", AB_HANDICAP.getPointCount()),
    VOL_ABH("成交量", AB_HANDICAP.getPointCount()),
    RSI_ABH("RSI", AB_HANDICAP.getPointCount()),
    MACD_ABH("MACD", AB_HANDICAP.getPointCount()),
    TREND_ABH("TREND", AB_HANDICAP.getPointCount()),
    METHOD_ABH("战法", AB_HANDICAP.getPointCount()),
    OTHERS_ABH(AB_HANDICAP.getPointCount());

    /**
     * 需要显示的kline点数
     */
    private int pointCount;
    /**
     * Stays null for constants built with the count-only constructor, such as K_DAY_BIG or OTHERS.
     */
    private String label;

    ChartPeriod(int pointCount) {
        this.pointCount = pointCount;
    }

    public int getPointCount() {
        return pointCount;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Mutates the shared enum constant; no other constant that copied this count is updated.
     */
    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    ChartPeriod(String label, int pointCount) {
        this.label = label;
        this.pointCount = pointCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
