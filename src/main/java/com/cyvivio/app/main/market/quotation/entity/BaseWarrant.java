/*
 * Base for warrant-type quotes that derives two ratios from the underlying price; each calculation
 * method sets its own flag once its input passes the NaN guard, and subclasses decide through
 * isBullBear which quotes get a recycling distance.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.text.TextUtils;

/**
 * 内外比例及回收价
 */
public abstract class BaseWarrant {
    private boolean inAndOutAmountCalculated = false;

    private boolean recyclingPriceCalculated = false;

    public abstract void calculate(double secondPrice);

    /**
     * 计算正股价格与行权价格的内外比例
     * * 牛证：(现价-行使价 / 行使价)
     * * 熊\沽：(行使价-现价 / 行使价)
     */
    public double calculateInAndOutAmount(double curPrice, double exercisePrice, int type, String name) {
        if(Double.isNaN(curPrice) || exercisePrice == 0) {
            return Double.NaN;
        }
        inAndOutAmountCalculated = true;
        double result;
        // Takes the bear formula when type is 1 or a non-empty name contains 沽 or 熊; for example
        // price 110 against exercise 100 gives 0.1 on the first branch and -0.1 on the second, as
        // a fraction, not a percent.
        if (type != 1 && (TextUtils.isEmpty(name) || !name.contains("沽") && !name.contains("熊"))) {
            result = (curPrice - exercisePrice) / exercisePrice;
        } else {
            result = (exercisePrice - curPrice) / exercisePrice;
        }
        return result;
    }

    /**
     * 计算正股价格距离回收价格的百分比，公式：正股现价/回收价-1
     */
    public double calculateRecyclingPrice(double secondCurPrice, double recyclePrice) {
        if(Double.isNaN(secondCurPrice)) {
            return Double.NaN;
        }
        recyclingPriceCalculated = true;
        // The flag is already set at this point, so it turns true even when this branch returns
        // NaN.
        if(recyclePrice == 0 || !isBullBear()) {
            return Double.NaN;
        }
        // Example: 105 against a recycle price of 100 gives 5.0, a percent.
        return (secondCurPrice - recyclePrice) / recyclePrice * 100;
    }

    /**
     * 判断是否是窝轮
     */
    public abstract boolean isWarrant();

    /**
     * 判断是否是牛熊证
     */
    public abstract boolean isBullBear();

    public boolean isInAndOutAmountCalculated() {
        return inAndOutAmountCalculated;
    }

    public boolean isRecyclingPriceCalculated() {
        return recyclingPriceCalculated;
    }
}
