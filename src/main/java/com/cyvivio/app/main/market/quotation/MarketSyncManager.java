/*
 * Keeps the followed market's trade phase current and watches the login session. Two
 * self-reposting tasks on a main-looper Handler drive it: every 30 seconds syncMarketInfo fetches,
 * on a worker, either full market info or only a heartbeat, and every 10 minutes all supported
 * markets reload. Both routes end in dispatchTradeStatus, which classifies the server time and
 * sends local broadcasts. A nested SessionChecker, started as soon as the manager is built, runs a
 * java.util.Timer that re-requests the user config while logged in but not ready, and refreshes
 * user info during hour 01. startTimers begins syncing for the indices given to setIndices; stop
 * or releaseInstance ends it.
 */
package com.cyvivio.app.main.market.quotation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.callback.ListResultListener;
import app.callback.SimpleListener;
import app.util2.DateTimeUtils;
import app.util2.JsonUtils;
import app.util2.PrintUtils;
import app.util2.ThreadUtils;
import app.util.AccountManager;
import app.util.UiUtil;
import app.bus.event.IntPair;

import com.cyvivio.app.module.user.api.ConfigRequester;
import com.cyvivio.app.main.market.quotation.entity.CallAuction;
import com.cyvivio.app.main.market.quotation.entity.HeartBeat;
import com.cyvivio.app.main.market.quotation.entity.ITradeTime;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.SymbolOCTime;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UserInfoBean;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 从服务器同步市场信息
 *
 * 管理两个定时器任务
 * 1、更新市场信息-600秒一次
 * 2、判断交易时段-30秒一次，主要判断清盘、集合竞价、开盘前两分钟、连续竞价、日期变更等
 */
public class MarketSyncManager {
    /**
     * Symbol used for open/close-time lookups; only a value above 0 makes syncMarketInfo request
     * one that is not yet cached.
     */
    private int symbolIndex;
    /**
     * True while syncTask is not posted; it is read and written only under the CLEAN_TIMER lock,
     * which keeps startTimers from posting a second copy.
     */
    private boolean syncIdle = true;
    private int marketIndex=0;
    /**
     * Seeded with the device's time until the first server response replaces it.
     */
    private String serverTime = DateTimeUtils.getNowDateTimeString();
    /**
     * Reads the supported market ids, loads the market config, reloads all those markets on a
     * worker while handing this task to the loader, and then reposts itself; startTimers schedules
     * the first run.
     */
    private final MarketInfoUpdater.Task marketRefreshTask=new MarketInfoUpdater.Task() {
        @Override
        public void run()
        {
            final int[] ids = MarketCache.getSupportedMarketIds();
            AccountManager.loadMarketConfig(UiUtil.getApp());

            ThreadUtils.executeRequest(() -> marketRepository.loadMarketInfosByIds(ids,new MarketInfoLoader(this)
            ));
            // Reposting from inside run keeps the 10-minute cycle going until cancelTimers removes
            // it.
            mainHandler.postDelayed(this, 1000 * 60*10);//10分钟重新加载市场信息。
            PrintUtils.debugLogger.d("CleanTimer", "更新所有市场信息。");
        }

        /**
         * The refreshed infos are already cached by the parser; the one of the followed market
         * also moves the clock and the trade phase on.
         */
        @Override
        public void onMarketInfos(List<MarketInfo> infos) {
            for (MarketInfo info : infos) {
                // Null entries are skipped; if the followed market appears more than once, each
                // copy dispatches in turn and the last one sets serverTime.
                if (info != null && info.market == marketIndex) {
                    serverTime = info.serverTime;
                    dispatchTradeStatus(info, info.serverTime);
                }
            }
        }
    };
    /**
     * Each run submits syncMarketInfo to a worker, reposts itself 30 seconds out, counts down
     * remainingSyncs and restarts the session checker, whose new Timer then ticks first 1 second
     * later.
     */
    private final Runnable syncTask=new Runnable() {
        @Override
        public void run()
        {
            ThreadUtils.executeRequest(() -> syncMarketInfo());
            // Reposting and clearing syncIdle happen together under the lock, so startTimers sees
            // the task as already scheduled.
            synchronized (CLEAN_TIMER) {
                syncIdle = false;
                mainHandler.postDelayed(this, 1000 * 30);//30秒
            }
            remainingSyncs--;
            sessionChecker.startChecking();
        }
    };
    /**
     * Serves both as the log tag and as the lock object guarding syncIdle.
     */
    private static final String CLEAN_TIMER = "CleanTimer";

