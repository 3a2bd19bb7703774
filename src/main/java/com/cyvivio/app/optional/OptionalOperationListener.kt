/*
 * Defines the contract for reporting results of group and stock-list operations, plus one
 * JsonResponseListener subclass per request that turns a server reply into a plain Kotlin lambda
 * call. OptionalRequest creates each callback class around the caller's lambda. onSuccess reads
 * the response body together with the code and message held by the base listener, while onError
 * forwards the given error code and text. Only the group query callback has side effects: it posts
 * a TypedBusEvent with the raw data array and refreshes OptionalManager's cached list before
 * reporting. Callbacks that deliver lists pass an empty list, never null, on failure.
 */
package com.cyvivio.app.optional

import app.net.JsonResponseListener
import app.util2.JsonUtils
import app.util.UiUtil
import app.bus.event.TypedBusEvent
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every method carries a status code and a nullable message beside its payload, so one method
 * reports both the success and the failure of an operation.
 */
interface OptionalOperationListener {

    /**
     * 查询分组
     */
    fun onGroupsLoaded(list: List<NewOptionalGroup>, code: Int, message: String?)

    /**
     * 添加分组
     */
    fun onGroupAdded(groupName: String, results: AddGroupResult?, code: Int, message: String?)

    /**
     * 删除分组
     */
    fun onGroupDeleted(groupId: Int, code: Int, message: String?)

    /**
     * 分组排序
     */
    fun onGroupsSorted(code: Int, message: String?)

    /**
     * 修改分组
     */
    fun onGroupRenamed(ids: Int, newName: String, code: Int, message: String?)

    /**
     * 移动自选到其他分组
     */
    fun onStocksSorted(groupId: Int, flags: Int, list: List<AddOptionalParam>, code: Int, message: String?)

    /**
     * 添加自选
     */
    fun onStocksAdded(list: List<NewOptionalBean>, code: Int, message: String?)

    /**
     * 删除自选
     */
    fun onStocksDeleted(groupId: Int, datas: List<SimpleStock>, code: Int, message: String?)

    /**
     * Single-stock counterpart of onStocksDeleted, reporting one SimpleStock instead of a list for
     * the given group.
     */
    fun onStockDeleted(groupId: Int, stock: SimpleStock, code: Int, message: String?)

    /**
     * 自选排序
     */
    fun onStocksMoved(code: Int, message: String?)

    /**
     * Reports the outcome for one stock in one group; OptionalRequest.topStock sends the matching
     * request.
     */
    fun onTopStock(groupId: Int, stock: SimpleStock, code: Int, message: String?)

    /**
     * Takes a MutableList, unlike the other list callbacks, so the receiver may edit the delivered
     * stocks in place.
     */
    fun onStocksQueried(datas: MutableList<NewOptionalBean>, code: Int, message: String?)
}

/**
 * The lambda requires a non-null message String, which is why onError substitutes default text.
 */
class QueryGroupsCallback(private val callback: (List<NewOptionalGroup>, Int, String) -> Unit) : JsonResponseListener() {
    override fun onSuccess(obj: JSONObject?) {
        val array = obj?.optJSONArray("data")
        // 发送分组数据事件并更新缓存
        val event = TypedBusEvent(1, obj = array)
        EventBus.getDefault().post(event)

        OptionalManager.optionalListResult.updateCache(UiUtil.getApp(), array ?: JSONArray())
        val list = JsonUtils.jsonArrayToList<NewOptionalGroup>(array, NewOptionalGroup::class.java)

        // An empty or missing array is reported as an empty list with the fixed code 2018 in place
        // of the server's code.
        if (list.isNotEmpty()) {
            callback(list, this.code, message)
        } else {
            callback(emptyList(), 2018, message)
        }
    }

    override fun onError(code: Int, errorMessage: String?) {
        // Falls back to the text "Error" so the non-null String parameter is always filled.
        callback(emptyList(), code, errorMessage ?: "Error")
    }
}

/**
 * Parses the whole response object, not only its data field, as an AddGroupResult; on error the
 * result passed is null.
 */
class AddGroupCallback(private val callback: (AddGroupResult?, Int, String?) -> Unit) : JsonResponseListener() {
    override fun onSuccess(obj: JSONObject?) {
        val body = obj.toString()
        val results = JsonUtils.fromJson<AddGroupResult>(body, AddGroupResult::class.java)
        callback(results, code, message)
    }

    override fun onError(code: Int, errorMessage: String?) {
        callback(null, code, errorMessage)
    }
}

/**
 * Forwards the base listener's code and message on success and the given error code and message on
 * failure; ModifyGroupCallback, SortGroupCallback, StockOpCallback, MoveStocksCallback and
 * TopStockCallback repeat this shape.
 */
class DelGroupCallback(private val callback: (Int, String?) -> Unit) : JsonResponseListener() {
    override fun onSuccess(obj: JSONObject?) {
        callback(code, message)
    }

    override fun onError(code: Int, errorMessage: String?) {
        callback(code, errorMessage)
    }
}

class ModifyGroupCallback(private val callback: (Int, String?) -> Unit) : JsonResponseListener() {
    override fun onSuccess(obj: JSONObject?) {
        callback(code, message)
    }

    override fun onError(code: Int, errorMessage: String?) {
        callback(code, errorMessage)
    }
}

class SortGroupCallback(private val callback: (Int, String?) -> Unit) : JsonResponseListener() {
    override fun onSuccess(obj: JSONObject?) {
        callback(code, message)
    }

    override fun onError(code: Int, errorMessage: String?) {
        callback(code, errorMessage)
    }
}

class AddStocksCallback(private val callback: (List<NewOptionalBean>, Int, String?) -> Unit) : JsonResponseListener() {
    override fun onSuccess(obj: JSONObject?) {
        try {
            // A null body via !!, a missing array, a parse failure or an empty result all end in
            // the catch block, which reports an empty list with the server's code and message.
            val array = obj!!.optJSONArray("data")
            val resultList = JsonUtils.jsonArrayToList<NewOptionalBean>(array, NewOptionalBean::class.java)
            if (resultList.isNotEmpty()) {
                callback(resultList, code, message)
            } else {
                throw RuntimeException()
            }
        } catch (e: Exception) {
            callback(emptyList(), code, message)
        }
    }

    override fun onError(code: Int, errorMessage: String?) {
        callback(emptyList(), code, errorMessage)
    }
}

/**
 * Serves both delStocks and sortStocks through OptionalRequest.postStockOp.
 */
class StockOpCallback(private val callback: (Int, String?) -> Unit) : JsonResponseListener() {
    override fun onSuccess(obj: JSONObject?) {
        callback(code, message)
    }

    override fun onError(code: Int, errorMessage: String?) {
        callback(code, errorMessage)
    }
}

class MoveStocksCallback(private val callback: (Int, String?) -> Unit) : JsonResponseListener() {
    override fun onSuccess(obj: JSONObject?) {
        callback(code, message)
    }

    override fun onError(code: Int, errorMessage: String?) {
        callback(code, errorMessage)
    }
}

class TopStockCallback(private val callback: (Int, String?) -> Unit) : JsonResponseListener() {
    override fun onSuccess(obj: JSONObject?) {
        callback(code, message)
    }

    override fun onError(code: Int, errorMessage: String?) {
        callback(code, errorMessage)
    }
}
