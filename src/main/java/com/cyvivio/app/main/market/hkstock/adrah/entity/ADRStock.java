/*
 * Adds ADR conversion prices (current and previous) to a BaseStock and derives the change in that
 * price and its spread against the stock's own price.
 */
package com.cyvivio.app.main.market.hkstock.adrah.entity;

import com.cyvivio.app.entity.BaseStock;

public class ADRStock extends BaseStock{

    public double adrConversion;
    public double lastAdrConversion;

    /**
     * NaN on either side gives NaN, and a zero on either side gives 0 instead of a change from an
     * unset value. Example: 10.5 against 10 gives 0.5, and getConversionPct gives 0.5/10 = 0.05.
     */
    public double getConversion(){
        if(Double.isNaN(adrConversion)||Double.isNaN(lastAdrConversion)){
            return Double.NaN;
        }
        if(adrConversion==0||lastAdrConversion==0){
            return 0;
        }
        return adrConversion-lastAdrConversion;
    }

    public double getConversionPct(){
        if(Double.isNaN(adrConversion)||Double.isNaN(lastAdrConversion)){
            return Double.NaN;
        }
        if(adrConversion==0||lastAdrConversion==0){
            return 0;
        }
        return (adrConversion-lastAdrConversion)/lastAdrConversion;
    }

    /**
     * 换算比例价格-现价
     */
    public double getRelativePriceDiff(){
        return adrConversion - price;
    }

    /**
     * Compares today's spread (adrConversion − price) with the previous spread (lastAdrConversion
     * − lastClose). Example: 12 − 10 = 2 against 11 − 10 = 1 gives (2 − 1)/1 = 1.0. A zero spread
     * on either side gives 0.
     */
    public double getRelativePriceDiffPct() {
        double last = getRelativePriceDiff();
        double close = lastAdrConversion-lastClose;
        if(Double.isNaN(last)||Double.isNaN(close)){
            return Double.NaN;
        }
        if(last==0||close==0){
            return 0;
        }
        return (last-close)/close;
    }
}
