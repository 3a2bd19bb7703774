/*
 * Gives the market screens a thin front over CustomerServiceApi, creating a new API object for
 * every call. Three loaders wrap their ListResultListener in a ListResponseHandler, one passes its
 * listener straight through, and agreement signing is handed to ThreadUtils.executeRequest as a
 * Runnable instead of being called directly.
 */
package com.cyvivio.app.market.data

import android.content.Context

import app.callback.ListResponseHandler
import app.callback.ListResultListener
import app.callback.ResponseListener
import app.util2.ThreadUtils

import com.cyvivio.app.module.user.api.CustomerServiceApi
import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj
import com.cyvivio.app.main.user.bean.GetGiftInfo

class MarketDataLoader {

    fun runAsync(context: Context, agreement: String?, callback: ResponseListener<String>?) {
        // The outcome reaches callback only through signAgreement inside LoadTask.run, not from
        // this method.
        ThreadUtils.executeRequest(LoadTask(context, agreement, callback))
    }

    fun loadSpeakingStocks(
            context: Context,
            type: Int,
            listener: ListResultListener<DataSpeakingStockBean>?
    ) {
        CustomerServiceApi().getStockList(context, type, ListResponseHandler(listener))
    }

    fun loadShowData(context: Context, listener: ListResultListener<DataShow>?) {
        CustomerServiceApi().getVersionList(context, ListResponseHandler(listener))
    }

    fun loadGiftInfo(context: Context, listener: ListResultListener<GetGiftInfo>?) {
        CustomerServiceApi().getGift(context, ListResponseHandler(listener))
    }

    fun loadSpeakingStockObjs(
            context: Context,
            type: Int,
            listener: ListResultListener<DataSpeakingStockBeanObj>
    ) {
        // Unlike the other loaders, listener is non-null and goes in without a ListResponseHandler
        // wrapper, so getStockListObj receives it directly.
        CustomerServiceApi().getStockListObj(context, type, listener)
    }

    /**
     * Captures the arguments so the signing call can run later on whichever thread executes it.
     */
    private class LoadTask(
            private val context: Context,
            private val agreement: String?,
            private val callback: ResponseListener<String>?
    ) : Runnable {

        override fun run() {
            CustomerServiceApi().signAgreement(context, agreement, callback)
        }
    }
}
