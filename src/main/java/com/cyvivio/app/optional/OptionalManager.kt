package com.cyvivio.app.optional

import android.content.Context
import app.util.AppUtil
import app.util.UiUtil
import app.util.ThemeUtil
import app.callback.ListResultListener
import app.util2.NumberUtils
import app.util2.ThreadUtils
import com.cyvivio.app.main.market.quotation.QuotationRepository
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.entity.Symbol
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.main.optional.entity.OptionalBean
import org.json.JSONArray

/**
 * 自选股管理器。
 *
 * - 通过服务端接口管理自选分组及自选股，请求成功后同步更新 [OptionalGroupCache]。
 * - 操作结果通过 [OptionalOperationListener] 回调。
 *
 * @param sessionCode 当前用户的 session code，随请求一起发送。
 * @param listener    操作结果回调；若调用方不关心某些回调，可用 [NoOpOptionalListener] 简化覆写。
 */
class OptionalManager(var sessionCode: String, val listener: OptionalOperationListener?) {

    /**
     * Shared by every OptionalManager instance, so a cache change made through one manager is seen
     * by all of them.
     */
    companion object {
        /** 添加自选的 action 名称。 */
        var addAction = "optional.add"
            private set
        /** 删除自选的 action 名称。*/
        var deleteAction = "optional.delete"
            private set
        val optionalListResult = OptionalGroupCache.OptionalListResult(JSONArray())
        val groupCache = OptionalGroupCache()
        /** 分组 ID 与该分组已加载行情的自选股列表的映射 */
        val groupStocksCache = mutableMapOf<Int, List<OptionalBean>>()
    }

    /** 构造自选服务请求接口，传入当前 session code 及语言 code。 */
    private fun createApi(): OptionalRequest =
        OptionalRequest(sessionCode, ThemeUtil.getSimplifiedLanguageTag(UiUtil.getApp()))

    /**
     * 通过分组 ID 请求该组下所有自选股的最新行情报价。
     * 结果通过 [callback] 回调。
     *
     * @param context 用于判断市场行情权限。
     * @param groupId 目标分组 ID。
     * @param forceRefresh 透传给行情请求。
     * @param callback 行情请求结果监听器，为 `null` 时不处理返回值。
     */
    fun fetchGroupQuotesById(context: Context, groupId: Int, forceRefresh: Boolean, callback: OptionalListener?) {
        // If the group is missing, this returns without invoking the callback. Lookup here is by
        // id, while fetchGroupQuotes takes a tab position.
        val group = groupCache.getGroupById(groupId) ?: return
        fetchQuotes(context, group, forceRefresh, callback)
    }

    /**
     * 请求指定分组下所有自选股的最新行情。
     *
     * 若分组不存在则不做处理；若分组内没有股票则直接回调 [callback]；
     * 否则请求该组所有股票行情，结果通过 [OptionalQuoteListener] 处理后触发回调。
     *
     * @param context  用于判断市场行情权限。
     * @param position 目标分组在分组列表中的位置。
     * @param callback 行情请求结果监听器，为 `null` 时不处理返回值。
     */
    fun fetchGroupQuotes(context: Context, position: Int, callback: OptionalListener?) {
        val group = groupCache.getGroupAt(position) ?: return
        // Always forces a refresh, unlike fetchGroupQuotesById, which passes the caller's flag.
        fetchQuotes(context, group, true, callback)
    }

    private fun fetchQuotes(context: Context, group: NewOptionalGroup, forceRefresh: Boolean, callback: OptionalListener?) {
        val beans = group.stocks
        // An empty or null stock list reports through onAdded, not onLoaded, and no request is
        // made.
        if (beans == null || beans.isEmpty()) {
            callback?.onAdded(group.id)
            return
        }
        val stocks = mutableListOf<SimpleStock>()
        for (bean in beans) {
            // marketCode is a string on the bean, so it is converted with NumberUtils.parseInt to
            // build the request key.
            val stock = SimpleStock(NumberUtils.parseInt(bean.marketCode), bean.stockCode)
            stocks.add(stock)
        }
        val quotationRepository = QuotationRepository()
        val optionalQuoteListener = OptionalQuoteListener(context, group, callback)
        quotationRepository.requestSymbols(stocks, forceRefresh, optionalQuoteListener)
    }

