/*
 * Declares what a receiver of speaking-stock results provides: a Context, and list callbacks for
 * two entity kinds, each with a result code and an optional message.
 */
package com.cyvivio.app.main.market.feature.abnormal

import android.content.Context

import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj

interface SpeakingStockListener {

    val context: Context

    fun onSpeakingStocks(list: List<DataSpeakingStockBean>, resultCode: Int, resultMsg: String?)

    fun onSpeakingStockObjs(list: List<DataSpeakingStockBeanObj>, resultCode: Int, resultMsg: String?)
}
