/*
 * Static helpers for quote lists. They pick a display name by region and convert Symbols into
 * BaseStocks, applying the market permission check. They also key lists by getKey, merging entries
 * that share a key. Other helpers copy push data between two lists and split stock lists into
 * numbered pages. Several helpers change the objects passed in: they clean symbols, set copy-push
 * state, or copy data into existing entries.
 */
package com.cyvivio.app.main.market.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import app.util.FeatureAccessUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.callback.Keyed;
import app.util2.ListUtils;

import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketCache;
import com.cyvivio.app.main.market.quotation.entity.Symbol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class QuotationUtils {

    /**
     * 获得和当前语言匹配的名称
     *
     * @param context 上下文
     * @param symbol  商品
     * @return name
     */
    public static String getDisplayName(Context context, Symbol symbol) {
        // A null symbol shows as "--", the same placeholder pickName uses when all names are
        // empty.
        if (symbol == null) {
            return "--";
        }
        return pickName(context, symbol.name, symbol.twName, symbol.enName);
    }

    /**
     * Each symbol is cleaned before the list is emptied. A null or empty list is left untouched.
     */
    public static void clearSymbols(List<Symbol> quotedSymbols) {
        if (quotedSymbols != null && quotedSymbols.size() > 0) {
            for (Symbol symbol : quotedSymbols) {
                symbol.clean();
            }
            quotedSymbols.clear();
        }
    }

    /**
     * The first object with a key is kept and flagged with setCopyPushState(true). Later
     * duplicates are merged into it with copyPush. For example, [A1, B, A2] where A1 and A2 share
     * key "x" gives {x: A1 updated from A2, B's key: B}. A null list throws on size().
     */
    public static Map<String, Symbol> mapByKey(List<Symbol> symbols) {
        Map<String, Symbol> map = new HashMap<>(symbols.size());
        Symbol symbol = null;
        for (Symbol current : symbols) {
            String key = current.getKey();
            if (map.containsKey(key)){
                Symbol exist = map.get(key);
                if (exist == null){
                    symbol = current;
                    symbol.setCopyPushState(true);
                }else {
                    symbol = exist;
                    symbol.copyPush(current);
                }
                map.put(key, symbol);
            }else {
                symbol = current;
                symbol.setCopyPushState(true);
                map.put(key, symbol);
            }

        }
        return map;
    }

    /**
     * Delegates directly to ListUtils.listToMap.
     */
    public static Map<String, ? super Keyed> toKeyedMap(List<? extends Keyed> models) {
        return ListUtils.listToMap(models);
    }

    /**
     * 将商品列表，解析到基本的股票对象列表中
     *
     * @param children 需要执行解析操作的列表
     * @return 解析完成的股票对象列表，如果输入列表为null，则返回一个空List
     */
    public static List<BaseStock> toBaseStocks(List<Symbol> children) {
        // 检查输入列表是否为null，如果为null，则返回一个空的ArrayList
        if (null == children) {
            // Returns a new empty list on each null call, so callers may add to it.
            return new ArrayList<>(0);
        }

        // 创建一个与输入列表同样大小的ArrayList，用于存放解析后的股票对象
        List<BaseStock> children1 = new ArrayList<>(children.size());

        // 遍历输入的商品列表，逐一解析
        for (Symbol symbol : children) {
            // 获取商品的显示名称
            String name = getDisplayName(UiUtil.getApp(), symbol);
            // 检查用户对该市场的权限
            int permission = FeatureAccessUtil.checkMarketPermission(UiUtil.getApp(), symbol.market);
            // 检查是否是可交易的市场
            boolean tradableMarket = MarketCache.isTradableMarket(symbol.market);

            // 初始化一个BaseStock对象
            BaseStock stock = new BaseStock();
            // 仅复制商品的必需信息
            stock.copyOnly(symbol);
            // 设置商品的显示名称
            stock.name = name;
            /*
             * 如果用户对该市场有权限，则设置商品的前收价或结算价
             * 否则，将前收价和现价设为NaN（非数字）
             */
            if (permission == 1) {
                // With permission 1, a tradable market uses the settle price as lastClose and
                // other markets keep the symbol's lastClose. Any other permission value sets both
                // lastClose and price to NaN, for example permission 0 gives price=NaN.
                stock.lastClose = tradableMarket ? symbol.getSettlePrice() : symbol.lastClose;
            } else {
                stock.lastClose = Double.NaN;
                stock.price = Double.NaN;
            }
            // 将解析后的BaseStock对象添加到结果列表中
            children1.add(stock);
        }
        // 返回包含所有解析后的股票对象的列表
        return children1;
    }

    /**
     * 获得和当前语言匹配的名称
     *
     * @param context 上下文
     * @param symbol  商品
     * @return name
     */
    public static String getDisplayName(Context context, BaseStock symbol) {
        // This overload applies the same placeholder and name order to BaseStock.
        if (symbol == null) {
            return "--";
        }
        return pickName(context, symbol.name, symbol.twName, symbol.enName);
    }

    /**
     * 获得和当前地区匹配的名称
     *
     * @param context 上下文
     * @param name    名称
     * @param twName  繁体名称
     * @param enName  英文名称
     * @return 匹配后的名称
     */
    public static String pickName(Context context, String name, String twName, String enName) {
        // With no context, the region stays 0, so the simplified-name order is used.
        int region = 0;
        if (context != null) {
            region = ThemeUtil.getRegionCodeDefault(context);
        }
        // Region 0 prefers name, then twName, then enName; every other region prefers twName
        // first. For example, with region 2, an empty twName and name "X", the result is "X".
        if (region == 0) {
            if (!TextUtils.isEmpty(name)) {
                return name;
            } else if (!TextUtils.isEmpty(twName)) {
                return twName;
            } else if (!TextUtils.isEmpty(enName)) {
                return enName;
            } else {
                return "--";
            }
        } else {
            if (!TextUtils.isEmpty(twName)) {
                return twName;
            } else if (!TextUtils.isEmpty(name)) {
                return name;
            } else if (!TextUtils.isEmpty(enName)) {
                return enName;
            } else {
                return "--";
            }
        }
    }

    public static void mergePush(List<Symbol> source, List<Symbol> dest) {
        // Does nothing if either list is null or empty.
        if (source != null && dest != null && source.size() != 0 && dest.size() != 0) {
            // 将dest中的元素按 key 放入 Map 中，同时去重
            Map<String, Symbol> destMap = mapByKey(dest);

            // 遍历 source 列表
            for (Symbol symbol : source) {
                // 检查 dest 中是否存在相同的元素
                Symbol destSymbol = destMap.get(symbol.getKey());
                // Source symbols whose key is not in dest keep their current push data.
                if (destSymbol != null) {
                    // 如果存在，复制推送数据
                    symbol.copyPush(destSymbol);
                }
            }
        }
    }

    /**
     * Works like mapByKey, but duplicates are merged with copy instead of copyPush.
     */
    public static Map<String, BaseStock> indexStocks(List<BaseStock> children) {
        Map<String, BaseStock> map = new HashMap<>(children.size());
        BaseStock symbol = null;
        for (BaseStock current : children) {
            String key = current.getKey();
            if (map.containsKey(key)) {
                BaseStock exist = map.get(key);
                if (exist == null) {
                    symbol = current;
                    symbol.setCopyPushState(true);
                } else {
                    symbol = exist;
                    symbol.copy(current);
                }
                map.put(key, symbol);
            } else {
                symbol = current;
                symbol.setCopyPushState(true);
                map.put(key, symbol);
            }

        }
        return map;
    }

    // 按每页数量分页
    public static SparseArray<List<BaseStock>> splitPages(List<BaseStock> sourceList, int pageSize) {
        List<BaseStock> pageContent = null;
        if (sourceList != null && sourceList.size() > 0) {
            pageSize = Math.max(pageSize, 1);
            SparseArray<List<BaseStock>> groups;
            // 数据总数
            final int length = sourceList.size();
            // 总组数
            final int pageCount = length%pageSize>0?(length/pageSize+1):length/pageSize;
            // 初始化分组
            groups = new SparseArray<>(pageCount);

            for (int i = 0; i<length; i++) {
                // Index 0 always opens the first page, so pageContent is never null when add runs.
                if (i%pageSize==0) {
                    pageContent = new ArrayList<>(pageSize);
                    groups.put(i/pageSize, pageContent);
                }
                pageContent.add(sourceList.get(i));
            }
            return groups;
        }
        return null;
    }

}
