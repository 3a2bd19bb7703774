/*
 * Keeps an in-memory copy of the user's watchlist groups and drives the dialogs that add stocks to
 * a group or move them between groups. The group list, an id-to-group map and a deduplicated union
 * of every group's stocks live in the companion object, so every instance reads and edits the same
 * state, and each mutator keeps the three in step. Most mutators post a local broadcast with the
 * group id in a finally block, so listeners hear of the attempt even when the change throws or
 * finds no group. The dialog callbacks hand server work to OptionalManager and, when a new group
 * is created, reopen the chooser with that group checked. OptionalListResult writes the group JSON
 * to a per-account file and reads it back into this cache through setGroups.
 */
package com.cyvivio.app.optional

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.util.Pair
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import androidx.appcompat.app.AlertDialog
import app.util.AccountManager
import app.util.AppUtil
import app.util.UiUtil
import app.bus.callback.OnActionListener
import app.bus.callback.SimpleTextWatcher
import app.callback.ResponseListener
import app.util2.EncodingUtils
import app.util2.FileUtils
import app.util2.JsonUtils
import app.util2.NumberUtils
import app.util2.PrintUtils
import app.util2.ToastUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.KeyedList
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.util.QuotationUtils
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.main.optional.entity.OptionalBean
import com.cyvivio.app.main.optional.widget.AllGroupGridLayout
import com.cyvivio.app.stats.StatsReporter
import com.cyvivio.app.widget.dialog.CommonDialogBuilder
import com.cyvivio.app.widget.dialog.DialogUtils
import dz.astock.shiji.R
import org.json.JSONArray
import java.util.concurrent.CopyOnWriteArrayList

class OptionalGroupCache {
    companion object {
        private const val TAG = "NewOptionalHelper\$OptionalCache"

        /**
         * Ordered list of groups; positions here are what getGroupAt, getGroupIdAt and moveGroup
         * index into.
         */
        private val cachedGroups = CopyOnWriteArrayList<NewOptionalGroup>()
        /**
         * Union of the stocks of all groups, with no bean twice by the bean's own equality;
         * isOptionalStock and getSimpleStocks read it.
         */
        private val cachedStocks: MutableList<NewOptionalBean> = mutableListOf()
        /**
         * Lookup by group id over the same group objects as cachedGroups, so a change made through
         * one is seen through the other.
         */
        private val groupsById: MutableMap<Int, NewOptionalGroup> = LinkedHashMap()
    }

    /**
     * The group-name dialog opened from a chooser, kept so the name and result callbacks can close
     * it later.
     */
    private var dialog: AlertDialog? = null

    /**
     * Appends to the union each of the group's stocks it does not yet hold, so a stock in two
     * groups is listed once.
     */
    private fun addGroupStocks(group: NewOptionalGroup) {
        if (group.stocks.isNotEmpty()) {
            for (bean in group.stocks) {
                if (!cachedStocks.contains(bean)) cachedStocks.add(bean)
            }
        }
    }

    /**
     * Must run after the group has left cachedGroups, or removeFromUnion still finds the stocks in
     * it and drops none.
     */
    private fun removeGroupStocks(group: NewOptionalGroup) {
        if (group.stocks.isNotEmpty()) {
            removeFromUnion(group.stocks)
        }
    }

    /** Drops from the stock union those of the given stocks that no group still holds. */
    private fun removeFromUnion(stocks: List<NewOptionalBean>) {
        // Example: groups A={x,y} and B={y}; after A is deleted, x is held by no group and leaves
        // the union, while y stays because B holds it.
        cachedStocks.removeAll(stocks.filter { bean -> cachedGroups.none { it.stocks.contains(bean) } })
    }

    /**
     * Returns null when the map is empty or has no such id.
     */
    private fun findGroupById(groupId: Int): NewOptionalGroup? {
        return if (groupsById.isNotEmpty()) groupsById.get(groupId) else null
    }

    // Asks for the groups to be loaded when nothing is cached yet
    fun ensureCacheLoaded() {
        // Only sends the request and does not wait, so the call that triggered it still sees an
        // empty cache.
        if (cachedGroups.isEmpty()) {
            val app = UiUtil.getApp()
            AppUtil.sendBroadcastAction(app, "action.NO_OPTIONAL_GROUP_CACHE")
        }
    }

