/*
 * Row of a warrant list for one market code, read by Gson with quote fields defaulting to NaN.
 * copy sets the reference close from an underlying Symbol, and copyPush merges pushed quote fields
 * for the same key and recomputes change from that close. isCopyPush records whether any pushed
 * value landed, until clearCopyPushState resets it. calculate derives the in/out and recycling
 * figures from an underlying price.
 */
package com.cyvivio.app.main.market.quotation.entity;

import android.text.TextUtils;

import app.callback.Keyed;
import app.util2.RatioUtils;
import com.google.gson.annotations.SerializedName;

import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;

public class Warrant extends BaseWarrant implements Keyed {
	@SerializedName("market")
	public int marketId;
	@SerializedName("code")
	public String code;
	@SerializedName("name")
	public String name;
	@SerializedName("enname")
	public String enName;
	@SerializedName("twname")
    public String twName;
	/* 到期日 */
	@SerializedName("enddate")
	public String endDate;
	/* 总页数 */
	public int totalCount;
	/* 权证第几页 */
	public int beginPos;
	@SerializedName("now")
	public double price = Double.NaN;
	@SerializedName("raiserate")
	public double changePct = Double.NaN;
	@SerializedName("raise")
	public double change = Double.NaN;
	@SerializedName("volume")
	public double volume = Double.NaN;
	@SerializedName("amount")
	public double amount = Double.NaN;
	@SerializedName("buyPrice")
	public double buyPrice = Double.NaN;
	@SerializedName("sellPrice")
	public double sellPrice = Double.NaN;
	/*
行使价
 */
	@SerializedName("strikeprice")
	public double strikePrice = Double.NaN;
	/*
在场比例
 */
	@SerializedName("warrantinmarketper")
	public double warrantInMarketPer = Double.NaN;
	/*
在场价格
 */
	@SerializedName("warrantinmarket")
	public double warrantInMarket = Double.NaN;
	/*
溢价
 */
	@SerializedName("premium")
	public double premium = Double.NaN;
	/*
	入出价
	 */
	@SerializedName("inout")
	public double inout = Double.NaN;
	/*
放大倍数
 */
	@SerializedName("amplitudeexplicate")
	public double amplitudeExplicate = Double.NaN;
	/*
引伸杠杆
 */
	@SerializedName("levertrue")
	public double levertrue = Double.NaN;
	/*
回收价格
 */
    @SerializedName("recycling")
	public double recycling = Double.NaN;
	/*
	回收价
	 */
	@SerializedName("recyclingdiff")
	public double recyclingDiff = Double.NaN;
	/*
	杠杆比率
	 */
	@SerializedName("leverageratio")
	public double leverageRatio = Double.NaN;
	/*
收购比率
 */
	@SerializedName("subscriptionrate")
	public double subscriptionRate = Double.NaN;
	/*
对冲值
 */
	@SerializedName("delta")
	public double delta = Double.NaN;
	/*
变动价差
 */
	@SerializedName("breakeven")
	public double andSome = Double.NaN;
	/*
昨收
 */
	@SerializedName("lastclose")
	public double thisLastClose = Double.NaN;
	/**
	 * Reference close used by copyPush. In this class only copy sets it, and it is separate from
	 * thisLastClose, which is read from the lastclose key.
	 */
	public double lastClose = Double.NaN;

    private boolean isCopyPush = false;

	@Override
	public boolean isWarrant() {
		return marketId == 2003;
	}

	@Override
	public boolean isBullBear() {
		return marketId == 2004;
	}

	@Override
	public String getKey() {
		return MarketUtils.marketKey(marketId, code);
	}

    /**
     * Passes -1 where SymbolWarrant passes putOrCall, and writes inout and recyclingDiff from
     * strikePrice and recycling.
     */
    @Override
    public void calculate(double stockThesePrice) {
        this.inout = calculateInAndOutAmount(stockThesePrice, strikePrice, -1, name);
        this.recyclingDiff = calculateRecyclingPrice(stockThesePrice, this.recycling);
    }

    /**
     * Tradable markets take the symbol's settle price even if it is NaN. Other markets take
     * lastClose only when it is a number; otherwise the previous value stays.
     */
    public void copy(Symbol symbol) {
        if (symbol != null) {
		    if (MarketCache.isTradableMarket(symbol.market)) {
			    lastClose = symbol.getSettlePrice();
		    } else {
			    if (!Double.isNaN(symbol.lastClose)) {
		        //昨收
				    lastClose = symbol.lastClose;
			    }
		    }
        }
    }

    /**
     * Ignored for null or for a push whose key differs. Each non-NaN pushed field overwrites its
     * own, so partial pushes keep older values, and every copied field sets isCopyPush.
     */
    public void copyPush(Symbol warrantPush) {
        //增量数据需判断
        if (warrantPush != null && TextUtils.equals(getKey(), warrantPush.getKey())) {
            if (!Double.isNaN(warrantPush.price)) {
                price = warrantPush.price;
	            // change and changePct need a reference close, so copy must run before pushes
	            // arrive. Until then a new price is stored but change stays as it was.
	            if (!Double.isNaN(lastClose)) {
		            change = RatioUtils.subtract(price, lastClose);
		            changePct = RatioUtils.changeRate(price, lastClose);
	            }
                isCopyPush = true;
            }

	        if (!Double.isNaN(warrantPush.strikePrice)) {
		        strikePrice = warrantPush.strikePrice;
		        isCopyPush = true;
	        }

	        if (!Double.isNaN(warrantPush.amount)) {
		        amount = warrantPush.amount;
		        isCopyPush = true;
	        }

	        if (!Double.isNaN(warrantPush.volume)) {
		        volume = warrantPush.volume;
		        isCopyPush = true;
	        }

	        // Only the first level of the push's bid and ask, buyPrice0 and sellPrice0, is taken.
	        if (!Double.isNaN(warrantPush.buyPrice0)) {
		        buyPrice = warrantPush.buyPrice0;
		        isCopyPush = true;
	        }


	        if (!Double.isNaN(warrantPush.sellPrice0)) {
		        sellPrice = warrantPush.sellPrice0;
		        isCopyPush = true;
	        }
        }
    }

    public boolean isCopyPush() {
        return isCopyPush;
    }

    public void setCopyPushState(boolean isCopyPush) {
        this.isCopyPush = isCopyPush;
    }

    /**
     * Resets the flag so the next copyPush can show whether fresh values arrived since this call.
     */
    public void clearCopyPushState() {
        this.isCopyPush = false;
    }
}
