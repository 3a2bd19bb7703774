/*
 * Keeps account, login and server settings in Android shared preferences through PreferenceUtils,
 * mostly in the "account_data", "server_data" and "market_data" stores, and guards many reads and
 * writes with one shared reentrant lock. Server lists and market config are stored under keys
 * prefixed by getAccountKey, so a guest uses the channel code and a logged-in user uses the stored
 * account string. Server selection keeps a position in preferences and a static in-memory list of
 * type-1 servers, whose error flags switchToNextServer sets and isServerErrored reads.
 * SubscribeCache holds subscription config fetched from the server, mirrors it to a Base64 file in
 * the disk cache dir, and retries failed fetches on the main thread.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.callback.ListResultListener;
import app.net.JsonBuilder;
import app.util2.EncodingUtils;
import app.util2.FileUtils;
import app.util2.JsonUtils;
import app.util2.PreferenceUtils;
import app.util2.PrintUtils;
import com.google.gson.reflect.TypeToken;

import com.cyvivio.app.base.AppConfig;
import com.cyvivio.app.base.KeyedList;
import com.cyvivio.app.module.user.api.ConfigRequester;
import com.cyvivio.app.stats.StatsReporter;
import com.cyvivio.app.wechat.model.WxUserInfoBean;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.user.bean.AppConfigBean;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.main.user.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {
    /**
     * Public lock shared by the account getters and setters; because it is reentrant,
     * setMarketConfig can call getAccountKey, which takes the same lock again on the same thread,
     * without deadlocking.
     */
    public static final Lock lock = new ReentrantLock();
    private static final SubscribeCache subscribeCache = new SubscribeCache();
    /**
     * Static cache of the type-1 servers, shared by all accounts; getServerList fills it lazily
     * when it is empty, and saveServerList empties it so the next read reloads from preferences.
     */
    private static final List<UrlConfigBean.Server> serverList= new ArrayList<>(4);
    /**
     * Guarded both by the class monitor and by lock in setReady and isReady.
     */
    private static boolean ready;

    public static String getH5PathUrl(Context context,String url){
        String  baseUrl = getH5Server(context);
        baseUrl = baseUrl.replace("/appdist","");
        return baseUrl+url;
    }

    public static String getH5Url(Context context,String url){
        return getH5Server(context)+url;
    }

    /**
     * Reads under the shared lock so it cannot interleave with setUserPwd on another thread.
     */
    public static String getUserPwd(Context context){
        String userPwd = "";
        try {
            lock.lock();
            userPwd = PreferenceUtils.getString(context, "account_data","user_pwd");
        }finally {
            lock.unlock();
        }
        return userPwd;
    }

    /**
     * Returns the error flag of the cached server whose buildHttpUrl result equals url exactly; a
     * url matching no server returns false. The flags live on the same server objects that
     * switchToNextServer marks.
     */
    public static boolean isServerErrored(Context context,String url){
        List<UrlConfigBean.Server> list = getServerList(context);
        for(UrlConfigBean.Server server : list){
            String tempUrl = buildHttpUrl(server);
            if(TextUtils.equals(url,tempUrl)){
                return server.isErrServer();
            }
        }
        return false;
    }

    public static void setWxOpenId(Context context,String openId){
        try {
            lock.lock();
            PreferenceUtils.putString(context, "account_data", "wx_open_id", openId);
        }finally {
            lock.unlock();
        }
    }

    public static String getWxOpenId(Context context){
        String openId = "";
        try {
            lock.lock();
            openId = PreferenceUtils.getString(context, "account_data","wx_open_id");
        }finally {
            lock.unlock();
        }
        return openId;
    }

    public static void setPrivacyShow(Context context,boolean isTrue){
        PreferenceUtils.putBoolean(context, "account_data", "is_privacy_show", isTrue);
    }

    public static boolean isPrivacyShow(Context context){
        return PreferenceUtils.getBooleanOrFalse(context, "account_data", "is_privacy_show");
    }

    public static void setFirstChannelReported(Context context, boolean isTrue){
        PreferenceUtils.putBoolean(context, "account_data", "first_shiji_channel", isTrue);
    }

    /**
     * Reads the same key that setFirstChannelReported writes.
     */
    public static boolean isFirstShijiChannel(Context context){
        return PreferenceUtils.getBooleanOrFalse(context, "account_data", "first_shiji_channel");
    }
    /**
     * Writes to the "sp_data" store, not "account_data" like the neighbouring flags.
     */
    public static void setFirstRun(Context context, boolean isTrue){
        PreferenceUtils.putBoolean(context, "sp_data", "isFirstRun", isTrue);
    }

    public static String getWsUrl(){
        UrlConfigBean.Server server = getCurrentServer(UiUtil.getApp());
        if(server !=null){
            return "ws://"+server.getIp() + ":" + server.getServerPort();
        }else{
            return  AppConfig.getFallbackBaseUrl();
        }
    }

    public static String getBaseUrl(){
        return AppConfig.getFallbackBaseUrl();
    }

    /**
     * Pay counts as enabled only when PAY_SWITCH equals "0"; a missing config, a null switch or
     * any other value returns false.
     */
    public static boolean isPayEnabled(Context context){
        AppConfigBean configBean = ThemeUtil.getCodeLogin(context);
        if(configBean ==null){
            return false;
        }
        String payStatus = configBean.getPAY_SWITCH();
        return "0".equals(payStatus);
    }

    public static void setUserAccount(Context context, String account) {
        try {
            lock.lock();
            PreferenceUtils.putString(context, "account_data", "user_account", account);
        }finally {
            lock.unlock();
        }
    }

    public static String getUserAccount(Context context){
        String account = "";
        try {
            lock.lock();
            account = PreferenceUtils.getString(context, "account_data","user_account");
        }finally {
            lock.unlock();
        }
        return account;

    }

    /**
     * Key that scopes per-account preferences: every guest shares the channel code, and other
     * users get the stored account string, which is empty or null if none was saved.
     */
    public static String getAccountKey(Context context) {
        if(isGuest(context)){
            return AppConfig.getChannelCode();
        }
        String userAccount = "";
        try {
            lock.lock();
            userAccount = PreferenceUtils.getString(context, "account_data", "user_account");
        }finally {
            lock.unlock();
        }
        return userAccount;
    }

    public static void setLoginMode(Context context,int mode){
        try {
            lock.lock();
            PreferenceUtils.putInt(context,"account_data","user_login_mode",mode);
        }finally {
            lock.unlock();
        }
    }

    public static int getLoginMode(Context context){
        int mode = 0;
        try {
            lock.lock();
            mode =  PreferenceUtils.getInt(context,"account_data","user_login_mode",0);
        }finally {
            lock.unlock();
        }
        return mode;
    }

    public static void setUserPwd(Context context,String pwd){
        try {
            lock.lock();
            PreferenceUtils.putString(context, "account_data","user_pwd",pwd);
        }finally {
            lock.unlock();
        }
    }

    public static void setCustomerId(Context context, int customerId) {
        try {
            lock.lock();
            PreferenceUtils.putInt(context, "account_data", "customer_id", customerId);
        }finally {
            lock.unlock();
        }
    }

    public static void setGuest(Context context, boolean isGuest){
        try {
            lock.lock();
            PreferenceUtils.putBoolean(context, "account_data", "is_guest", isGuest);
        }finally {
            lock.unlock();
        }

    }

    public static boolean isGuest(Context context){
        boolean guest = false;
        try {
            lock.lock();
            guest =  PreferenceUtils.getBoolean(context, "account_data", "is_guest", false);
        }finally {
            lock.unlock();
        }
        return guest;
    }

    /**
     * Only the inverse of isGuest, so with no guest flag stored (default false) this returns true.
     */
    public static boolean isLoggedIn(Context context){
        return !isGuest(context);
    }

    public static void setMarketConfig(Context context, String config) {
        try {
            lock.lock();
            // The lock is already held here; reentrancy lets getAccountKey lock again.
            String key = getAccountKey(context);
            String configKey = key + "_all_market_config";
            PreferenceUtils.putString(context, "market_data", configKey, config);
        }finally {
            lock.unlock();
        }
    }

    /**
     * Reads the config written by setMarketConfig for the current account key and passes its bms
     * and ums lists to MarketCache. Unlike the setter it does not take the lock, and a value that
     * does not parse to an object leaves MarketCache untouched.
     */
    public static void loadMarketConfig(Context context){
        String key = AccountManager.getAccountKey(context);
        String configKey = key+"_all_market_config";
        String configJsonStr = PreferenceUtils.getString(context, "market_data",configKey);
        UrlConfigBean urlConfigBean = JsonUtils.fromJson(configJsonStr,UrlConfigBean.class);
        if(urlConfigBean != null){
            MarketCache.setMarkets(urlConfigBean.getBms(),urlConfigBean.getUms());

        }
    }

    public static int getCustomerId(Context context) {
        int customerId = -1;
        try {
            lock.lock();
            customerId = PreferenceUtils.getIntOrMinusOne(context, "account_data", "customer_id");
        }finally {
            lock.unlock();
        }
        return customerId;
    }

    public static int getCurrentCustomerId() {
        return getCustomerId(UiUtil.getApp());
    }

    public static void setUserInfo(Context context, UserInfoBean userInfoBean) {
        PreferenceUtils.putString(context, "account_data", "user_info", JsonUtils.toJson(userInfoBean));
    }

    public static UserInfoBean getUserInfo(Context context) {
        String jsonString = PreferenceUtils.getString(context, "account_data", "user_info");
        return JsonUtils.fromJson(jsonString, UserInfoBean.class);
    }

    public static void setWxUserInfo(Context context,WxUserInfoBean wxUserInfo) {
        PreferenceUtils.putString(context, "account_data", "user_wx_info", JsonUtils.toJson(wxUserInfo));
    }

    public static WxUserInfoBean getWxUserInfo(Context context) {
        String jsonString = PreferenceUtils.getString(context, "account_data", "user_wx_info");
        return JsonUtils.fromJson(jsonString, WxUserInfoBean.class);
    }

    public static void setSessionCode(Context context, String sessionCode) {
        try {
            lock.lock();
            PreferenceUtils.putString(context, "account_data", "session_code", sessionCode);
        }finally {
            lock.unlock();
        }
    }

    public static String getSessionCode(Context context) {
        // The value is read before the finally block unlocks, so the return happens under the
        // lock.
        try {
            lock.lock();
            return PreferenceUtils.getString(context, "account_data", "session_code");
        }finally {
            lock.unlock();
        }
    }

    /**
     * Uses H5_SERVER from the login config when present; otherwise derives it from the fallback
     * base URL by replacing "1080" with "8058/appdist", a segment that getH5PathUrl strips again.
     */
    public static String getH5Server(Context context){
        String url = "";
        AppConfigBean configBean = ThemeUtil.getCodeLogin(context);
        if(configBean !=null){
            url = configBean.getH5_SERVER();
        }else{
            url = AppConfig.getFallbackBaseUrl().replace("1080","8058/appdist");
        }
        return url;
    }

    public static String getCurrentSessionCode() {
        return getSessionCode(UiUtil.getApp());
    }

    // Stores the server list and picks a random server as the starting position
    public static void saveServerList(Context context, List<UrlConfigBean.Server> list) {
        // Null input leaves both the cache and preferences untouched.
        if(list == null){
            return;
        }
        // Emptying the cache forces the next getServerList to reload the list saved below.
        serverList.clear();
        String key = getAccountKey(context);
        String positionKey = key + "_url_position";
        String urlConfigKey = key + "_url_config";
        Random random = new Random();
        int typeCount = 0;
        for(UrlConfigBean.Server server : list){
            if(server.getServerType() == 1){
                typeCount++;
            }
        }
        // Only type-1 servers are counted because getServerList keeps only those, so the stored
        // position indexes the filtered list; for example five servers with three of type 1 give a
        // position of 0, 1 or 2, and no type-1 servers give 0.
        int randomIndex = typeCount > 0 ? random.nextInt(typeCount) : 0;
        if(randomIndex == list.size()){
            randomIndex = 0;
        }
        String configJsonStr = JsonUtils.listToJson(list);
        PrintUtils.debugLogger.print("行情服务器Json:"+configJsonStr);
        // Both the position and the full, unfiltered JSON are stored under keys prefixed by the
        // account key.
        PreferenceUtils.putInt(context, "server_data", positionKey, randomIndex);
        PreferenceUtils.putString(context, "server_data", urlConfigKey, configJsonStr);
    }
    /**
     * Returns a new list on each call, but it holds the same server objects as the cache, so
     * setErrServer on a returned server is visible later to isServerErrored and
     * switchToNextServer.
     */
    public static List<UrlConfigBean.Server> getServerList(Context context) {
        try {
            if(!serverList.isEmpty()){
                List<UrlConfigBean.Server>  copyList = new ArrayList<>(serverList.size());
                copyList.addAll(serverList);
                return copyList;
            }
            // Cache empty: rebuild it from preferences, which also resets every kept server's
            // error flag to false.
            String key = getAccountKey(context);
            String urlConfigKey = key + "_url_config";
            String configJsonStr = PreferenceUtils.getString(context, "server_data", urlConfigKey);
            List<UrlConfigBean.Server> list = JsonUtils.fromJsonList(configJsonStr, new TypeToken<List<UrlConfigBean.Server>>() {
            }.getType());
            List<UrlConfigBean.Server> result = new ArrayList<>();
            serverList.clear();
            // Only servers of type 1 are kept
            for(UrlConfigBean.Server server : list){
                if(server.getServerType() == 1){
                    result.add(server);
                    server.setErrServer(false);
                    serverList.add(server);
                }
            }
            return result;
        }catch (Exception e){
            return  new ArrayList<>(0);
        }
    }

    /**
     * Returns the stored list without filtering by type and without touching the cache or error
     * flags; errors are printed and yield an empty list.
     */
    public static List<UrlConfigBean.Server> loadServerListFromStore(Context context){
        try {
            String key = getAccountKey(context);
            String urlConfigKey = key + "_url_config";
            String configJsonStr = PreferenceUtils.getString(context, "server_data", urlConfigKey);
            return JsonUtils.fromJsonList(configJsonStr,  new TypeToken<List<UrlConfigBean.Server>>() {
            }.getType());
        }catch (Exception e){
            e.printStackTrace();
        }
        return  new ArrayList<>(0);
    }

    public static String getCurrentHttpUrl(){
        UrlConfigBean.Server server = getCurrentServer(UiUtil.getApp());
        return buildHttpUrl(server);
    }

    public static String buildHttpUrl(UrlConfigBean.Server server){
        if(server != null){
            return "http://"+server.getIp() + ":" + server.getHttpPort();
        }else{
            return  AppConfig.getFallbackBaseUrl();
        }
    }

    // Marks the current server as failed and moves on to the next one, wrapping around
    public static UrlConfigBean.Server switchToNextServer(Context context) {
        // Trace: with three servers and stored position 2, nextIndex 3 wraps to 0, server 2 is
        // flagged as errored, server 0 is cleared and 0 is stored. A stored position of -1 gives
        // nextIndex 0 and flags nothing. A single server is returned without changing flags or
        // position; an empty list or an exception returns null.
        try {
            String key = getAccountKey(context);
            String positionKey = key + "_url_position";
            int index = PreferenceUtils.getIntOrMinusOne(context, "server_data", positionKey);
            List<UrlConfigBean.Server> servers = getServerList(context);
            int size = servers.size();
            if (size > 1) {
                int nextIndex = index + 1;
                if (nextIndex < 0 || nextIndex >= size) {
                    nextIndex = 0;
                }
                if (index >= 0 && index < size) {
                    UrlConfigBean.Server oldServer = servers.get(index);
                    oldServer.setErrServer(true);
                }
                UrlConfigBean.Server newServer = servers.get(nextIndex);
                newServer.setErrServer(false);
                PreferenceUtils.putInt(context, "server_data", positionKey, nextIndex);
                return newServer;
            }else if(size == 1){
                return servers.get(0);
            }
        }catch (Exception e){
            PrintUtils.errorLogger.printError("读取下一台行情服务器地址异常",e);
        }
        return null;
    }

    /**
     * A position outside the list falls back to the first server; an empty list makes get(0)
     * throw, which is logged and yields null, and then getWsUrl and buildHttpUrl use the fallback
     * base URL.
     */
    public static UrlConfigBean.Server getCurrentServer(Context context) {
        try {
            String key = getAccountKey(context);
            String positionKey = key + "_url_position";
            int index = PreferenceUtils.getIntOrMinusOne(context, "server_data", positionKey);
            List<UrlConfigBean.Server> servers = getServerList(context);
            int size = servers.size();
            if (index < 0 || index >= size) {
                return servers.get(0);
            } else {
                return servers.get(index);
            }
        }catch (Exception e){
            PrintUtils.errorLogger.printError("读取行情服务器地址异常",e);
        }
        return null;

    }

    public static synchronized void setReady(boolean b) {
        try {
            lock.lock();
            ready = b;
        }finally {
            lock.unlock();
        }
    }

    public static synchronized boolean isReady() {
        try {
            lock.lock();
            return ready;
        }finally {
            lock.unlock();
        }
    }

    public static SubscribeCache getSubscribeCache(){
        return subscribeCache;
    }

    /**
     * Persists only the fun list of subscribe; other fields are not stored.
     */
    public static void saveSubscribe(Context context, SubscribeConfigBean subscribe) {
        List<SubscribeConfigBean.FunBean> funList = subscribe.getFun();
        saveFunSubscribes(context,funList);
    }

    /**
     * Parses the stored JSON array into FunBean objects; a missing or malformed value is caught
     * and yields an immutable empty list.
     */
    public static List<SubscribeConfigBean.FunBean> getFunSubscribes(Context context) {
        String json = PreferenceUtils.getString(context, "account_data", "fun_subscribe_config");
        try {
            return JsonUtils.jsonArrayToList(new JSONArray(json), SubscribeConfigBean.FunBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    private static void saveFunSubscribes(Context context, List<SubscribeConfigBean.FunBean> funList) {
        String json = JsonUtils.listToJson(funList);
        PreferenceUtils.putString(context, "account_data", "fun_subscribe_config", json);
    }

    // Eight digits starting with 5, 6, 8 or 9
    public static boolean isValidPhoneNumber(String phone) throws PatternSyntaxException {
        // For example "51234567" matches, "41234567" fails on the first digit and "5123456" fails
        // on length.
        try {
            return Pattern.compile("^(5|6|8|9)\\d{7}$").matcher(phone).matches();
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * List of SubscribeConfigBean built on the inherited items list, where the first item is the
     * one written to disk; reads and successful fetches replace the whole contents. The file is
     * "<key>_subscribes.txt" in the disk cache dir, holding Base64 text of an object with a "fun"
     * array.
     */
    public static class SubscribeCache extends KeyedList<SubscribeConfigBean> {

        // Other names that callers use for add and for the members below.
        public boolean put(SubscribeConfigBean config) { return add(config); }
        public boolean save(SubscribeConfigBean config) { return add(config); }
        public boolean setConfig(SubscribeConfigBean config) { return add(config); }
        public void put(Context context, String key) { readSubscribeCache(context, key); }
        public void save(Context context, String key) { writeSubscribeCache(context, key); }
        public void update(Context context, String key, String sessionCode, int times) { fetchSubscribesFromServer(context, key, sessionCode, times); }

        /**
         * Writes only the first item's fun list; an empty items list makes get(0) throw, which is
         * reported and logged as a failed write like any other exception.
         */
        public synchronized void writeSubscribeCache(final Context context, String key){
            try{
                SubscribeConfigBean config = items.get(0);
                JsonBuilder jsonBuilder = new JsonBuilder();
                jsonBuilder.put("fun", parseJsonArray(JsonUtils.listToJson(config.getFun())));
                String path = FileUtils.getDiskCacheDir(context, key + "_subscribes.txt").getAbsolutePath();
                String content = EncodingUtils.base64Encode(jsonBuilder.getJson().toString());
                FileUtils.writeText(path, content, false);
                StatsReporter.reportCrash(context,"用户"+key+"写入权限缓存完成");
                PrintUtils.errorLogger.d("SubscribeCache","用户"+key+"写入权限缓存完成");
            }catch (Exception e){
                StatsReporter.reportCrash(context,"用户"+key+"写入权限缓存失败，原因>>"+e.toString());
                PrintUtils.errorLogger.e("SubscribeCache","用户"+key+"写入权限缓存失败，原因>>"+e.toString());
            }
        }

        /**
         * Falls back to an empty array so a fun list that does not parse still produces a file
         * with a "fun" array.
         */
        private JSONArray parseJsonArray(String json) {
            try {
                return new JSONArray(json);
            } catch (Exception e) {
                return new JSONArray();
            }
        }

        /**
         * Reverses writeSubscribeCache: reads the file, Base64-decodes it and rebuilds one config
         * from the "fun" array. Items are cleared only after parsing succeeds, so a missing file
         * or a parse error leaves the current items as they were.
         */
        public synchronized void readSubscribeCache(final Context context, String key){
            try{
                String path = FileUtils.getDiskCacheDir(context, key + "_subscribes.txt").getAbsolutePath();
                StringBuilder sb = FileUtils.readFileGbk(path);
                if(sb !=null){
                    String content = sb.toString();
                    JSONObject jsonObject = new JSONObject(EncodingUtils.base64Decode(content));
                    JSONArray subJsonArray = jsonObject.optJSONArray("fun");
                    SubscribeConfigBean config = new SubscribeConfigBean();
                    config.setFun(JsonUtils.jsonArrayToList(subJsonArray,SubscribeConfigBean.FunBean.class));
                    items.clear();
                    items.add(config);
                    PrintUtils.errorLogger.e("SubscribeCache", "读取权限缓存完成！"+key);
                }else{
                    PrintUtils.errorLogger.e("SubscribeCache", "读取权限缓存失败，原因：没有缓存,"+key);
                }
            }catch (Exception e){
                PrintUtils.errorLogger.printTaggedError("SubscribeCache", "读取权限缓存失败，原因"+e.getMessage()+", "+key,e);
            }
        }

        /**
         * times counts the remaining attempts: each failure other than error code 1031 schedules
         * another call with times - 1, so times 3 gives at most three requests, and zero or less
         * returns at once without a request.
         */
        public void fetchSubscribesFromServer(final Context context, final String key, final String sessionCode, final int times){
            if(times<=0){
                return;
            }
            PrintUtils.debugLogger.d("从线上请求权限信息："+key+", ***, "+times);
            ConfigRequester requester = new ConfigRequester();
            requester.getSubscribeConfig(sessionCode, new ListResultListener<SubscribeConfigBean>() {
                @Override
                public void onError(int code, String msg) {
                    if (code != 1031) {
                        scheduleRetry(context, key, sessionCode, times);
                    }
                }

                @Override
                public void onList(List<SubscribeConfigBean> list, int code, String msg) {
                    // An empty result keeps the current items and file; a non-empty one replaces
                    // the items and rewrites the file for the same key.
                    if (list.size() > 0) {
                        items.clear();
                        items.addAll(list);
                        writeSubscribeCache(context, key);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    scheduleRetry(context, key, sessionCode, times);
                }
            });
        }

        /**
         * Each retry runs one second later on the main looper, whatever thread delivered the
         * failure callback.
         */
        private void scheduleRetry(final Context context, final String key, final String sessionCode, final int times) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> fetchSubscribesFromServer(context, key, sessionCode, times - 1), 1000);
        }
    }



}
