/*
 * Supplies an open OptionalOperationListener whose callbacks all have empty bodies, so a subclass
 * overrides only the results it cares about and the rest are dropped. OptionalManager calls one of
 * these after each server request finishes, with code 0 meaning success.
 */
package com.cyvivio.app.optional

import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup

open class NoOpOptionalListener : OptionalOperationListener {
    /**
     * On failure result can be null; groupName is the name passed to createGroup, not the one the
     * server returned.
     */
    override fun onGroupAdded(groupName: String, result: AddGroupResult?, code: Int, message: String?) {
    }

    override fun onStocksAdded(list: List<NewOptionalBean>, code: Int, message: String?) {
    }

    override fun onStocksMoved(code: Int, message: String?) {
    }

    override fun onGroupDeleted(groupId: Int, code: Int, message: String?) {
    }

    override fun onGroupsSorted(code: Int, message: String?) {
    }

    override fun onStockDeleted(groupId: Int, stock: SimpleStock, code: Int, message: String?) {
    }

    /**
     * OptionalManager.loadGroups calls this only on success with a non-empty list, so a failed
     * load never arrives here.
     */
    override fun onGroupsLoaded(list: List<NewOptionalGroup>, code: Int, message: String?) {
    }

    override fun onGroupRenamed(groupId: Int, newGroupName: String, code: Int, message: String?) {
    }

    /**
     * flags carries the target group ID given to reorderStocks.
     */
    override fun onStocksSorted(groupId: Int, flags: Int, list: List<AddOptionalParam>, code: Int, message: String?) {
    }

    override fun onStocksDeleted(groupId: Int, list: List<SimpleStock>, code: Int, message: String?) {
    }

    override fun onTopStock(groupId: Int, stock: SimpleStock, code: Int, message: String?) {
    }

    override fun onStocksQueried(datas: MutableList<NewOptionalBean>, code: Int, message: String?) {
    }
}
