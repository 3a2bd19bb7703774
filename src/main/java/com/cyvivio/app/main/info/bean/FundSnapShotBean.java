/*
 * Flattens a fund-flow record from any of three entity types into four GrpBean groups of turnover
 * in and out, plus a compact integer date. Each copy overload maps exBig to super_grp, big to
 * large_grp, mid to medium_grp and small to little_grp, passing every amount through checkValue
 * and the timestamp through getNewTime. The three overloads have identical bodies, so a change to
 * one mapping has to be repeated in all three. min_time and prod_code are never touched by copy
 * and keep whatever a setter last stored.
 */
package com.cyvivio.app.main.info.bean;

import app.util2.DateTimeUtils;
import app.util2.NumberUtils;

import com.cyvivio.app.main.market.feature.entity.BigOrderStatistics;
import com.cyvivio.app.main.market.feature.entity.StockFund;
import com.cyvivio.app.main.market.feature.entity.StockFundTick;

import java.util.Date;

public class FundSnapShotBean {

    private int date;
    private GrpBean large_grp;
    private GrpBean little_grp;
    private GrpBean medium_grp;
    private int min_time;
    private String prod_code;
    private GrpBean super_grp;

    public int getDate() {
        return date;
    }

    /**
     * NaN becomes 0 so a missing amount reads as zero; other doubles are narrowed to float, so
     * large amounts lose precision, e.g. 16,777,217.0 becomes 16,777,216.0, and infinities pass
     * through unchanged.
     */
    private float checkValue(double value){
        return Double.isNaN(value) ? 0F :(float)value;
    }

    private GrpBean createGrpBean(float inTun, float ouTun){
        GrpBean bean = new GrpBean();
        bean.setTurnover_in(inTun);
        bean.setTurnover_out(ouTun);
        return bean;
    }

    /**
     * Each call builds four new GrpBean objects and replaces the previous ones rather than
     * updating them, so a GrpBean obtained earlier from a getter no longer reflects this bean.
     */
    public void copy(StockFund from){
        setSuper_grp(createGrpBean(checkValue(from.exBigBuyAmount),
                checkValue(from.exBigSellAmount)));
        setLarge_grp(createGrpBean(checkValue(from.bigBuyAmount),checkValue(from.bigSellAmount)));
        setMedium_grp(createGrpBean(checkValue(from.midBuyAmount),checkValue(from.midSellAmount)));
        setLittle_grp(createGrpBean(checkValue(from.smallBuyAmount),checkValue(from.smallSellAmount)));

        setDate(getNewTime(from.fundTime));
    }

    /**
     * Same mapping as the StockFund overload, reading the same field names from a StockFundTick.
     */
    public void copy(StockFundTick from){
        setSuper_grp(createGrpBean(checkValue(from.exBigBuyAmount),
                checkValue(from.exBigSellAmount)));
        setLarge_grp(createGrpBean(checkValue(from.bigBuyAmount),checkValue(from.bigSellAmount)));
        setMedium_grp(createGrpBean(checkValue(from.midBuyAmount),checkValue(from.midSellAmount)));
        setLittle_grp(createGrpBean(checkValue(from.smallBuyAmount),checkValue(from.smallSellAmount)));

        setDate(getNewTime(from.fundTime));
    }

    /**
     * Same mapping again, reading the same field names from a BigOrderStatistics.
     */
    public void copy(BigOrderStatistics from){
        setSuper_grp(createGrpBean(checkValue(from.exBigBuyAmount),
                checkValue(from.exBigSellAmount)));
        setLarge_grp(createGrpBean(checkValue(from.bigBuyAmount),checkValue(from.bigSellAmount)));
        setMedium_grp(createGrpBean(checkValue(from.midBuyAmount),checkValue(from.midSellAmount)));
        setLittle_grp(createGrpBean(checkValue(from.smallBuyAmount),checkValue(from.smallSellAmount)));

        setDate(getNewTime(from.fundTime));
    }

    /**
     * fundTime is in UTC seconds. 0 means "no time", and the current time is used instead. For
     * example, 1,700,000,000 s becomes 1,700,000,000,000 ms before it is formatted. The int result
     * is compactDateFormat's text parsed by NumberUtils.parseInt, so it depends on that format
     * being all digits.
     */
    private int getNewTime(long fundTime){
        long newTime;
        /**
         * UTC seconds timestamp
         */
        long time = fundTime;
        long msecs;
        if(time == 0){
            msecs = System.currentTimeMillis();
        }else{
            // Seconds are scaled to milliseconds because Date takes milliseconds since the epoch.
            msecs = time * 1000;
        }
        newTime = msecs;
        return NumberUtils.parseInt(DateTimeUtils.compactDateFormat.format(new Date(newTime)));
    }

    public void setDate(int date) {
        this.date = date;
    }

    public GrpBean getLarge_grp() {
        return large_grp;
    }

    public void setLarge_grp(GrpBean large_grp) {
        this.large_grp = large_grp;
    }

    public GrpBean getLittle_grp() {
        return little_grp;
    }

    public void setLittle_grp(GrpBean little_grp) {
        this.little_grp = little_grp;
    }

    public GrpBean getMedium_grp() {
        return medium_grp;
    }

    public void setMedium_grp(GrpBean medium_grp) {
        this.medium_grp = medium_grp;
    }

    public int getMin_time() {
        return min_time;
    }

    public void setMin_time(int min_time) {
        this.min_time = min_time;
    }

    public String getProd_code() {
        return prod_code;
    }

    public void setProd_code(String prod_code) {
        this.prod_code = prod_code;
    }

    public GrpBean getSuper_grp() {
        return super_grp;
    }

    public void setSuper_grp(GrpBean super_grp) {
        this.super_grp = super_grp;
    }
}