    /**
     * 在后台任务中加载指定股票列表的行情。
     *
     * @param list     需要请求行情的股票列表（仅使用 marketId 和 code 字段）；为空时不做处理。
     * @param listener 行情加载完成后的回调。
     */
    fun loadQuotesAsync(list: List<OptionalBean>?, listener: ListResultListener<Symbol>) {
        if (list == null || list.isEmpty()) {
            return
        }
        // Runs on a ThreadUtils worker. The listener is therefore called from whatever thread the
        // quote request uses, not from the caller's thread.
        ThreadUtils.executeRequest(OptionalQuoteLoader(list, listener))
    }

    /**
     * 新建分组，请求成功后将新分组立即写入缓存。
     *
     * @param groupName 新分组名称。
     */
    fun createGroup(groupName: String) {
        createApi().addGroup(groupName) { result, code, message ->
            if (result != null && code == 0) {
                val groupId = result.groupId
                // This server-returned name only goes into the cached group. The listener below
                // receives the requested name parameter.
                val groupName = result.groupName
                val sort = result.customerId
                val quotesSort = result.orderNo
                val quotes = result.isDefault
                val groupStocks = ArrayList<NewOptionalBean>()
                val group = NewOptionalGroup(groupId, groupName, sort, quotesSort, quotes, groupStocks)
                groupCache.addGroup(group)
            }
            // Called for both success and failure. Callers must check code and treat result as
            // possibly null.
            listener?.onGroupAdded(groupName, result, code, message)
        }
    }

    /**
     * 删除分组，请求成功后将该分组从缓存中移除。
     *
     * @param groupId 待删除的分组 ID。
     */
    fun deleteGroup(groupId: Int) {
        createApi().delGroup(groupId) { code, message ->
            if (code == 0) {
                groupCache.deleteGroup(groupId)
            }
            listener?.onGroupDeleted(groupId, code, message)
        }
    }

    /**
     * 批量添加自选股到指定分组，请求成功后更新缓存。
     *
     * @param groupId 目标分组 ID。
     * @param list    待添加的股票列表（仅使用 marketId 和 code 字段）。
     */
    fun addStocks(groupId: Int, list: List<SimpleStock>) {
        val api = createApi()
        val stocks = ArrayList<AddOptionalParam>()
        for (mark in list) {
            val marketId = mark.marketId.toString()
            val stockCode = mark.code
            val stock = AddOptionalParam(groupId, marketId, stockCode)
            stocks.add(stock)
        }
        // Inside the lambda, list is the server-returned beans, which shadows the parameter.
        api.addStocks(stocks, groupId) { list, code, message ->
            if (code == 0 && list.isNotEmpty()) {
                // The cache is untouched when the server accepts the request but returns no beans.
                groupCache.addStocks(groupId, list)
                AppUtil.sendBroadcastAction(UiUtil.getApp(), addAction)
            }
            listener?.onStocksAdded(list, code, message)
        }
    }

    /**
     * 拖动排序后保存分组内的股票顺序
     * @param groupId 分组id
     * @param list 排序后的全部股票
     * @param fromPosition 被拖动股票原来的位置
     * @param toPosition 被拖动股票新的位置
     */
    fun moveStocks(groupId: Int, list: List<SimpleStock>, fromPosition: Int, toPosition: Int) {
        val api = createApi()
        val stocks = ArrayList<AddOptionalParam>()
        for (mark in list) {
            val marketId = mark.marketId.toString()
            val stockCode = mark.code
            // The whole list goes out in its new order; the positions only drive the cache update.
            val stock = AddOptionalParam(groupId, marketId, stockCode)
            stocks.add(stock)
        }
        api.sortStocks(groupId, stocks) { code, message ->
            if (code == 0) {
                groupCache.moveStock(groupId, fromPosition, toPosition)
            }
            listener?.onStocksMoved(code, message)
        }
    }

    /** 删除单只自选股，是 [deleteStocks] 的便捷方法。*/
    fun removeStock(groupId: Int, stock: SimpleStock) {
        deleteStocks(groupId, arrayListOf(stock))
    }

