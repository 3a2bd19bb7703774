/*
 * Fetches one page of records: loadRecords wraps the query in a Runnable for
 * ThreadUtils.executeRequest and adapts the listener through ListResponseHandler.
 */
package com.cyvivio.app.main.market.feature.abnormal

import app.callback.ListResponseHandler
import app.callback.ListResultListener
import app.util2.ThreadUtils
import com.cyvivio.app.base.AppConfig
import com.cyvivio.app.main.market.feature.entity.AfsaAllRecord

internal class AfsaAllLoader(val customerId: Int, val language: String) {

    fun loadRecords(pageNum: Int, pageSize: Int, listener: ListResultListener<AfsaAllRecord>) {
        ThreadUtils.executeRequest(Runnable {
            // Each call builds a new query, reads the server path from AppConfig at that moment,
            // and fixes flag at 1.
            AfsaMessageQuery(AppConfig.getServerPath())
                .requestMessages(customerId, pageNum, pageSize, 1, language, ListResponseHandler(listener))
        })
    }
}
