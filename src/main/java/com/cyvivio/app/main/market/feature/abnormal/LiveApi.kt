/*
 * Posts JSON requests to the live service under AppConfig's fallback base URL and turns the
 * replies into entity lists for a Kotlin callback. Both fetch methods send sessionCode and a fixed
 * language tag, and fetchLiveTypeLives also sends typeId. Each request gets its own nested
 * listener. The two fetch listeners always report a list together with a code and a message, and
 * the list is empty on error or on any parse exception. addShowCount's listener ignores the
 * outcome.
 */
package com.cyvivio.app.main.market.feature.abnormal

import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.main.market.feature.entity.LcType
import com.cyvivio.app.main.market.feature.entity.LcTypeLives
import app.net.HttpUtils
import app.net.JsonBuilder
import app.net.JsonResponseListener
import app.util2.JsonUtils
import app.util2.ThreadUtils
import org.json.JSONArray
import org.json.JSONObject

class LiveApi {
    companion object {

    }

    fun fetchLiveTypes(sessionCode: String?, callback: (List<LcType>, Int, String) -> Unit) {
        val json = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", "zh-Hans")
        }
        // Unlike the other two requests, this one goes through postJsonAsync with the JSON object
        // itself, rather than postStringBody with its string form and null as the second argument.
        HttpUtils.postJsonAsync("${AppConfig.getFallbackBaseUrl()}/live_serv/live/types", json.json, LiveTypeCallback(callback))
    }

    /**
     * Returns nothing, and AddShowCountCallback drops both success and error, so callers never
     * learn whether the count was recorded.
     */
    fun addShowCount(id: Int) {
        val json = JsonBuilder().apply {
            put("id", id)
        }
        HttpUtils.postStringBody("${AppConfig.getFallbackBaseUrl()}/live_serv/live/addShowCount", null, json.json.toString(), AddShowCountCallback())
    }

    class AddShowCountCallback: JsonResponseListener() {

        override fun onSuccess(json: JSONObject?) {

        }

        override fun onError(code: Int, msg: String?) {
        }

    }

    /**
     * typeId is also handed to LiveTypeLivesCallback, so a successful reply reports which typeId
     * it answers; both failure paths report -1 instead.
     */
    fun fetchLiveTypeLives(sessionCode: String?, typeId: Int, callback: (List<LcTypeLives>, Int, Int, String) -> Unit) {
        val json = JsonBuilder().apply {
            put("sessionCode", sessionCode)
            put("language", "zh-Hans")
            put("typeId", typeId)
        }
        HttpUtils.postStringBody("${AppConfig.getFallbackBaseUrl()}/live_serv/live/typeLives", null, json.json.toString(), LiveTypeLivesCallback(callback, typeId))
    }

    class LiveTypeCallback(private val callback: (List<LcType>, Int, String) -> Unit) : JsonResponseListener() {


        override fun onSuccess(json: JSONObject?) {
            // The callback is invoked from inside ThreadUtils.execute, not directly from
            // onSuccess.
            ThreadUtils.execute {
                try {
                    // A null json makes !! throw, and the catch turns that into an empty list with
                    // a fixed error code and the listener's inherited message.
                    val data: JSONArray? = json!!.optJSONArray("data")
                    val list = JsonUtils.jsonArrayToList(data, LcType::class.java)
                    callback(list, code, message)
                } catch (e: Exception) {
                    callback(emptyList(), 2018, message)
                }
            }
        }

        /**
         * Runs the callback directly rather than through ThreadUtils.execute as onSuccess does,
         * and uses "error parse" when msg is null.
         */
        override fun onError(code: Int, msg: String?) {
            callback(emptyList(), code, msg ?: "error parse")
        }
    }

    class LiveTypeLivesCallback(private val callback: (List<LcTypeLives>, Int, Int, String) -> Unit, val typeId: Int) : JsonResponseListener() {


        override fun onSuccess(json: JSONObject?) {
            ThreadUtils.execute {
                try {
                    // The reply must hold a "lives" object that wraps a "list" array. A missing
                    // "lives" throws at !! and ends in the catch below.
                    val lives: JSONObject? = json!!.optJSONObject("lives")
                    val data: JSONArray? = lives!!.optJSONArray("list")
                    val list = JsonUtils.jsonArrayToList(data, LcTypeLives::class.java)
                    callback(list, typeId, code, message)
                } catch (e: Exception) {
                    callback(emptyList(), -1, 2018, message)
                }
            }
        }

        /**
         * Has the same failure shape as the catch in onSuccess, an empty list and typeId -1, but
         * here with the listener's own code and msg.
         */
        override fun onError(code: Int, msg: String?) {
            callback(emptyList(), -1, code, msg ?: "error parse")
        }
    }
}
