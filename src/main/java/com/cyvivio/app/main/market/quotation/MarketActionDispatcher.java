/*
 * Throttles four trade-phase hooks so each of onFirst, onSecond, onThird and onFourth runs only on
 * every Nth consecutive event of its own kind. Each counter starts at its interval, so the first
 * event of a run always fires the hook. Events of other kinds reset some counters back to their
 * intervals, so the next event of those kinds fires again at once. onOthers only resets, and an
 * interval of 1 or less fires on every event.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;

import com.cyvivio.app.main.market.quotation.entity.MarketInfo;

/**
 * 行情信息具体解析后分发实现
 */
public class MarketActionDispatcher implements CleanDataListener{
    private int firstCount = 0;// 第一个记录
    private int secondCount = 0;// 第二个记录
    private int thirdCount = 0;// 第三个记录
    private int fourthCount = 0;// 第四个记录

    private int firstInterval = 2;// 第一个记录间隔多少次一次
    private int secondInterval = 2;// 第二个记录间隔多少次一次
    private int thirdInterval = 2;// 第三个记录间隔多少次一次
    private int fourthInterval = 2;// 第四个记录间隔多少次一次

    /**
     * Counters begin equal to their intervals so the first call passes the modulo test: with
     * interval 3 the counter goes 3, 4, 5, 6 and the hook runs at 3 and at 6.
     */
    public MarketActionDispatcher(int intervalFirst,int intervalSecond,int intervalThird,int intervalFourth) {
        firstInterval = intervalFirst;
        secondInterval = intervalSecond;
        thirdInterval = intervalThird;
        fourthInterval=intervalFourth;

        firstCount = intervalFirst;
        secondCount = intervalSecond;
        thirdCount = intervalThird;
        fourthCount=intervalFourth;
    }

    @Override
    public final void onClearData(Context context,MarketInfo marketInfo,String aServerTime) {
        // The <=1 test comes first, so an interval of 0 never reaches the modulo; afterwards only
        // the fourth counter is restarted.
        if (firstInterval <= 1 || firstCount % firstInterval == 0) {
            onFirst(context, marketInfo, aServerTime);
        }
        firstCount++;
        fourthCount = fourthInterval;
    }
    @Override
    public void onOthers(Context context,MarketInfo marketInfo, String aServerTime) {
        thirdCount = thirdInterval;
        secondCount = secondInterval;
        firstCount = firstInterval;
        fourthCount = fourthInterval;

    }

    @Override
    public final void onSyncTrendData(Context context,MarketInfo marketInfo, String aServerTime) {
        // A trend-sync event restarts the other three counters, so whichever of those kinds comes
        // next fires on its first call.
        if(fourthInterval <= 1 || fourthCount%fourthInterval == 0){
            onFourth(context, marketInfo, aServerTime);
        }
        fourthCount++;
        thirdCount = thirdInterval;
        secondCount = secondInterval;
        firstCount = firstInterval;
    }
    @Override
    public final void onInCallAuction(Context context,MarketInfo marketInfo, String aServerTime) {
        if (secondInterval <= 1 || secondCount % secondInterval == 0) {
            onSecond(context, marketInfo, aServerTime);
        }
        secondCount++;
        fourthCount = fourthInterval;
    }

    @Override
    public final void onBetweenCallAuctionAndOpen(Context context, MarketInfo marketInfo, String aServerTime) {
        if (thirdInterval<=1 || thirdCount % thirdInterval == 0) {
            onThird(context, marketInfo, aServerTime);
        }
        thirdCount++;
        fourthCount = fourthInterval;
    }

    protected void onFirst(Context context,MarketInfo marketInfo, String aServerTime) {
        throw null;
    }

    protected void onSecond(Context context,MarketInfo marketInfo, String aServerTime) {
        throw null;
    }

    protected void onThird(Context context, MarketInfo marketInfo, String aServerTime) {
        throw null;
    }

    protected void onFourth(Context context, MarketInfo marketInfo, String aServerTime) {
        throw null;
    }
}
