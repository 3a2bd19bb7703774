/*
 * Requests a page of message records and turns the JSON reply into one wrapper record for the
 * caller. requestMessages fixes the path, postRequest builds the query and sends it, and
 * ResponseCallback parses the reply. On success the listener gets a list holding one
 * AfsaAllRecord; on a parse exception or request error it gets an empty list with a code and
 * message.
 */
package com.cyvivio.app.main.market.feature.abnormal

import app.callback.ListResultHandler
import app.net.HttpUtils
import app.net.JsonResponseListener
import app.net.QueryBuilder
import app.util2.JsonUtils
import com.cyvivio.app.main.market.feature.entity.AfsaAllRecord
import com.cyvivio.app.main.market.feature.entity.AfsaRecord
import org.json.JSONObject

class AfsaMessageQuery(private val url: String) {

    fun requestMessages(
        customerId: Int,
        pageNum: Int,
        pageSize: Int,
        flag: Int,
        language: String,
        listener: ListResultHandler<AfsaAllRecord>?
    ) {
        postRequest(customerId, pageNum, pageSize, flag, language, "/message/query_msgInfo", listener)
    }

    private fun postRequest(
        customerId: Int,
        pageNum: Int,
        pageSize: Int,
        flag: Int,
        language: String,
        path: String,
        listener: ListResultHandler<AfsaAllRecord>?
    ) {
        val builder = QueryBuilder()
        builder.add("customerId", customerId)
        // The type value is always 1300 for this query; only the other fields vary with the
        // caller.
        builder.add("type", 1300)
        builder.add("pageNum", pageNum)
        builder.add("pageSize", pageSize)
        builder.add("flag", flag)
        builder.add("language", language)
        // The request goes out through HttpUtils.getRequest, and flag is also handed to the
        // callback so the built record carries the same value that was sent.
        HttpUtils.getRequest(url + path, builder.build(), ResponseCallback(listener, flag))
    }

    private class ResponseCallback(
        private val listener: ListResultHandler<AfsaAllRecord>?,
        private val flag: Int
    ) : JsonResponseListener() {
        override fun onSuccess(response: JSONObject) {
            try {
                if (listener != null) {
                    // With org.json, optDouble yields NaN when averageIncrease is absent or not
                    // numeric, and that NaN is passed on unchanged.
                    val averageIncrease = response.optDouble("averageIncrease")
                    val array = response.optJSONArray("data")
                    // The list from newList receives exactly one AfsaAllRecord, which bundles
                    // every parsed AfsaRecord.
                    val list = listener.newList(1)
                    val resultList: ArrayList<AfsaRecord> = ArrayList()
                    // A missing data array still produces one AfsaAllRecord, with an empty record
                    // list.
                    if (array != null) {
                        for (i in 0 until array.length()) {
                            val record: AfsaRecord = JsonUtils.fromJson(array.optJSONObject(i).toString(), AfsaRecord::class.java)
                            resultList.add(record)
                        }
                    }
                    list.add(AfsaAllRecord(averageIncrease, flag, resultList))
                    // code and message are inherited from JsonResponseListener and are not read
                    // from the JSON body parsed here.
                    listener.onResult(list, code, message)
                }
            } catch (e: Exception) {
                // Any exception, such as a null element from optJSONObject or a JsonUtils failure,
                // is reported as code -2018 with the exception text appended, so the listener gets
                // an empty list.
                onError(-2018, message + "/" + e)
            }

        }

        override fun onError(code: Int, msg: String) {
            // With a null listener, both results and errors are dropped.
            if (listener != null) listener.onResult(listener.newList(0), code, msg)
        }
    }

    companion object
}
