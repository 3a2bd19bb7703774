/*
 * Pairs two quotes, mFirstStock and mSecondStock, with a conversion ratio from mAHStock and an
 * exchange rate. It derives the second stock's change, its converted price, a premium and a
 * relative difference. Where a current price is zero or NaN, the methods fall back to lastClose.
 * Instances sort by premium.
 */
package com.cyvivio.app.main.market.hkstock.adrah.entity;

import com.cyvivio.app.main.market.quotation.entity.AHADRData;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import app.util2.RatioUtils;

public class AHADRStock implements Comparable<AHADRStock>{

    public Symbol mFirstStock;
    public Symbol mSecondStock;
    public AHADRData mAHStock;
    public double exchangeRate;

    /**
     * adr涨跌额
     */
    public double getADRChange() {
        if (mSecondStock != null) {
            return RatioUtils.subtract(mSecondStock.price, mSecondStock.lastClose);
        }
        return Double.NaN;
    }

    /**
     * adr涨跌幅
     */
    public double getADRChangePct() {
        if (mSecondStock != null) {
            return RatioUtils.changeRate(mSecondStock.price, mSecondStock.lastClose);
        }
        return Double.NaN;
    }

    /**
     * adr换算价格
     */
    public double getADRPrice(){
        // Uses lastClose when the live price is zero or NaN. A missing second stock gives NaN,
        // because the private overload passes NaN straight through.
        if(mSecondStock==null){
            return getADRPrice(Double.NaN);
        } else{
            if(RatioUtils.isZeroOrNaN(mSecondStock.price)){
                return getADRPrice(mSecondStock.lastClose);
            } else{
                return getADRPrice(mSecondStock.price);
            }
        }
    }

    /**
     * ah股溢价
     */
    public double getPremium(){
        // Returns 0 if either stock is missing, and NaN if both the price and its lastClose
        // fallback are NaN. Example: first price 10, exchangeRate 0.9, second price 8 gives (9 −
        // 8)/8 = 0.125.
        if(mFirstStock==null||mSecondStock==null){
            return 0;
        }
        double last = mFirstStock.price;
        double close = mSecondStock.price;
        if(RatioUtils.isZeroOrNaN(last)){
            last = mFirstStock.lastClose;
        }
        if(RatioUtils.isZeroOrNaN(close)){
            close = mSecondStock.lastClose;
        }
        if(Double.isNaN(last)||Double.isNaN(close)){
            return Double.NaN;
        }
        if(close==0){
            return 0;
        }
        return (last*exchangeRate-close)/close;
    }

    /**
     * ah股相对股价偏离度
     */
    public double getRelativePriceDiff(){
        // Subtracts the first stock's price (or its lastClose when the price is zero or NaN) from
        // the converted second-stock price.
        if(mFirstStock==null){
            return Double.NaN;
        }
        double last = mFirstStock.price;
        if(RatioUtils.isZeroOrNaN(last)){
            last = getADRPrice() - mFirstStock.lastClose;
        } else{
            last = getADRPrice() - mFirstStock.price;
        }

        return last;
    }

    /**
     * ah股相对股价偏离度
     */
    public double getRelativePriceDiffPct() {
        if(mFirstStock==null){
            return 0;
        }
        double price = mFirstStock.price;
        if(RatioUtils.isZeroOrNaN(price)){
            price = mFirstStock.lastClose;
        }
        // Change rate of the converted second-stock price relative to the first stock's price,
        // with the same lastClose fallback.
        return RatioUtils.changeRate(getADRPrice(),price);
    }

    @Override
    public int compareTo(AHADRStock o) {
        // Sorts by ascending premium. A NaN premium is neither greater nor smaller than anything,
        // so it compares as equal (0).
        double thisPremium = getPremium();
        double anotherPremium = o.getPremium();
        if(thisPremium>anotherPremium){
            return 1;
        }else if(thisPremium<anotherPremium){
            return -1;
        }else {
            return 0;
        }
    }

    /**
     * 按换算比例和汇率换算价格
     * @param price 原始价格
     * @return 换算后的价格
     */
    private double getADRPrice(double price){
        // Without mAHStock the price is returned unchanged, and the exchange rate is not applied
        // either. A ratio of 0 counts as 1 to avoid dividing by zero. Example: price 20, ratio 5,
        // exchangeRate 7.8 gives 20/5 × 7.8 = 31.2.
        if(this.mAHStock!=null){
            if(Double.isNaN(price)){
                return Double.NaN;
            }
            int rate = mAHStock.rate==0?1:mAHStock.rate;
            return price/rate*exchangeRate;
        } else{
            return price;
        }
    }
}