    /**
     * 批量删除自选股，请求成功后从缓存中移除对应条目。
     *
     * @param groupId 目标分组 ID；小于等于 0 时按 0 处理。
     * @param list    待删除的股票列表。
     */
    fun deleteStocks(groupId: Int, list: List<SimpleStock>) {
        var id = groupId
        // Negative and zero ids both become 0. The same id is used for the request, the cache
        // update and the callback.
        if (id <= 0) id = 0
        val api = createApi()
        val stocks = ArrayList<AddOptionalParam>()
        for (mark in list) {
            val marketId = mark.marketId.toString()
            val stockCode = mark.code
            val stock = AddOptionalParam(id, marketId, stockCode)
            stocks.add(stock)
        }
        api.delStocks(id, stocks) { code, message ->
            if (code == 0) {
                // Removes the caller's list, not a server-returned one.
                groupCache.deleteStocks(id, list)
                AppUtil.sendBroadcastAction(UiUtil.getApp(), deleteAction)
            }
            listener?.onStocksDeleted(id, list, code, message)
        }
    }

    /**
     * 删除单只自选股，请求成功后从缓存中移除。
     *
     * @param groupId 目标分组 ID。
     * @param stock   待删除的股票标识。
     */
    fun deleteStock(groupId: Int, stock: SimpleStock) {
        val param = AddOptionalParam(groupId, stock.marketId.toString(), stock.code)
        createApi().delStocks(groupId, mutableListOf(param)) { code, message ->
            if (code == 0) {
                groupCache.deleteStocks(groupId, listOf(stock))
                AppUtil.sendBroadcastAction(UiUtil.getApp(), deleteAction)
            }
            listener?.onStockDeleted(groupId, stock, code, message)
        }
    }

    /**
     * 从服务端加载全部自选分组，请求成功且结果不为空时写入缓存并回调。
     */
    fun loadGroups() {
        // Only a successful, non-empty load notifies the listener. Failure or an empty list leaves
        // the cache as it was, with no callback.
        createApi().queryGroups { list, code, message ->
            if (code == 0 && list.isNotEmpty()) {
                groupCache.setGroups(list)
                // The code is reported as the literal 0, which matches the checked value.
                listener?.onGroupsLoaded(list, 0, message)
            }
        }
    }

    /**
     * 重命名分组，请求成功后更新缓存中对应分组名。
     *
     * @param groupId      目标分组 ID。
     * @param newGroupName 新分组名称。
     */
    fun renameGroup(groupId: Int, newGroupName: String) {
        createApi().modifyGroup(groupId, newGroupName) { code, message ->
            if (code == 0) {
                groupCache.renameGroup(groupId, newGroupName)
            }
            listener?.onGroupRenamed(groupId, newGroupName, code, message)
        }
    }

    /**
     * 把自选股移到另一个分组，请求成功后同步更新缓存。
     *
     * @param groupId 源分组 ID。
     * @param flags   目标分组 ID，原样传给接口和缓存。
     * @param list    要移动的股票列表。
     */
    fun reorderStocks(groupId: Int, flags: Int, list: List<AddOptionalParam>) {
        createApi().moveStocks(groupId, flags, list.toMutableList()) { code, message ->
            if (code == 0) {
                // The same groups and list go to the cache, so the cache matches what was sent.
                groupCache.moveStocksToGroup(groupId, flags, list)
            }
            listener?.onStocksSorted(groupId, flags, list, code, message)
        }
    }

    /**
     * 通过市场 ID + 股票代码添加自选股，内部转换为 [SimpleStock] 后调用 [addStocks]。
     *
     * @param groupId   目标分组 ID。
     * @param marketId  市场 ID。
     * @param stockCode 股票代码。
     */
    fun addStockByCode(groupId: Int, marketId: Int, stockCode: String) {
        addStocks(groupId, listOf(SimpleStock(marketId, stockCode)))
    }

    /** 获取所有自选分组列表（同步，读取缓存，不发起网络请求）。*/
    fun getGroups(): List<NewOptionalGroup> {
        return groupCache.getGroups()
    }

    /**
     * 保存自选分组的顺序
     * @param groupIds 按新顺序排列、以逗号分隔的分组 ID
     */
    fun sortGroups(groupIds: String) {
        // groupIds is sent as given. The cache is not updated here; callers move the cached group
        // themselves.
        createApi().sortGroups(groupIds) { code, message -> listener?.onGroupsSorted(code, message) }
    }

    /**
     * 置顶自选股，请求成功后把它移到缓存中该分组的首位。
     */
    fun setTop(groupId: Int, stock: SimpleStock) {
        createApi().topStock(groupId, stock) { code, message ->
            if (code == 0) {
                groupCache.topStock(groupId, stock)
            }
            listener?.onTopStock(groupId, stock, code, message)
        }
    }
}