    /**
     * Returns the id at a list position, or -1 past the end; with three groups, index 3 gives -1.
     */
    @Synchronized
    fun getGroupIdAt(index: Int): Int {
        ensureCacheLoaded()
        return if (cachedGroups.isNotEmpty() && cachedGroups.size > index) {
            cachedGroups.get(index).id
        } else {
            -1
        }
    }

    /**
     * Replaces the whole cache and rebuilds the map and the union from the new list; if two groups
     * share an id, both stay in the list but the map keeps the later one.
     */
    @Synchronized
    fun setGroups(groups: List<NewOptionalGroup>) {
        cachedGroups.clear()
        cachedGroups.addAll(groups)
        cachedStocks.clear()
        groupsById.clear()

        for (group in groups) {
            groupsById[group.id] = group
            addGroupStocks(group)
        }
    }

    /**
     * Returns null while the cache is empty or when the id is unknown.
     */
    @Synchronized
    fun getGroupById(groupId: Int): NewOptionalGroup? {
        ensureCacheLoaded()
        return findGroupById(groupId)
    }

    /**
     * Renames the cached group object in place; the rename broadcast is sent even when no group
     * has that id.
     */
    @Synchronized
    fun renameGroup(groupId: Int, newGroupName: String) {
        try {
            ensureCacheLoaded()
            findGroupById(groupId)?.name = newGroupName
        } finally {
            val intent = Intent("action.RENAME_OPTIONAL_GROUP")
            intent.putExtra("arg", groupId)
            intent.putExtra("object", newGroupName)

            val app = UiUtil.getApp()
            AppUtil.sendLocalBroadcast(app, intent)
        }
    }

    /**
     * Returns a copy, so callers can change the returned list without touching the cache.
     */
    @Synchronized
    fun getGroups(): List<NewOptionalGroup> {
        ensureCacheLoaded()
        return if (cachedGroups.isNotEmpty()) ArrayList(cachedGroups) else emptyList<NewOptionalGroup>()
    }

    /**
     * Builds one SimpleStock per union entry, parsing the market code string into the market id.
     */
    @Synchronized
    fun getSimpleStocks(): List<SimpleStock> {
        ensureCacheLoaded()
        val simpleStocks: MutableList<SimpleStock> = mutableListOf()
        for (bean in cachedStocks) {
            simpleStocks.add(SimpleStock(NumberUtils.parseInt(bean.marketCode), bean.stockCode))
        }
        return simpleStocks
    }

