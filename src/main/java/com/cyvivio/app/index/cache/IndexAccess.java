/*
 * Decides whether a named indicator may be used, by mapping its display name to a permission code
 * and asking FeatureAccessUtil for a status. checkAccess turns that status into an action, either
 * opening login or restyling the caller. getAvailableNames and getFirstAvailable filter
 * IndicatorCalculator.VOL_NAMES down to the names whose status is 1. Names absent from the map are
 * treated as usable.
 */
package com.cyvivio.app.index.cache;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.util.AppUtil;
import app.util.FeatureAccessUtil;
import com.cyvivio.app.indicator.IndicatorCalculator;
import com.cyvivio.app.main.user.activity.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
* 自定义指标权限判断（包括禁用和登录）*/
public final class IndexAccess {
    /**
     * Only names listed here are permission-checked. Lookups use the exact display name, so a name
     * missing from this map falls through to the unrestricted branch of getStatus.
     */
    private static final HashMap<String, String> tabCodes = new HashMap<>();

    static {
        tabCodes.put("短线操作", "dxcz");
        tabCodes.put("中线操作", "zxcz");
        tabCodes.put("操盘提醒", "cptx");
        tabCodes.put("庄家抬轿", "zjtj");
        tabCodes.put("三线狙底", "sxzd");
        tabCodes.put("红黄共振", "hhgz");
        tabCodes.put("趋势跟踪", "qsgz");
        tabCodes.put("拐点预测", "tszb-gdyc");
        tabCodes.put("金盾指标", "jdzb");
        tabCodes.put("箱体", "jt");
        tabCodes.put("主力吸筹", "zlxc");
        tabCodes.put("机构拉抬", "tszb-jglt");
        tabCodes.put("洗盘结束", "tszb-xpjs");
        tabCodes.put("游击涨停", "tszb-yjzt");
        tabCodes.put("逆势强龙", "tszb-nsql");
        tabCodes.put("超跌反弹", "tszb-cdft");
        tabCodes.put("主战系统","zzxt");
        tabCodes.put("指标预警-主战系统","zbyj-zzxt");
    }

    private static int resolveCode(Context context, String code) {
        return FeatureAccessUtil.checkFunctionPermission(context, code);
    }

    // 状态：1 可用，2 需要登录，0 禁用
    public static int getStatus(Context context, String tabName) {
        String command = tabCodes.get(tabName);
        // An unmapped name, or one mapped to an empty code, skips the permission call and is
        // reported as usable (1).
        if (!TextUtils.isEmpty(command)) {
            return resolveCode(context, command);
        } else {
            return 1;
        }
    }

    public static boolean checkAccess(Context context, View caller, String tabName) {
        boolean flag = false;
        int ret = getStatus(context, tabName);
        if (ret == 1) {
            flag = true;
        }

        // Status 2 opens login and 0 restyles the caller. Any value other than 0, 1 or 2 returns
        // false with no side effect.
        if (ret == 2) {
            LoginActivity.startLoginActivity(context);
            return false;
        } else if (ret == 0) {
            AppUtil.applyDefaultStyle(context, caller);
            return false;
        }
        return flag;
    }

    public static List<String> getAvailableNames(Context context) {
        List<String> list;
        try {
            // Keeps the order of VOL_NAMES. If any status check throws, the partial list is
            // discarded and an empty list is returned.
            list = new ArrayList<>(IndicatorCalculator.VOL_NAMES.length);
            for (String item : IndicatorCalculator.VOL_NAMES) {
                if (getStatus(context, item) == 1) {
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>(0);
        }
        return list;
    }

    public static String getFirstAvailable(Context context) {
        String name = "";
        try {
            //如果没有赋值的情况下，从配置文件里面筛选出第一个可用的指标
            List<String> list = IndexCacheUtils.getSubChartViews(context);
            // A saved sub-chart list wins. VOL_NAMES is scanned only when no list is saved and no
            // sub-chart setting exists. An existing setting with an empty list yields the empty
            // string, as does a scan that finds nothing usable or any exception.
            if (!list.isEmpty()) {
                return list.get(0);
            } else if (IndexCacheUtils.getSubChartSetting(context) == null) {
                for (String item : IndicatorCalculator.VOL_NAMES) {
                    if (getStatus(context, item) == 1) {
                        return item;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

}
