/*
 * Builds and sends the JSON POST requests that manage stock groups and the stocks inside them.
 * Each call assembles a body with sessionCode and language plus its own fields, and appends an
 * endpoint path to AppConfig's fallback base URL. It then hands the body, a header map holding
 * sessionCode, and a matching callback wrapper to HttpUtils.postJsonWithHeaders. Stock-list calls
 * share buildStockArray to serialize AddOptionalParam items, and delete and sort also share
 * postStockOp. Calls that need stocks reject an empty list locally with code -2018 and send
 * nothing.
 */
package com.cyvivio.app.optional

import app.net.HttpUtils
import app.net.JsonBuilder
import app.util2.NumberUtils
import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import org.json.JSONArray

/**
 * The header map copies sessionCode once at construction, so the session is sent both as a header
 * and inside every body.
 */
class OptionalRequest(private var sessionCode: String, private var language: String) {

    private val params: MutableMap<String, String> = mutableMapOf<String, String>()

    init {
        params["sessionCode"] = sessionCode
    }

    /**
     * Plain string concatenation with no separator added; every path passed here starts with a
     * slash.
     */
    private fun buildUrl(path: String) = AppConfig.getFallbackBaseUrl() + path

    /**
     * 查询分组
     *
     */
    fun queryGroups(callback: (List<NewOptionalGroup>, Int, String) -> Unit) {
        val body = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", language)
        }
        val url = buildUrl("/self/queryGroup")
        HttpUtils.postJsonWithHeaders(url, body.json, params, QueryGroupsCallback(callback))
    }

    /**
     * 添加分组
     *
     */
    fun addGroup(groupName: String, callback: (AddGroupResult?, Int, String?) -> Unit) {
        val body = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", language)
            put("name", groupName)
        }
        val url = buildUrl("/self/addGroup")
        HttpUtils.postJsonWithHeaders(url, body.json, params, AddGroupCallback(callback))
    }

    /**
     * 删除分组
     *
     */
    fun delGroup(ids: Int, callback: (Int, String?) -> Unit) {
        val body = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", language)
            put("id", ids)
        }
        val url = buildUrl("/self/delGroup")
        HttpUtils.postJsonWithHeaders(url, body.json, params, DelGroupCallback(callback))
    }

    /**
     * 修改分组
     *
     */
    fun modifyGroup(ids: Int, newGroupName: String, callback: (Int, String?) -> Unit) {
        val body = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", language)
            put("id", ids)
            put("name", newGroupName)
        }
        val url = buildUrl("/self/modifyGroup")
        HttpUtils.postJsonWithHeaders(url, body.json, params, ModifyGroupCallback(callback))
    }

    /**
     * 分组排序
     *
     */
    fun sortGroups(ids: String, callback: (Int, String?) -> Unit) {
        val body = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", language)
            // ids arrives already formatted as one string and is sent unchanged; this method
            // neither builds nor checks it.
            put("ids", ids)
        }
        val url = buildUrl("/self/sortGroup")
        HttpUtils.postJsonWithHeaders(url, body.json, params, SortGroupCallback(callback))
    }

    /**
     * 添加自选
     *
     */
    fun addStocks(add: MutableList<AddOptionalParam>, newGroupId: Int, callback: (List<NewOptionalBean>, Int, String?) -> Unit) {
        // Rejecting the empty list here means no request is made and the callback runs
        // synchronously with -2018 and "Param is empty".
        if (add.isEmpty()) {
            callback(emptyList(), -2018, "Param is empty")
            return
        }

        val body = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", language)
            put("groupId", newGroupId)
            // Unlike the other stock calls, entries use the keys marketCode and stockCode: an item
            // with marketCode "5" and stockCode "00700" becomes
            // {"marketCode":5,"stockCode":"00700"}.
            put("stocks", buildStockArray(add, "marketCode", "stockCode"))
        }
        val url = buildUrl("/self/addStock")
        HttpUtils.postJsonWithHeaders(url, body.json, params, AddStocksCallback(callback))
    }

    /**
     * 删除自选
     *
     */
    fun delStocks(ids: Int, items: MutableList<AddOptionalParam>, callback: (Int, String?) -> Unit) {
        // Shares postStockOp with sortStocks; only the endpoint path differs.
        postStockOp(ids, items, "/self/delStock", callback)
    }

    /**
     * 移动自选
     *
     */
    fun moveStocks(ids: Int, newGroupId: Int, items: MutableList<AddOptionalParam>, callback: (Int, String?) -> Unit) {
        if (items.isEmpty()) {
            callback(-2018, "Param is empty")
            return
        }

        val body = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", language)
            // groupId names the source group and newGroupId the target; both travel in one request
            // with the stocks to move.
            put("groupId", ids)
            put("newGroupId", newGroupId)
            put("stocks", buildStockArray(items))
        }
        val url = buildUrl("/self/stockMoveGroup")
        HttpUtils.postJsonWithHeaders(url, body.json, params, MoveStocksCallback(callback))
    }

    /**
     * 股票置顶
     *
     */
    fun topStock(groupId: Int, stock: SimpleStock, callback: (Int, String?) -> Unit) {
        val body = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", language)
            put("groupId", groupId)
            // Sends a single stock straight from SimpleStock's fields instead of a stocks array,
            // so no empty-list guard applies.
            put("market", stock.marketId)
            put("code", stock.code)
        }
        val url = buildUrl("/self/topStock")
        HttpUtils.postJsonWithHeaders(url, body.json, params, TopStockCallback(callback))
    }

    /**
     * 排序自选
     *
     */
    fun sortStocks(ids: Int, items: MutableList<AddOptionalParam>, callback: (Int, String?) -> Unit) {
        postStockOp(ids, items, "/self/sortStock", callback)
    }

    /**
     * Returns null for an empty list, but addStocks, moveStocks and postStockOp each check for
     * emptiness first, so they never put null into a body.
     */
    private fun buildStockArray(
        items: MutableList<AddOptionalParam>,
        marketKey: String = "market",
        codeKey: String = "code"
    ): JSONArray? {
        if (items.isEmpty()) {
            return null
        }

        val array = JSONArray()
        items.forEach {
            val json = JsonBuilder()
            // marketCode is held as a string on the item but sent as a number via
            // NumberUtils.parseInt, while stockCode stays a string.
            json.put(marketKey, NumberUtils.parseInt(it.marketCode))
            json.put(codeKey, it.stockCode)

            array.put(json.json)
        }

        return array
    }

    /**
     * Shared body for delStocks and sortStocks: the group id plus a stocks array using the default
     * market and code keys, answered through StockOpCallback.
     */
    private fun postStockOp(ids: Int, add: MutableList<AddOptionalParam>, path: String, callback: (Int, String?) -> Unit) {
        if (add.isEmpty()) {
            callback(-2018, "Param is empty")
            return
        }

        val body = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", language)
            put("groupId", ids)
            put("stocks", buildStockArray(add))
        }
        val url = buildUrl(path)
        HttpUtils.postJsonWithHeaders(url, body.json, params, StockOpCallback(callback))
    }

    companion object
}