    /**
     * Inserts into the group only stocks it does not hold yet and adds to the union only those it
     * lacks; an unknown group id changes nothing but still broadcasts.
     */
    private fun addStocksToGroup(groupId: Int, stocks: List<NewOptionalBean>) {
        try {
            ensureCacheLoaded()
            val group: NewOptionalGroup? = findGroupById(groupId)
            val groupStocks: MutableList<NewOptionalBean> = mutableListOf()
            val notContains: MutableList<NewOptionalBean> = mutableListOf()
            group?.apply {
                for (bean in stocks) {
                    if (!this.stocks.contains(bean)) {
                        groupStocks.add(bean)
                    }
                    if (!cachedStocks.contains(bean)) {
                        notContains.add(bean)
                    }
                }
                if (groupStocks.isNotEmpty()) this.stocks.addAll(0, groupStocks) // 往首部添加该新增股票
                if (notContains.isNotEmpty()) cachedStocks.addAll(notContains)
            }
        } finally {
            val intent = Intent("action.ADD_OPTIONAL_STOCKS")
            intent.putExtra("arg", groupId)
            AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent)
        }
    }

    /**
     * Appends the group after the existing ones and merges its stocks into the union before
     * broadcasting its id.
     */
    @Synchronized
    fun addGroup(data: NewOptionalGroup) {
        try {
            ensureCacheLoaded()
            cachedGroups.add(data)
            groupsById[data.id] = data
            addGroupStocks(data)
        } finally {
            val intent = Intent("action.ADD_OPTIONAL_GROUP")
            intent.putExtra("arg", data.id)
            AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent)
        }
    }

    /**
     * Returns, in the group's own order, an AddOptionalParam for each group stock whose market and
     * code key appears among the given beans; an unknown group gives an empty list, and a null
     * market or stock code becomes an empty string.
     */
    @Synchronized
    fun collectGroupStockParams(groupId: Int, added: List<OptionalBean>): List<AddOptionalParam> {
        ensureCacheLoaded()
        val group: NewOptionalGroup? = findGroupById(groupId)
        if (group == null) return emptyList<AddOptionalParam>()
        val result: MutableList<AddOptionalParam> = mutableListOf()
        val keyed = QuotationUtils.toKeyedMap(added)

        for (bean in group.stocks) {
            if (keyed[MarketUtils.makeKey(NumberUtils.parseInt(bean.marketCode), bean.stockCode)] != null) {
                result.add(
                    AddOptionalParam(
                        groupId, bean.marketCode ?: "", bean.stockCode ?: ""
                    )
                )
            }
        }
        return result
    }

    /**
     * Returns null for a position past the end, as getGroupIdAt returns -1.
     */
    @Synchronized
    fun getGroupAt(index: Int): NewOptionalGroup? {
        ensureCacheLoaded()
        return if (cachedGroups.isNotEmpty() && cachedGroups.size > index) {
            cachedGroups.get(index)
        } else null
    }

    /**
     * The group is removed before it is reinserted, so toPosition counts in the shortened list:
     * [A,B,C] moved from 0 to 2 gives [B,C,A]. The id map is left as it is.
     */
    @Synchronized
    fun moveGroup(fromPosition: Int, toPosition: Int) {
        ensureCacheLoaded()
        val group: NewOptionalGroup = cachedGroups.get(fromPosition)
        cachedGroups.remove(group)
        cachedGroups.add(toPosition, group)
    }

    /**
     * With a known group, removes the stocks from it alone; with no such group and an id of zero
     * or below, removes them from every group. Either way the union is pruned and the broadcast
     * carries the given id.
     */
    @Synchronized
    fun deleteStocks(groupId: Int, stocks: List<SimpleStock>) {
        ensureCacheLoaded()
        val group: NewOptionalGroup? = findGroupById(groupId)
        if (group != null && group.stocks != null) {
            try {
                removeStocksFromGroup(group, stocks)
            } finally {
                val intent = Intent("action.DELETE_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent)
            }
        } else if (groupId <= 0) {
            // Each group is handled in turn, so a stock leaves the union only once the last group
            // holding it has lost it.
            try {
                for (g in cachedGroups) removeStocksFromGroup(g, stocks)
            } finally {
                val intent = Intent("action.DELETE_OPTIONAL_STOCKS")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent)
            }
        }
    }

    @Synchronized
    fun deleteGroup(groupId: Int) {
        ensureCacheLoaded()
        val group: NewOptionalGroup? = findGroupById(groupId)

        if (group != null) {
            try {
                // The group leaves the list and the map before removeGroupStocks runs, which that
                // call needs to prune the union.
                cachedGroups.remove(group)
                groupsById.remove(groupId)
                removeGroupStocks(group)
            } finally {
                val intent = Intent("action.DELETE_OPTIONAL_GROUP")
                intent.putExtra("arg", groupId)
                AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent)
            }
        }
    }

    /**
     * The loop returns on its first pass, so this yields the group's first stock or null for a
     * missing or empty group.
     */
    private fun firstStockOf(group: NewOptionalGroup?): SimpleStock? {
        if (group != null && !group.stocks.isNullOrEmpty()) {
            for (bean in group.stocks) {
                return SimpleStock(NumberUtils.parseInt(bean.marketCode), bean.stockCode)
            }
        }
        return null
    }

    @Synchronized
    fun addStocks(groupId: Int, stocks: List<NewOptionalBean>) {
        addStocksToGroup(groupId, stocks)
    }

    /**
     * Prefers the first stock of the default group; failing that, the first stock of the first
     * group in list order that has any, else null. Example: the default group is empty and groups
     * are [A={}, B={x,y}], so x is returned.
     */
    @Synchronized
    fun getDefaultStock(): SimpleStock? {
        val defId: Int = getDefaultGroupId()
        val defGroup: NewOptionalGroup? = findGroupById(defId)
        var stock: SimpleStock? = firstStockOf(defGroup)
        if (stock != null) {
            return stock
        }
        if (!cachedGroups.isEmpty()) {
            for (g in cachedGroups) {
                stock = firstStockOf(g)
                if (stock != null) return stock
            }
        }
        return stock
    }

    private fun removeStocksFromGroup(group: NewOptionalGroup, stocks: List<SimpleStock>) {
        val groupStocks = group.stocks
        val matchingStocks: MutableList<NewOptionalBean> = mutableListOf()
        val keyed = QuotationUtils.toKeyedMap(stocks)
        // Matches by market and code key, not by bean equality, and drops from the stock union
        // the matches that no other group still holds.
        for (bean in groupStocks) {
            val key = MarketUtils.makeKey(NumberUtils.parseInt(bean.marketCode), bean.stockCode)
            if (keyed[key] != null) {
                matchingStocks.add(bean)
            }
        }
        // The group must lose the stocks before removeFromUnion checks the remaining groups, or
        // every match would still be found in this group and stay in the union.
        groupStocks.removeAll(matchingStocks)
        removeFromUnion(matchingStocks)
    }

    /**
     * Like moveGroup, the stock is removed before it is reinserted, so toPosition counts in the
     * shortened list; the broadcast carries both positions even if the move throws.
     */
    @Synchronized
    fun moveStock(groupId: Int, fromPosition: Int, toPosition: Int) {
        ensureCacheLoaded()
        val group = findGroupById(groupId)
        if (group == null || group.stocks == null) return

        try {
            val stocks = group.stocks
            val stock: NewOptionalBean = stocks!!.get(fromPosition)
            stocks.remove(stock)
            stocks.add(toPosition, stock)
        } finally {
            val intent = Intent("action.MOVE_OPTIONAL_STOCKS")
            intent.putExtra("arg", groupId)
            intent.putExtra("from", fromPosition)
            intent.putExtra("to", toPosition)
            AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent)
        }
    }

    /**
     * Moves the first stock whose market code text equals the market id as text, and whose code
     * matches, to index 0; a market id of 1 matches "1" but not "01". With no match the order is
     * kept and the broadcast still goes out.
     */
    @Synchronized
    fun topStock(groupId: Int, stock: SimpleStock) {
        ensureCacheLoaded()
        val group = findGroupById(groupId)
        if (group == null || group.stocks == null) {
            return
        }
        try {
            // The loop breaks right after the move, so the list is never walked again once it has
            // changed.
            for ((i, it) in group.stocks.withIndex()) {
                if (TextUtils.equals(
                        it.marketCode, stock.marketId.toString()
                    ) && TextUtils.equals(it.stockCode, stock.code)
                ) {
                    val stocks: MutableList<NewOptionalBean> = group.stocks
                    val s = stocks[i]
                    stocks.remove(s)
                    stocks.add(0, s)
                    break
                }
            }
        } finally {
            val intent = Intent("action.TOP_OPTIONAL_STOCKS")
            intent.putExtra("arg", groupId)
            AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent)
        }
    }

    /**
     * Moves the stocks matched by market and code key from one group to the front of the other,
     * skipping any the target already holds. The union is not touched, since each moved stock is
     * still held by a group, and any exception is printed and swallowed.
     */
    @Synchronized
    fun moveStocksToGroup(fromGroupId: Int, toGroupId: Int, stocks: List<AddOptionalParam>) {
        try {
            ensureCacheLoaded()
            val from = findGroupById(fromGroupId)
            val to = findGroupById(toGroupId)

            val matchingStocks: MutableList<NewOptionalBean> = mutableListOf()
            val distinct: MutableList<NewOptionalBean> = mutableListOf()
            val keyed = QuotationUtils.toKeyedMap(stocks)

            // When either group is unknown nothing changes and no broadcast is sent, unlike the
            // other mutators.
            if (from != null && to != null) {
                for (bean in from.stocks) {
                    val key = MarketUtils.makeKey(NumberUtils.parseInt(bean.marketCode), bean.stockCode)
                    if (keyed[key] != null) {
                        matchingStocks.add(bean)
                        if (!to.stocks.contains(bean)) {
                            distinct.add(bean)
                        }
                    }
                }
                if (matchingStocks.isNotEmpty()) {
                    from.stocks.removeAll(matchingStocks)
                    if (distinct.isNotEmpty()) to.stocks.addAll(0, distinct)
                }

                val intent = Intent("action.MOVE_GROUP_OPTIONAL_STOCKS")
                intent.putExtra("arg", fromGroupId)
                intent.putExtra("arg1", toGroupId)
                AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the input dialog for a group name and returns its text field with the dialog, so
     * callers can keep the dialog and close it later.
     */
    fun showGroupNameDialog(
        context: Context,
        title: String?,
        text: String?,
        listener: ResponseListener<String>?
    ): Pair<EditText, AlertDialog> {
        val hint = ViewUtils.getString(context, R.string.optional_group_input_name)
        val confirm = ViewUtils.getString(context, R.string.btn_confirm)
        val pair = DialogUtils.showInputDialog(
            context, title, hint, text, ViewUtils.getString(context, R.string.btn_cancel), confirm, true, 8, listener
        )
        val editText: EditText = pair.first
        // The watcher caps typed names at eight characters.
        editText.addTextChangedListener(NameLengthWatcher(editText, context))
        return pair
    }

    /**
     * Copies the server result into a new group whose stock list is a fresh mutable list, so later
     * additions go into it.
     */
    fun buildGroup(result: AddGroupResult): NewOptionalGroup {
        val groupId = result.groupId
        val groupName = result.groupName
        val customerId = result.customerId
        val orderNo = result.orderNo
        val isDefault = result.isDefault
        // Starts empty; the group's stocks are added later through addStocks.
        val stocks = ArrayList<NewOptionalBean>()
        return NewOptionalGroup(groupId, groupName, customerId, orderNo, isDefault, stocks)
    }

    // Shows the group chooser; the negative button asks for a new group
    private fun showGroupPickDialog(
        context: Context,
        title: String,
        checkedGroupId: Int,
        sourceGroupId: Int,
        listener: ResponseListener<NewOptionalGroup>?
    ) {
        // The grid gets the group to show as checked and the source group of a move.
        val layout = AllGroupGridLayout(context, checkedGroupId, sourceGroupId)
        val view = ScrollView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.addView(layout)
        val builder = CommonDialogBuilder(context)
        builder.setTitle(title)
        builder.setPositiveText(R.string.btn_confirm)
        builder.setNegativeText(R.string.optional_group_create)
        builder.setCustomView(view)
        builder.setNegativeTextColor(ViewUtils.getThemeColor(context, R.attr.dialog_cancel))
        // Closing the dialog reports -3 to the listener, and the click listener closes it, so each
        // button press is followed by a -3 report.
        builder.setOnDismissListener(DismissCallback(listener))
        builder.setOnClickListener(GroupChoiceClickListener(listener, layout))
        builder.show()
        // Posted so it runs after the dialog is shown, when the scroll view has been laid out.
        view.post(LayoutSizeRunnable(context, layout, view))
    }

    /**
     * Checks the union by market id text and code, without asking for a load first.
     */
    fun isOptionalStock(marketId: Int, code: String): Boolean {
        return containsStock(cachedStocks, marketId, code)
    }

    /**
     * A group id of zero or below means any group, so the union is checked; an unknown positive id
     * gives false.
     */
    fun isGroupStock(groupId: Int, marketId: Int, code: String): Boolean {
        ensureCacheLoaded()
        return if (groupId > 0) {
            val group = findGroupById(groupId)
            if (group != null) containsStock(group.stocks, marketId, code) else false
        } else {
            isOptionalStock(marketId, code)
        }
    }

    /**
     * Compares as strings, the same way topStock does, so market id 1 does not match market code
     * "01".
     */
    private fun containsStock(list: List<NewOptionalBean>?, marketId: Int, code: String): Boolean {
        if (!list.isNullOrEmpty()) {
            for (bean in list) {
                if (TextUtils.equals(marketId.toString(), bean.marketCode)
                    && TextUtils.equals(code, bean.stockCode)
                ) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns the id of the first group whose isDefault is 1, or -1 when none is marked.
     */
    @Synchronized
    fun getDefaultGroupId(): Int {
        ensureCacheLoaded()
        for (group in cachedGroups) {
            if (group != null && group.isDefault == 1) {
                return group.id
            }
        }
        return -1
    }

    /**
     * Wraps a single stock into a list and goes through the same chooser flow as
     * addStocksWithDialog.
     */
    fun addStockWithDialog(
        context: Context,
        marketId: Int,
        stockCode: String,
        groupId: Int,
        listener: OnActionListener?
    ) {
        addStocksWithDialog(context, listOf(SimpleStock(marketId, stockCode)), groupId, listener)
    }

    /**
     * Opens the chooser with the given group checked and no source group; the choice is handled by
     * GroupPickCallback.
     */
    fun addStocksWithDialog(
        context: Context,
        stockList: List<SimpleStock>,
        groupId: Int,
        listener: OnActionListener?
    ) {
        val title = ViewUtils.getString(context, R.string.optional_stocks_adding)
        showGroupPickDialog(context, title, groupId, -1, GroupPickCallback(this, context, listener, stockList))
    }

    /**
     * Opens the chooser with the target checked and the source passed as the source group; the
     * choice is handled by GroupModifyPickCallback.
     */
    fun showMoveStocksDialog(
        context: Context,
        fromGroupId: Int,
        toGroupId: Int,
        list: List<AddOptionalParam>,
        listener: NoOpOptionalListener?
    ) {
        val title = ViewUtils.getString(context, R.string.optional_group_rename)
        showGroupPickDialog(
            context, title, toGroupId, fromGroupId,
            GroupModifyPickCallback(this, context, fromGroupId, list, listener)
        )
    }

    /**
     * Reports a closed chooser as action -3 with no group.
     */
    private class DismissCallback(private val listener: ResponseListener<NewOptionalGroup>?) :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface?) {
            listener?.onResponse(null, -3, "dismiss")
        }
    }

    /**
     * Trims the name field whenever it holds more than eight characters.
     */
    private class NameLengthWatcher(private val editText: EditText, private val context: Context) :
        SimpleTextWatcher() {
        override fun afterTextChanged(s: Editable) {
            val s1: String = s.toString()
            // Only the last character is cut, and setText runs this watcher again, so a
            // 12-character paste is trimmed one character per pass until 8 remain.
            if (s1.length > 8) {
                val i: Int = s1.length - 1
                editText.setText(s1.substring(0, i))
                editText.setSelection(editText.text.length)
                ToastUtils.showThrottledResource(context, R.string.optional_group_name_max_length)
            }
        }
    }

    /**
     * Holds the group JSON and moves it between this cache and a per-account file.
     */
    class OptionalListResult(private var groupArray: JSONArray) : KeyedList<NewOptionalGroup>() {
        /**
         * Writes the new array into the shared OptionalManager.optionalListResult, not into this
         * object, then saves that one under the current account's file name.
         */
        fun updateCache(context: Context, newArray: JSONArray) {
            try {
                OptionalManager.optionalListResult.groupArray = newArray
                val cache = OptionalManager.optionalListResult
                cache.saveToFile(
                    context, AccountManager.getUserAccount(
                        context
                    )
                )
            } catch (e: NullPointerException) {
                PrintUtils.printE(TAG, "缓存分组数据空异常>>$e")
            } catch (e: Exception) {
                PrintUtils.printE(TAG, "缓存分组数据其他异常>>$e")
            }
        }

        /**
         * Stores the array as Base64 text of its JSON in "<name>_optionals.txt" in the disk cache
         * dir; a failure is reported and logged, not thrown.
         */
        @Synchronized
        fun saveToFile(context: Context, fileNameOnly: String) {
            try {
                val file =
                    FileUtils.getDiskCacheDir(context, "${fileNameOnly}_optionals.txt")
                val text = EncodingUtils.base64Encode(groupArray.toString())
                FileUtils.writeText(file.absolutePath, text, false)

                StatsReporter.reportCrash(context, "用户${fileNameOnly}写入自选分组缓存完成")
                PrintUtils.printD(TAG, "用户${fileNameOnly}写入自选分组缓存完成")
            } catch (e: Exception) {
                StatsReporter.reportCrash(context, "用户${fileNameOnly}写入自选分组失败，原因>>$e")
                PrintUtils.printE(TAG, "用户${fileNameOnly}写入自选分组失败，原因>>$e")
            }
        }

        /**
         * Reads the file, decodes the Base64 and parses the JSON into groups.
         */
        @Synchronized
        fun loadFromFile(context: Context, fileNameOnly: String) {
            try {
                val file = FileUtils.getDiskCacheDir(context, "${fileNameOnly}_optionals.txt")
                val text = FileUtils.readFileGbk(file.absolutePath)

                if (text != null) {
                    val result = EncodingUtils.base64Decode(text.toString())
                    val array = JSONArray(result)
                    val allGroups = JsonUtils.jsonArrayToList(array, NewOptionalGroup::class.java)
                    // Only a nonempty list replaces the cache, so a file holding an empty array
                    // leaves the cached groups as they were.
                    if (allGroups != null && allGroups.isNotEmpty()) {
                        items.clear()
                        OptionalManager.groupCache.setGroups(allGroups)
                    }
                    PrintUtils.printD(TAG, "读取自选分组完成！$fileNameOnly")
                } else {
                    PrintUtils.printE(TAG, "读取自选分组失败，原因：没有缓存,$fileNameOnly")
                }
            } catch (e: Exception) {
                PrintUtils.printC(TAG, "读取自选分组失败，原因${e.message}, $fileNameOnly", e)
            }
        }
    }

    /**
     * Handles the chooser's answer when stocks are being added to a group.
     */
    private class GroupPickCallback(
        val cache: OptionalGroupCache,
        val context: Context,
        val listener: OnActionListener?,
        val stocks: List<SimpleStock>
    ) : ResponseListener<NewOptionalGroup> {
        override fun onResponse(group: NewOptionalGroup?, action: Int, errorReason: String?) {
            val sessionCode = AccountManager.getSessionCode(context)
            // A new OptionalManager is built for each answer, so server results for this answer
            // reach GroupCreateResultCallback.
            val optionalHelper = OptionalManager(
                sessionCode,
                GroupCreateResultCallback(this)
            )
            // Action -2 is the create button: the name dialog opens and is kept on the cache so
            // later callbacks can close it.
            if (group == null && action == -2) {
                val name: String? = ViewUtils.getString(
                    context, R.string.optional_group_create
                )

                val modifyPopup = cache.showGroupNameDialog(
                    context, name, "", GroupNameInputCallback(this, optionalHelper)
                )

                cache.dialog = modifyPopup.second
                return
            }
            // Action -1 matches the positive button code the click listener passes on; with a
            // group chosen the stocks go to it. Every other answer, such as the -3 from closing,
            // goes straight to the listener.
            if (group != null && action == -1) {
                optionalHelper.addStocks(group.id, stocks)
            } else {
                listener?.onAction(action, errorReason)
            }
        }
    }

    /**
     * On action -1 a nonempty name asks the server to create the group, while an empty one only
     * shows a toast and leaves the dialog open; any other action closes the name dialog and is
     * passed to the listener.
     */
    private class GroupNameInputCallback(
        private val pick: GroupPickCallback,
        private val helper: OptionalManager
    ) : ResponseListener<String> {
        override fun onResponse(name: String?, action: Int, errorReason: String?) {
            if (action == -1) {
                if (!TextUtils.isEmpty(name)) {
                    helper.createGroup(name!!)
                } else {
                    ToastUtils.showResourceToast(
                        pick.context, R.string.optional_group_new_input_empty
                    )
                }
            } else {
                pick.cache.dialog?.dismiss()
                pick.cache.dialog = null
                pick.listener?.onAction(action, errorReason)
            }
        }
    }

    /**
     * Handles server results for the add flow: a created group and added stocks.
     */
    private class GroupCreateResultCallback(private val pick: GroupPickCallback) :
        NoOpOptionalListener() {
        override fun onGroupAdded(
            name: String, result: AddGroupResult?, action: Int, errorReason: String?
        ) {
            ToastUtils.showResourceMessage(
                pick.context, if (action == 0 && result != null) {
                    R.string.optional_group_new_success
                } else {
                    R.string.optional_group_new_failed
                }
            )
            // After a group is created, the chooser reopens with the new group checked and the
            // name dialog is closed, so the user confirms the target once more.
            if (result != null && action == 0) {
                pick.cache.addStocksWithDialog(pick.context, pick.stocks, result.groupId, pick.listener)
                pick.cache.dialog?.dismiss()
                pick.cache.dialog = null
            } else {
                // A failed creation reaches the listener as action 1.
                pick.listener?.onAction(1, errorReason)
            }
        }

        /**
         * A toast shows success for action 0 and failure otherwise, then the result goes to the
         * listener.
         */
        override fun onStocksAdded(
            stocks: List<NewOptionalBean>, action: Int, errorReason: String?
        ) {
            ToastUtils.showResourceMessage(
                pick.context,
                if (action != 0) R.string.optional_add_failed else R.string.optional_add_success
            )
            pick.listener?.onAction(action, errorReason)
        }
    }

    /**
     * Handles the chooser's answer when stocks are being moved from one group to another.
     */
    private class GroupModifyPickCallback(
        val cache: OptionalGroupCache,
        val context: Context,
        val groupId: Int,
        val stocks: List<AddOptionalParam>,
        val listener: NoOpOptionalListener?
    ) : ResponseListener<NewOptionalGroup> {
        override fun onResponse(group: NewOptionalGroup?, action: Int, errorReason: String?) {
            val sessionCode = AccountManager.getSessionCode(context)
            val optionalHelper = OptionalManager(
                sessionCode,
                GroupModifyResultCallback(this)
            )
            if (group == null && action == -2) {
                val name = ViewUtils.getString(context, R.string.optional_group_create)
                val modifyPopup = cache.showGroupNameDialog(context, name, "", ModifyNameInputCallback(this, optionalHelper))
                cache.dialog = modifyPopup.second
                return
            }
            if (group != null && action == -1) {
                val id = group.id
                // Picking the group the stocks come from does nothing.
                if (groupId == id) return
                optionalHelper.reorderStocks(groupId, id, stocks)
            }
        }
    }

    /**
     * Same as GroupNameInputCallback, but a close only shuts the name dialog and no listener is
     * told.
     */
    private class ModifyNameInputCallback(
        private val pick: GroupModifyPickCallback,
        private val helper: OptionalManager
    ) : ResponseListener<String> {
        override fun onResponse(name: String?, action: Int, errorReason: String?) {
            if (action == -1) {
                if (!TextUtils.isEmpty(name)) {
                    helper.createGroup(name!!)
                } else {
                    ToastUtils.showResourceToast(
                        pick.context, R.string.optional_group_new_input_empty
                    )
                }
            } else {
                pick.cache.dialog?.dismiss()
                pick.cache.dialog = null
            }
        }
    }

    /**
     * Handles server results for the move flow: a created group and a finished move.
     */
    private class GroupModifyResultCallback(private val pick: GroupModifyPickCallback) :
        NoOpOptionalListener() {
        override fun onGroupAdded(
            name: String, result: AddGroupResult?, action: Int, errorReason: String?
        ) {
            ToastUtils.showResourceMessage(
                pick.context, if (action == 0 && result != null) {
                    R.string.optional_group_new_success
                } else {
                    R.string.optional_group_new_failed
                }
            )
            // After a group is created, the move chooser reopens with the new group checked; on
            // failure only the toast is shown.
            if (result != null && action == 0) {
                pick.cache.showMoveStocksDialog(
                    pick.context, pick.groupId, result.groupId, pick.stocks, pick.listener
                )
                pick.cache.dialog?.dismiss()
                pick.cache.dialog = null
            }
        }

        override fun onStocksSorted(
            fromGroupId: Int,
            toGroupId: Int,
            stocks: List<AddOptionalParam>,
            action: Int,
            errorReason: String?
        ) {
            val success = ViewUtils.getString(
                pick.context, if (action == 0) {
                    R.string.optional_group_modify_success
                } else {
                    R.string.optional_group_modify_failed
                }
            )
            // Shows the server's reason when there is one, else the success or failure text picked
            // by action 0.
            ToastUtils.showMessage(pick.context, errorReason ?: success)
            pick.listener?.onStocksSorted(fromGroupId, toGroupId, stocks, action, errorReason)
        }
    }

    /**
     * The positive button reports the checked group; any other button is reported as -2, the
     * create request.
     */
    private class GroupChoiceClickListener(
        private val listener: ResponseListener<NewOptionalGroup>?,
        private val layout: AllGroupGridLayout
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                listener?.onResponse(layout.checkedOptionalGroup, which, "click ok")
            } else {
                listener?.onResponse(null, -2, "createGroup")
            }
            // Closing here fires DismissCallback, so the listener also gets -3 after each click.
            dialog.dismiss()
        }
    }

    /**
     * Caps the scroll view at 270 dp when the grid is taller, so a long group list scrolls instead
     * of growing the dialog.
     */
    private class LayoutSizeRunnable(
        private val context: Context?,
        private val layout: AllGroupGridLayout,
        private val view: ScrollView
    ) : Runnable {
        override fun run() {
            val maxHeight: Int = ViewUtils.dpToPx(context, 270f)
            layout.addGroupButtons()

            // Example: a 400 dp grid makes the scroll view 270 dp high; a 200 dp grid leaves its
            // height as wrap content.
            if (layout.maxHeight > maxHeight) {
                val params = view.layoutParams
                if (params != null) {
                    params.height = maxHeight
                    view.layoutParams = params
                }
            }
        }
    }
}
