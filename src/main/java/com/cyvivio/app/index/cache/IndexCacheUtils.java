/*
 * Stores and reads a user's chart indicator choices in Android preferences, and turns indicator
 * ids into display names through the IndexFile kept in IndexThreadState.repositoryHolder for the
 * calling thread. It uses two stores, each chosen per account. A file named by getChartKeyPrefix
 * holds the ordered main and sub chart id lists, the main chart weight and the first-load flags. A
 * file named by getPrefsName holds the full skill list as JSON under key_all_skill, plus the index
 * version. initDefaults seeds empty lists and then starts a background thread that rewrites both
 * chart lists through filterAvailable, and reads of the skill list fall back to getDefaultSkills
 * when nothing usable is stored.
 */
package com.cyvivio.app.index.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.AccountManager;
import app.util.AppUtil;
import app.util2.PreferenceUtils;
import app.util2.PrintUtils;

import com.cyvivio.app.indicator.IndicatorCalculator;
import com.cyvivio.app.indicator.IndicatorUtils;
import com.cyvivio.app.main.index.entity.IndexCacheData;
import com.cyvivio.app.main.index.entity.IndexFile;
import com.cyvivio.app.main.index.entity.IndexInfo;

import dz.astock.shiji.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexCacheUtils {
    /**
     * Per-thread BufferProvider slot; ThreadLocal.get() returns null on any thread that never set
     * it.
     */
    public static final ThreadLocal<BufferProvider> threadBuffer = new ThreadLocal<>();

    /**
     * The fixed built-in ids map to localized resource strings, and any other id takes the name of
     * its entry in the calling thread's repository. The result stays equal to id when the id is
     * unknown, when no repository is set on this thread, or when any lookup throws, because the
     * empty catch leaves name at its first value.
     */
    public static String getShortName(Context context, String id) {
        String name = id;
        try {
            if ("三线出击".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_3line);
            } else if ("主力吸筹".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_zlxc_line);
            } else if ("主力出货".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_zlch_line);
            } else if ("庄家抬轿".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_zjtj_line);
            } else if ("趋势柱线".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_qszx_line);
            } else if ("狙击手".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.jjs_line);
            } else if ("济安线".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_janx_line);
            } else if ("ICHI".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_ymjh_line);
            } else if ("金盾指标".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_cyvivio_line);
            } else if ("成交量".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_volume);
            } else {
                IndexInfo item = findEntity(id);
                name = item != null ? item.name : id;
            }
        } catch (Exception ex) {
        }

        return name;
    }


    /**
     * Uses the same dispatch as getShortName but returns description strings, and it covers more
     * built-in ids such as MA, BOLL and BRAR. For ids resolved through the repository, the desc
     * field is returned directly from the inner branch without passing through name, and id is
     * returned when no entry is found.
     */
    public static String getDisplayName(Context context, String id) {
        String name = id;
        try {
            if ("三线出击".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_3line_desc);
            } else if ("主力吸筹".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_zlxc_line_desc);
            } else if ("主力出货".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_zlch_line_desc);
            } else if ("庄家抬轿".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_zjtj_line_desc);
            } else if ("趋势柱线".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_qszx_line_desc);
            } else if ("狙击手".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.jjs_line_desc);
            } else if ("济安线".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_janx_line_desc);
            } else if ("ICHI".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_ymjh_line_desc);
            } else if ("MA".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.ma_line_desc);
            } else if ("金盾指标".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_cyvivio_line_desc);
            } else if ("BOLL".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_boll_line_desc);
            } else if ("EMA".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_ema_line_desc);
            } else if ("SAR".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_sar_line_desc);
            } else if ("SMA".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_sma_line_desc);
            } else if ("PBX".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_pbx_line_desc);
            } else if ("MIKE".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_mike_line_desc);
            } else if ("KD".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_kd_line_desc);
            } else if ("ASI".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_asi_line_desc);
            } else if ("PSY".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_psy_line_desc);
            } else if ("CR".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_cr_line_desc);
            } else if ("VR".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_vr_line_desc);
            } else if ("BRAR".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_brar_line_desc);
            } else if ("成交量".equals(id)) {
                name = IndicatorUtils.getStringFromRes(context, R.string.index_volume);
            } else {
                IndexInfo item = findEntity(id);
                return item != null ? item.desc : id;
            }
        } catch (Exception ex) {
        }
        return name;
    }


    /**
     * Reads the IndexFile from a ThreadLocal, so it returns null on any thread that has not stored
     * one there, such as a newly started Thread. Callers then fall back to the raw id or leave
     * flags as they are.
     */
    public static IndexInfo findEntity(String id) {
        IndexFile resp = IndexThreadState.repositoryHolder.get();
        if (resp != null) {
            return resp.getIndex(id);
        }

        return null;
    }

    /**
     * The main list is seeded with IndicatorCalculator.MA_NAMES only when it is empty and
     * isFirstLoadMainSkill is missing or true. The flag is cleared first, so a list that is
     * emptied later is not refilled, and a non-empty list also clears it. The sub flag is cleared
     * only when IndexAccess returned at least one name, so an empty result lets the next call try
     * again. The background sync starts on every call, after these writes.
     */
    public static void initDefaults(Context context) {
        List<String> mainChartViews = IndexCacheUtils.getMainChartViews(context);
        String fileName = getChartKeyPrefix(context);
        // 主图指标新用户要初始化
        if (mainChartViews.isEmpty() && PreferenceUtils.getBoolean(context, fileName, "isFirstLoadMainSkill", true)) {
            PreferenceUtils.putBoolean(context, fileName, "isFirstLoadMainSkill", false);
            String[] maNames = IndicatorCalculator.MA_NAMES;
            for (String name : maNames) {
                // Each call re-reads and rewrites the stored JSON, so the list ends up in MA_NAMES
                // order, without empty names or repeats.
                addMainChartView(context, name);
            }
        } else if (!mainChartViews.isEmpty()) {
            PreferenceUtils.putBoolean(context, fileName, "isFirstLoadMainSkill", false);
        }
        // 副图指标新用户要初始化
        List<String> subChartViews = IndexCacheUtils.getSubChartViews(context);
        if (subChartViews.isEmpty() && PreferenceUtils.getBoolean(context, fileName, "isFirstLoadSubSkill", true)) {
            List<String> availableNames = IndexAccess.getAvailableNames(context);
            if (availableNames.size() > 0) {
                for (String name : availableNames) {
                    // Empty names are skipped here, and appendToList would ignore them as well.
                    if (!TextUtils.isEmpty(name)) {
                        IndexCacheUtils.addSubChartView(context, name);
                    }
                }
                PreferenceUtils.putBoolean(context, fileName, "isFirstLoadSubSkill", false);
            }
        }
        syncSkillsInBackground(context);
    }

    /**
     * 封装保存副图指标的方法
     */
    public static void addSubChartView(Context context, String id) {
        appendToList(context, id, "sub_chart_view");
    }

    /**
     * 封装保存主图指标的方法
     */
    public static void addMainChartView(Context context, String id) {
        appendToList(context, id, "main_chart_view");
    }

    /**
     * Stored under the name from getPrefsName rather than under the chart prefix; isIndexExpanded
     * reads it back with a default of false.
     */
    public static void setIndexExpanded(Context context, boolean b) {
        PreferenceUtils.putBoolean(context, getPrefsName(context), "expand_index", b);
    }


    public static boolean isIndexExpanded(Context context) {
        return PreferenceUtils.getBoolean(context, getPrefsName(context), "expand_index", false);
    }

    /**
     * 将旧版的指标代码映射为对应的指标名称
     */
    private static String mapLegacyName(String mainChartView) {
        String last;
        if ("JJS".equals(mainChartView)) {
            last = "狙击手";
        } else if ("ZJTJ".equals(mainChartView)) {
            last = "庄家抬轿";
        } else if ("SXCJ".equals(mainChartView)) {
            last = "三线出击";
        } else if ("ZLXC".equals(mainChartView)) {
            last = "主力吸筹";
        } else if ("ZLXC2".equals(mainChartView)) {
            last = "主力吸筹2";
        } else if ("ZLCH".equals(mainChartView)) {
            last = "主力出货";
        } else if ("JANX".equals(mainChartView)) {
            last = "济安线";
        } else if ("QSZX".equals(mainChartView)) {
            last = "趋势柱线";
        } else if ("CYVIVIO".equals(mainChartView)) {
            last = "金盾指标";
        } else {
            last = mainChartView;
        }
        return last;
    }


    /**
     * Overwrites data.enabled with the repository entry's isFlagSet(). When the id is unknown or
     * no repository is set on this thread, the value from the constructor or the JSON is kept.
     */
    private static void applyEnabledFlag(String id, IndexCacheData data) {
        IndexInfo info = findEntity(id);
        if (info != null) {
            data.enabled = info.isFlagSet();
        }
    }

    /**
     * 获取本地默认的指标组
     */
    public static List<IndexCacheData> getDefaultSkills(Context context) {
        // Holds seventeen built-in entries; the capacity of 22 only presizes the list.
        List<IndexCacheData> skills = new ArrayList<>(22);
        skills.add(new IndexCacheData("MA", true));
        skills.add(new IndexCacheData("KDJ", false));
        skills.add(new IndexCacheData("MACD", false));
        skills.add(new IndexCacheData("短线操作", true));
        skills.add(new IndexCacheData("中线操作", true));


        skills.add(new IndexCacheData("操盘提醒", false));
        skills.add(new IndexCacheData("庄家抬轿", false));
        skills.add(new IndexCacheData("成交量", false));
        skills.add(new IndexCacheData("主力吸筹", false));
        skills.add(new IndexCacheData("箱体", true));
        skills.add(new IndexCacheData("金盾指标", true));
        skills.add(new IndexCacheData("机构拉抬", false));
        skills.add(new IndexCacheData("超跌反弹", false));
        skills.add(new IndexCacheData("洗盘结束", false));
        skills.add(new IndexCacheData("游击涨停", false));
        skills.add(new IndexCacheData("逆势强龙", false));
        skills.add(new IndexCacheData("主战系统", true));


        // Name, description and flag are filled in for each entry, so the defaults follow the
        // current resources and this thread's repository.
        for (IndexCacheData info : skills) {
            info.name = getShortName(context, info.id);
            info.desc = getDisplayName(context, info.id);
            applyEnabledFlag(info.id, info);
        }

        return skills;
    }

    /**
     * 在后台线程中过滤主图、副图指标并重新保存
     */
    public static void syncSkillsInBackground(Context context) {
        // Each call starts a new thread. For each list it reads the ids, maps legacy codes, drops
        // entries whose IndexAccess status is not 1, and saves the result back. An empty result is
        // stored as "[]" because defaultValue is "". Exceptions are only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    List<String> mainSkills = getMainChartViews(context);
                    List<String> newMainSkills = filterAvailable(mainSkills, context);
                    IndexCacheUtils.saveMainChartViews(context, newMainSkills, "");
                    List<String> subSkills = getSubChartViews(context);
                    List<String> newSubSkills = filterAvailable(subSkills, context);
                    IndexCacheUtils.saveSubChartViews(context, newSubSkills, "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns the mapped names in their original order, so saving the result replaces a stored
     * legacy code with its name. For example, ["JJS", "X"] where only the name mapped from JJS has
     * status 1 yields a one-item list. Duplicates are kept.
     */
    private static List<String> filterAvailable(List<String> ids, Context context) {
        List<String> newIds = new ArrayList<>();
        for (String id : ids) {
            String name = mapLegacyName(id);
            int status = IndexAccess.getStatus(context, name);
            if (status == 1) {
                newIds.add(name);
            }
        }

        return newIds;
    }

    /**
     * Stored per account under the chart prefix; getMainChartWeight reads it back with a default
     * of 1.
     */
    public static void setMainChartWeight(Context context, int weight) {
        PreferenceUtils.putInt(context, getChartKeyPrefix(context), "main_chart_weight_view", weight);
    }

    /**
     * 将主图、副图中不在给定指标列表里的指标删除，并广播通知
     */
    public static void syncSkillChanges(Context context, List<IndexCacheData> data) {
        // 将主副图的删除指标数据，更新至缓存
        Map<String, IndexCacheData> skillMap = toMap(data);
        // Each main id missing from data sends a local chart.view.change_skill broadcast carrying
        // new IndexCacheData(id, true), while ids that are found are kept in order. The sub pass
        // does the same with false. Matching goes by id through toMap, so when data holds
        // duplicate ids the last one wins.
        List<String> newMain = new ArrayList<>();
        List<String> mainSkills = getMainChartViews(context);
        for (String mainSkill : mainSkills) {
            IndexCacheData item = skillMap.get(mainSkill);
            if (item == null) {
                Intent intent = new Intent("chart.view.change_skill");
                intent.putExtra("mainSkill", new IndexCacheData(mainSkill, true));
                AppUtil.sendLocalBroadcast(context, intent);
            } else {
                newMain.add(mainSkill);
            }
        }
        // 将最新的主图指标保存起来
        saveMainChartViews(context, newMain, "");
        // The list is reused for the sub pass. saveStringList has already turned it into a string,
        // so clearing it does not touch the stored value. If every id was removed, "[]" was saved.
        newMain.clear();
        List<String> subSkills = getSubChartViews(context);
        for (String mainSkill : subSkills) {
            IndexCacheData item = skillMap.get(mainSkill);
            if (item == null) {
                Intent intent = new Intent("chart.view.change_skill");
                intent.putExtra("mainSkill", new IndexCacheData(mainSkill, false));
                AppUtil.sendLocalBroadcast(context, intent);
            } else {
                newMain.add(mainSkill);
            }
        }
        // 将最新的副图指标保存起来
        saveSubChartViews(context, newMain, "");
        newMain.clear();
    }

    /**
     * All guests share one file, and each signed-in user gets a file named by their account key.
     * getPrefsName switches on AppUtil.isFeatureEnabled instead of the guest check, so the two
     * stores can pick different identities.
     */
    private static String getChartKeyPrefix(Context context) {
        String currentId = AccountManager.isGuest(context) ? "guest" : AccountManager.getAccountKey(context);
        return "index_name_" + currentId;
    }

    /**
     * When ids is null or empty, defaultValue is inserted raw between brackets, so it must be JSON
     * element text; passing "" stores "[]".
     */
    public static void saveMainChartViews(Context context, List<String> ids, String defaultValue) {
        saveStringList(context, ids, "main_chart_view", defaultValue);
    }

    /**
     * Reads, changes and writes back the JSON array at key. An empty or missing value starts a new
     * array, and an id already present leaves newString null, so nothing is written. For example,
     * stored ["A"] plus "B" writes ["A","B"], while plus "A" writes nothing. Stored JSON that
     * cannot be parsed throws into the catch, so the id is dropped.
     */
    private static void appendToList(Context context, String id, String key) {
        try {
            if (TextUtils.isEmpty(id)) return;
            String listStr = PreferenceUtils.getStringOrDefault(context, getChartKeyPrefix(context), key, null);
            String newString = null;
            if (!TextUtils.isEmpty(listStr)) {
                JSONArray array = new JSONArray(listStr);
                if (!containsString(array, id)) {
                    array.put(id);
                    newString = array.toString();
                }
            } else {
                JSONArray array = new JSONArray();
                array.put(id);
                newString = array.toString();
            }
            if (!TextUtils.isEmpty(newString)) {
                // The boolean from putString only decides which log line is written.
                if (!PreferenceUtils.putString(context, getChartKeyPrefix(context), key, newString)) {
                    PrintUtils.debugLogger.e("IndexCacheUtils", "写入指标：" + id + "失败！当前所有标标>>" + newString);
                } else {
                    PrintUtils.debugLogger.e("IndexCacheUtils", "写入指标：" + id + "成功！当前所有指标>>" + newString);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keys entries by id, so a later entry with the same id replaces an earlier one; the map is
     * presized to the list size.
     */
    public static Map<String, IndexCacheData> toMap(List<IndexCacheData> cached) {
        Map<String, IndexCacheData> skillMap = new HashMap<>(cached.size());
        for (IndexCacheData item : cached) {
            skillMap.put(item.id, item);
        }
        return skillMap;
    }

    public static List<IndexCacheData> getSavedSkills(Context context) {
        return getSkillsOrDefault(context);
    }

    public static void saveSkills(Context context, List<IndexCacheData> allCacheData) {
        writeSkillsToPrefs(context, allCacheData);
    }

    /**
     * An empty list returns without writing, so saveSkills can never empty the stored list, and
     * getSkillsOrDefault keeps returning the last non-empty one. Each entry goes through toJson
     * into one array under key_all_skill, and apply() writes asynchronously.
     */
    private static void writeSkillsToPrefs(Context context, List<IndexCacheData> skillsToSave) {
        if (skillsToSave.isEmpty()) {
            return;
        }

        JSONArray array = new JSONArray();
        for (IndexCacheData item : skillsToSave) {
            JSONObject object = item.toJson();
            array.put(object);
        }

        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        prefs.edit().putString("key_all_skill", array.toString()).apply();
    }

    /**
     * Names the file for the skill list, the version and the expand flag. It is per account key
     * when AppUtil.isFeatureEnabled is true, and one shared guest file otherwise.
     */
    private static String getPrefsName(Context context) {
        return AppUtil.isFeatureEnabled(context) ? "index_cache_user_" + AccountManager.getAccountKey(context) : "index_cache_guest";
    }

    /**
     * 读取已缓存的指标，没有缓存时返回默认指标
     *
     * @see #getDefaultSkills(Context)
     */
    public static List<IndexCacheData> getSkillsOrDefault(Context context) {
        // An empty stored array, a missing key (read as "[]") and JSON that cannot be parsed all
        // give an empty list here, which selects the defaults.
        List<IndexCacheData> skills = readSavedSkills(context);
        return skills.size() > 0 ? skills : getDefaultSkills(context);
    }

    /**
     * 以指标 id 为键返回指标表
     *
     * @see #getSkillsOrDefault(Context)
     */
    public static Map<String, IndexCacheData> getSkillMap(Context context) {
        return toMap(getSkillsOrDefault(context));
    }

    /**
     * Returns "1.0" when nothing is stored, the same value that resetIndexVersion writes.
     */
    static String getIndexVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        return prefs.getString("key_index_version", "1.0");
    }

    public static void resetIndexVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        prefs.edit().putString("key_index_version", "1.0").apply();
    }

    /**
     * Elements that are not objects are skipped by optJSONObject. After fromJson, name and desc
     * are always recomputed from the id, and enabled is replaced only when this thread's
     * repository knows the id. A JSONException yields an empty list, which getSkillsOrDefault
     * treats as no cache.
     */
    private static List<IndexCacheData> readSavedSkills(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        String json = prefs.getString("key_all_skill", "[]");
        try {
            JSONArray array = new JSONArray(json);
            int count = array.length();
            List<IndexCacheData> skills = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                JSONObject item = array.optJSONObject(i);
                if ( item != null ) {
                    IndexCacheData data = new IndexCacheData();
                    data.fromJson(item);
                    data.name = getShortName(context, data.id);
                    data.desc = getDisplayName(context, data.id);
                    applyEnabledFlag(data.id, data);
                    skills.add(data);
                }
            }

            return skills;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new ArrayList<>(0);
    }

    /**
     * A non-empty list is written in order as a JSON array of its items. A null or empty list, or
     * an exception while building, writes "[" + defaultValue + "]" instead.
     */
    private static void saveStringList(Context context, List<String> ids, String key, String defaultValue) {
        String sp = getChartKeyPrefix(context);
        if (ids != null && ids.size() > 0) {
            try {
                JSONArray arr = new JSONArray();
                for (String item : ids) {
                    arr.put(item);
                }
                if (!PreferenceUtils.putString(context, sp, key, arr.toString())) {
                    PrintUtils.debugLogger.e("IndexCacheUtils", "写入指标列表失败：" + arr.toString());
                } else {
                    PrintUtils.debugLogger.e("IndexCacheUtils", "写入指标列表成功：" + arr.toString());
                }
            } catch (Exception ex) {
                PreferenceUtils.putString(context, sp, key, "[" + defaultValue + "]");
            }
        } else {
            PreferenceUtils.putString(context, sp, key, "[" + defaultValue + "]");
        }
    }

    /**
     * Scans linearly and compares with TextUtils.equals. An empty mainSkill skips every element
     * and reports false, though appendToList has already returned in that case.
     */
    private static boolean containsString(JSONArray array, String mainSkill) {
        boolean exists = false;
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                String item = array.optString(i);
                if (TextUtils.isEmpty(mainSkill)) {
                    continue;
                }

                if (TextUtils.equals(mainSkill, item)) {
                    exists = true;
                    break;
                }

            }
        }
        return exists;
    }

    public static int getMainChartWeight(Context context) {
        return PreferenceUtils.getInt(context, getChartKeyPrefix(context), "main_chart_weight_view", 1);
    }

    public static List<String> getMainChartViews(Context context) {
        return readStringList(context, "main_chart_view");
    }

    /**
     * A missing or empty value, or JSON that fails to parse, gives an empty list. Otherwise
     * elements are read with optString, so order and duplicates are kept as stored.
     */
    private static List<String> readStringList(Context context, String key) {
        String listStr = PreferenceUtils.getStringOrDefault(context, getChartKeyPrefix(context), key, null);
        if (!TextUtils.isEmpty(listStr)) {
            try {
                JSONArray array = new JSONArray(listStr);
                int count = array.length();
                List<String> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    list.add(array.optString(i));
                }
                return list;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return new ArrayList<>(0);
    }

    /**
     * Keeps the ids that have an entry in the cached or default skill map, preserving order and
     * repeats, and drops the rest.
     */
    public static List<String> filterExisting(Context context, List<String> ids) {
        Map<String, IndexCacheData> skillMap = getSkillMap(context);
        List<String> newIds = new ArrayList<>(ids.size());
        for (String id : ids) {
            if (skillMap.get(id) != null) {
                newIds.add(id);
            }
        }
        return newIds;
    }

    public static void saveSubChartViews(Context context, List<String> ids, String defaultValue) {
        saveStringList(context, ids, "sub_chart_view", defaultValue);
    }

    public static List<String> getSubChartViews(Context context) {
        return readStringList(context, "sub_chart_view");
    }

    /**
     * Returns the raw stored JSON text of the sub chart list, or the null default when the key is
     * absent, without parsing it.
     */
    public static String getSubChartSetting(Context context) {
        return PreferenceUtils.getStringOrDefault(context, getChartKeyPrefix(context), "sub_chart_view", null);
    }

    /**
     * Returns false when the id is unknown or this thread has no repository set.
     */
    public static boolean isSkillEnabled(String name) {
        IndexInfo info = findEntity(name);
        return info != null && info.isFlagSet();
    }
}