    /**
     * Every handler task runs on the main looper; network work is pushed to ThreadUtils workers
     * from there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QuotationRepository marketRepository = new QuotationRepository();
    /**
     * syncTask counts this down on every run; once it reaches 0, syncMarketInfo stops fetching
     * while syncTask keeps reposting.
     */
    private int remainingSyncs = Integer.MAX_VALUE;

    private final SessionChecker sessionChecker = new SessionChecker();

    private MarketSyncManager() {
        sessionChecker.startChecking();
    }

    /**
     * 获取同步市场数据来源的管理类
     */
    public static MarketSyncManager getInstance() {
        // Creates the manager on first use, checking again inside the class lock after the
        // unlocked test.
        if (null == instance) {
            synchronized (MarketSyncManager.class) {
                if (null == instance) {
                    instance = new MarketSyncManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the current manager without creating one, so it is null before the first getInstance
     * and after stop or releaseInstance.
     */
    public static MarketSyncManager peekInstance() {
        return instance;
    }

    private static MarketSyncManager instance=null;
    /**
     * Runs on a worker thread. A full reload is chosen when nothing is cached or the cached copy
     * came from the cache file; otherwise only a heartbeat moves the clock. Any exception is
     * logged, not rethrown.
     */
    private void syncMarketInfo() {
        try {
            if (remainingSyncs<=0) return;//超过最大同步次数
            final MarketInfo marketInfo = MarketCache.getMarketInfo(marketIndex);
            final QuotationRepository rep=marketRepository;
            //未缓存时加载品种开收盘时间
            if(symbolIndex>0) {
                SymbolOCTime symbolOCTime = MarketCache.getSymbolOCTime(symbolIndex);
                if(null==symbolOCTime){
                    rep.loadSymbolOCTime(symbolIndex,new SimpleListener<SymbolOCTime>() {

                    });
                }
            }
            if(null==marketInfo || marketInfo.isFromCacheFile()) {//如果没市场信息，强制从服务器加载
                rep.loadMarketInfo(marketIndex, new SimpleListener<MarketInfo>()
                {
                    @Override
                    public void onList(List<MarketInfo> datas, int total, String updateTime) {
                        final MarketInfo theInfo = datas.get(0);
                        serverTime = theInfo.serverTime;
                        dispatchTradeStatus(theInfo, theInfo.serverTime);
                    }
                });
            }else{//已经有了市场信息，则只读取时间
                // The heartbeat time is written into the cached MarketInfo object before dispatch,
                // because buildActionIntent reads marketInfo.serverTime for the broadcast extra.
                rep.loadHeartBeat(new SimpleListener<HeartBeat>()
                {
                    @Override
                    public void onList(List<HeartBeat> datas, int total, String updateTime) {
                        final HeartBeat heartBeat = datas.get(0);
                        final MarketInfo theInfo = marketInfo;
                        theInfo.serverTime = heartBeat.serverTime;
                        serverTime = theInfo.serverTime;
                        MarketCache.updateServerTime(heartBeat.serverTime);//同步服务器时间
                        dispatchTradeStatus(theInfo, heartBeat.serverTime);
                    }
                });

            }
        } catch (Exception ex) {
            PrintUtils.debugLogger.logException(CLEAN_TIMER, "执行同步失败", ex);
        }
    }

    /**
     * Stops and drops the shared manager; with no manager it does nothing, so repeat calls have no
     * effect.
     */
    public static void releaseInstance(){
        final MarketSyncManager theManager = instance;

        if(null!=theManager){
            theManager.stop();
            instance=null;
        }
    }

    /**
     * Marking syncTask idle lets the next startTimers post it immediately; both pending handler
     * tasks are removed.
     */
    private void cancelTimers() {
        synchronized (CLEAN_TIMER) {
            syncIdle = true;
            mainHandler.removeCallbacks(syncTask);
        }
        mainHandler.removeCallbacks(marketRefreshTask);
    }

    /**
     * True in the inclusive span from the first open to 2 past it, e.g. a first open of 570 gives
     * 570 to 572. During the symbol's night session, the span is taken from the symbol's own first
     * open shifted by 1440.
     */
    private boolean isInOpenWindow(MarketInfo marketInfo, String serverTime) {
        long firstOpen = marketInfo.getFirstOpen();

        long end = firstOpen + 2;
        long nowTime = parseServerTime(serverTime);
        SymbolOCTime oc = MarketCache.querySymbolOCTime(UiUtil.getApp(),symbolIndex);
        if(null!=oc && oc.inNightPlateTime(nowTime)){//夜盘
            firstOpen = oc.getFirstOpen()+1440;
            end=firstOpen+2;
        }
        return nowTime >= firstOpen && nowTime <= end;
    }

    /**
     * 集合竞价之后，开盘之前
     * @param marketInfo
     * @param serverTime
     * @return
     */
    private boolean isInPostAuctionPreOpen(MarketInfo marketInfo, String serverTime){
        // Both comparisons are strict; a market without callAuction never qualifies. callBeginTime
        // here holds the auction end.
        CallAuction callAuction = marketInfo.callAuction;
        if(callAuction!=null){
            // callAuction bounds and openTime are divided by 60 before they are compared with
            // parseServerTime's value, while getFirstOpen and the symbol's times are used as they
            // are.
            long callBeginTime = callAuction.end/60L;
            long tradeBeginTime = marketInfo.getFirstOpen();
            long nowTime = parseServerTime(serverTime);
            return (nowTime > callBeginTime&&nowTime < tradeBeginTime);
        }

        return false;
    }

    /**
     * The symbol's open/close times, when cached, replace the market's own hours as the subject;
     * TradeTimeHelper makes the decision.
     */
    private boolean isInContinuousTrade(MarketInfo marketInfo, String serverTime) {
        SymbolOCTime oc = MarketCache.querySymbolOCTime(UiUtil.getApp(), symbolIndex);
        final ITradeTime subject=(null!=oc) ? oc : marketInfo;
        return TradeTimeHelper.getInstance().isTradeTime(subject, parseServerTime(serverTime));
    }

    /**
     * Half-open span from openTime/60 up to, but not including, the first open; in the symbol's
     * night session both ends move to the symbol's times plus 1440.
     */
    private boolean isInClearWindow(MarketInfo marketInfo, String serverTime) {
        long tradeBeginTime = marketInfo.openTime/60L;
        long nowTime = parseServerTime(serverTime);
        long tradeEndTime = marketInfo.getFirstOpen();

        SymbolOCTime oc = MarketCache.querySymbolOCTime(UiUtil.getApp(),symbolIndex);
        if(null!=oc && oc.inNightPlateTime(nowTime)){//夜盘
            tradeBeginTime = oc.open + 1440;
            tradeEndTime=1440+oc.getFirstOpen();
        }
        return nowTime >= tradeBeginTime && nowTime < tradeEndTime;
    }

    /**
     * Inclusive at both ends, so a time equal to the auction end counts as auction;
     * isInPostAuctionPreOpen excludes that value with its strict test.
     */
    private boolean isInCallAuction(MarketInfo marketInfo, String serverTime) {
        CallAuction callAuction = marketInfo.callAuction;
        if(callAuction!=null) {
            long callBeginTime = callAuction.begin/60L;
            long callEndTime = callAuction.end/60L;
            long nowTime = parseServerTime(serverTime);
            return (nowTime >= callBeginTime && nowTime <= callEndTime);
        }
        return false;
    }


    /**
     * Repeated calls never double-post syncTask, because syncIdle gates the post. The 10-minute
     * refresh is removed and rescheduled, so each call pushes the next refresh a full 10 minutes
     * out.
     */
    public void startTimers(){
        synchronized (CLEAN_TIMER) {
            if(syncIdle) {
                mainHandler.post(syncTask);
            }
            syncIdle = false;
        }
        mainHandler.removeCallbacks(marketRefreshTask);
        mainHandler.postDelayed(marketRefreshTask, 1000 * 60*10);
    }
    /**
     * Compares the parsed server time with the trade day that MarketInfo derives from that same
     * time; any mismatch sends dispatch to OTHERS.
     */
    private boolean isSameTradeDay(MarketInfo marketInfo, String serverTime) {
        final String strADay = DateTimeUtils.normalizeServerTime(serverTime);
        final String aDAy= marketInfo.getCurrentTradeDay(serverTime);

        return DateTimeUtils.parseDateTime(strADay)==DateTimeUtils.parseDateTime(aDAy);
    }

    /**
     * Takes effect on the next sync or refresh; a symbolIndex of 0 or less turns off the
     * open/close-time request in syncMarketInfo.
     */
    public void setIndices(int marketIndexInCache,int symbolIndexInCache){
        marketIndex=marketIndexInCache;
        symbolIndex = symbolIndexInCache;
    }

    /**
     * Cancels both handler tasks and the session timer, then clears the singleton; a later
     * getInstance builds a fresh manager whose constructor restarts session checks.
     */
    public void stop()
    {
        cancelTimers();
        sessionChecker.stopChecking();
        instance=null;
    }

    /**
     * Static time of the previous session tick, used to log the gap between ticks; 0 means no tick
     * has happened yet.
     */
    private static long lastTickMillis=0;
    /**
     * The labeled block lets each branch break out after broadcasting, so the first matching test
     * wins: a different trade day, then the clear window, then the opening window, then continuous
     * trading, and otherwise OTHERS.
     */
    private void dispatchTradeStatus(MarketInfo marketInfo, String serverTime)
    {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(UiUtil.getApp());

        String nowTime= formatServerTime(serverTime, marketInfo.timeZone);
        String colorString=" 市场："+"["+marketInfo.market+", "+marketInfo.marketName+"]";

        mark:{
            if(!isSameTradeDay(marketInfo, serverTime)){
                //不同交易日
                PrintUtils.debugLogger.d(CLEAN_TIMER, nowTime+" "+"不同的交易日；"+colorString);
                broadcastManager.sendBroadcast(buildActionIntent("dzkj.app.action.OTHERS",marketInfo));
                break mark;
            }
            if(isInClearWindow(marketInfo, serverTime)){
                //清盘时间范围内
                if(isInCallAuction(marketInfo, serverTime)){
                    PrintUtils.debugLogger.d(CLEAN_TIMER, nowTime+" "+"清盘时间范围内：集合竞价期间；"+colorString);
                    broadcastManager.sendBroadcast(buildActionIntent("dzkj.app.action.IN_CALL_AUCTION",marketInfo));
                }else if(isInPostAuctionPreOpen(marketInfo, serverTime)){//集合竞价之后，开盘之前
                    PrintUtils.debugLogger.d(CLEAN_TIMER, nowTime+" "+"清盘时间范围内：集合竞价之后，开盘之前；"+colorString);
                    broadcastManager.sendBroadcast(buildActionIntent("dzkj.app.action.BETWEEN_CALL_AUCTION_AND_OPEN",marketInfo));
                }else{
                    PrintUtils.debugLogger.d(CLEAN_TIMER, nowTime+" "+"清盘时间范围内；"+colorString);
                    broadcastManager.sendBroadcast(buildActionIntent("dzkj.app.action.CLEAR_DATA",marketInfo));
                }
                break mark;
            }

            if(isInOpenWindow(marketInfo, serverTime)){
                //开盘时间前2分钟内
                PrintUtils.debugLogger.d(CLEAN_TIMER, nowTime+" "+"连续竞价时间且开盘前两分钟内；"+colorString);
                // The opening window is the only branch that sends two actions: trend sync first,
                // then in-trade.
                broadcastManager.sendBroadcast(buildActionIntent("dzkj.app.action.SYNC_TREND_DATA",marketInfo));
                broadcastManager.sendBroadcast(buildActionIntent("dzkj.app.action.IN_TRADE_TIME",marketInfo));
                break mark;
            }

            if(isInContinuousTrade(marketInfo, serverTime)){
                //连续竞价时间
                PrintUtils.debugLogger.d(CLEAN_TIMER, nowTime+" "+"连续竞价时间；"+colorString);
                broadcastManager.sendBroadcast(buildActionIntent("dzkj.app.action.IN_TRADE_TIME",marketInfo));
                break mark;
            }

            //其他
            PrintUtils.debugLogger.d(CLEAN_TIMER, nowTime+" "+"非交易时间段内；"+colorString);
            broadcastManager.sendBroadcast(buildActionIntent("dzkj.app.action.OTHERS",marketInfo));
        }
    }

    /**
     * Shifts the time by timeZone hours (8 gives 28,800,000 ms) and formats it for log lines only;
     * a parse failure yields an empty string instead of an exception.
     */
    private String formatServerTime(String serverTime,int timeZone){
        long timeOffset=timeZone*3600000;
        try{
            long nowTime=DateTimeUtils.parseDateTimeOffset(serverTime, timeOffset);
            final Date date = new Date(nowTime);
            return DateTimeUtils.timeFormat.format(date);
        }catch (Exception ex){
            return "";
        }
    }
    private long parseServerTime(String serverTime){
        return MarketUtils.parseMinuteOfDay(serverTime);
    }
    /**
     * Each intent carries the market's server time string and the whole MarketInfo as a
     * Serializable extra.
     */
    private Intent buildActionIntent(String action,MarketInfo marketInfo){
        Intent intent=new Intent(action);
        Bundle extras=new Bundle();
        extras.putString("serverTime",marketInfo.serverTime);
        extras.putSerializable("marketInfo",marketInfo);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Falls back to the device's current time when no server time is held.
     */
    public String getServerTime() {
        if(!TextUtils.isEmpty(serverTime)){
            return serverTime;
        }
        else {
            return DateTimeUtils.getNowDateTimeString();
        }
    }

    /**
     * Static flag that lets the hour-01 user-info refresh start once per window: it is cleared
     * when a refresh starts and set again on failure, on an unparsable bean, or on any requesting
     * tick outside hour 01.
     */
    private static boolean userInfoIdle = true;
    private static class SessionChecker{

        private boolean requestIdle = true;
        private final ConfigRequester sessionApi = new ConfigRequester();
        private Timer timer;
        SessionChecker() {
        }

        /**
         * Replaces any running timer, so the repeated calls from syncTask keep a single schedule
         * whose first tick comes 1 second after each call.
         */
        public void startChecking()
        {
            if(timer !=null){
                timer.cancel();
            }
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    if(lastTickMillis!=0){
                        // The chained % operations keep only the part below one minute and turn it
                        // into whole seconds: a 90,000 ms gap logs 30, and 61,000 ms logs 1.
                        long gap = (DateTimeUtils.nowMillis()-lastTickMillis)%86400000%3600000%60000/1000;
                        PrintUtils.debugLogger.log("时间间隔:"+gap);
                    }
                    lastTickMillis= DateTimeUtils.nowMillis();
                    if (AccountManager.isLoggedIn(UiUtil.getApp())) {
                        // Work happens only for a logged-in account that is not ready, and only
                        // when no user-config request is in flight; each callback of that request
                        // sets requestIdle back.
                        if (requestIdle && !AccountManager.isReady()) {
                            requestIdle = false;
                            final String sessionCode = AccountManager.getCurrentSessionCode();
                                sessionApi.getUserConfig(sessionCode,
                                new SimpleListener<JSONObject>(){
                                    @Override
                                    public void onList(List<JSONObject> datas, int total, String updateTime){
                                        requestIdle = true;
                                    }

                                    @Override
                                    public void onError(int errorcode, String message) {
                                        requestIdle = true;
                                        // 1031 and 401 get their own error lines; any other code
                                        // is logged as info together with its message.
                                        if(errorcode==1031) {
                                            PrintUtils.debugLogger.e("CheckOffline", "已踢线！不合法的sessionCode, 进程PID="+android.os.Process.myPid());
                                        }
                                        else if(errorcode == 401){
                                            PrintUtils.debugLogger.e("CheckOffline", "sessionCode已失效！不合法的sessionCode, 进程PID="+android.os.Process.myPid());
                                        } else
                                            PrintUtils.debugLogger.i("CheckOffline", "刷新sessionCode回包异常，code="+errorcode + ", msg="+message);
                                    }

                                    @Override
                                    public void onFailure(String message){
                                        requestIdle = true;
                                    }
                                });

                            // The hour comes from this tick's timestamp, so the user info is
                            // fetched only during hour 01, and a tick in any other hour rearms it.
                            String hourStr = DateTimeUtils.formatWithPattern(lastTickMillis, "HH");
                            if(!"".equals(hourStr) && null!=hourStr){
                                if("01".equals(hourStr) && userInfoIdle){
                                    userInfoIdle = false;
                                    sessionApi.getJsonConfig(sessionCode,
                                            new SimpleListener<JSONObject>(){
                                                @Override
                                                public void onList(List<JSONObject> datas, int total, String updateTime){
                                                    // An empty result leaves userInfoIdle false until
                                                    // the hour changes; a bean that fails to parse
                                                    // rearms it at once.
                                                    if(datas.size()>0){
                                                        String jsonStr = datas.get(0).toString();
                                                        UserInfoBean userbean = JsonUtils.fromJson(jsonStr,UserInfoBean.class);
                                                        if(null!=userbean){
                                                            AccountManager.setUserInfo(UiUtil.getApp().getBaseContext(), userbean);
                                                            subscribe(UiUtil.getApp().getBaseContext(), sessionCode);
                                                            PrintUtils.debugLogger.i("CheckOffline", "用户信息："+hourStr);
                                                            // After the user info is stored, the subscription
                                                            // config is refreshed and IntPair(11) is posted on
                                                            // the default EventBus.
                                                            EventBus.getDefault().post(new IntPair(11));
                                                        }else userInfoIdle = true;
                                                    }
                                                }

                                                @Override
                                                public void onError(int errorcode, String message) {
                                                    userInfoIdle = true;
                                                }

                                                @Override
                                                public void onFailure(String message){
                                                    userInfoIdle = true;
                                                }
                                            });
                                }else if(!"01".equals(hourStr)){
                                    userInfoIdle = true;
                                }

                            }
                                  PrintUtils.debugLogger.i("CheckOffline", "小时："+hourStr);

                            //产生新事件
                            if (checkCount % 12 == 0) {
                                final IntPair requestEvent = new IntPair(10);
                                EventBus.getDefault().post(requestEvent);
                            }
                            checkCount++;
                            PrintUtils.debugLogger.d("CheckOffline", "检测账号踢线！进程PID="+android.os.Process.myPid()+", TID="+Thread.currentThread().getId());
                        }
                    }
                }

            }, 1000,30*1000);//一秒之后开始第一次检查，然后每隔30秒check一次。
        }

        /**
         * Cancels the timer but keeps the field, so a later startChecking cancels it again and
         * creates a new one.
         */
        public void stopChecking(){
            if(timer !=null){
                timer.cancel();
            }
            PrintUtils.errorLogger.print("检测踢线线程中断，检测停止!");
        }

        /**
         * Replaces the cached subscribe config with the first returned bean and saves it under the
         * account key. Success keeps userInfoIdle false; an error or failure sets it true so the
         * hour-01 refresh can run again.
         */
        public void subscribe(final Context context, final String sessionCode)
        {
            sessionApi.getSubscribeConfig(sessionCode, new ListResultListener<SubscribeConfigBean>()
            {
                @Override
                public void onList(List<SubscribeConfigBean> bean, int total, String updateTime)
                {
                    userInfoIdle = false;
                    AccountManager.getSubscribeCache().clear();
                    AccountManager.getSubscribeCache().setConfig(bean.get(0));
                    AccountManager.getSubscribeCache().save(context.getApplicationContext(), AccountManager.getAccountKey(context));
                }

                @Override
                public void onError(int errorcode, String message)
                {
                    PrintUtils.debugLogger.log("订阅响应回调错误：" + errorcode + ",Message:" + message);
                    userInfoIdle = true;
                }

                @Override
                public void onFailure(String message)
                {
                    PrintUtils.debugLogger.log("订阅响应回调空：" + message);
                    userInfoIdle = true;
                }
            });
        }
        private int checkCount;
    }

}
