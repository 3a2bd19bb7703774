/*
 * Loads two kinds of speaking-stock data, creating a new MarketDataLoader on each call, and relays
 * every outcome to one contract method per kind. The contract also supplies the Context the loader
 * needs. Errors, failures and successful lists all reach the same method, so the receiver can tell
 * them apart only by code and message, and it gets an empty list on anything but onList.
 */
package com.cyvivio.app.main.market.feature.abnormal

import app.callback.SimpleListener
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBean
import com.cyvivio.app.main.market.feature.entity.DataSpeakingStockBeanObj
import com.cyvivio.app.market.data.MarketDataLoader

class SpeakingStockPresenter(val contract: SpeakingStockListener) {

    fun loadSpeakingStockObjs(marketIndex: Int) {
        MarketDataLoader().loadSpeakingStockObjs(contract.context, marketIndex, object : SimpleListener<DataSpeakingStockBeanObj>() {
            override fun onError(code: Int, msg: String?) {
                contract.onSpeakingStockObjs(emptyList(), code, msg)
            }

            override fun onList(list: List<DataSpeakingStockBeanObj>?, code: Int, msg: String?) {
                contract.onSpeakingStockObjs(list!!, code, msg)
            }

            // onFailure carries no code, so a fixed one is sent together with the message.
            override fun onFailure(msg: String?) {
                contract.onSpeakingStockObjs(emptyList(), 2018, msg)
            }

        })
    }
    /**
     * Uses the same three-way mapping as loadSpeakingStockObjs, but for DataSpeakingStockBean
     * lists and onSpeakingStocks.
     */
    fun loadSpeakingStocks(marketIndex: Int) {
        MarketDataLoader().loadSpeakingStocks(contract.context, marketIndex, object : SimpleListener<DataSpeakingStockBean>() {
            override fun onError(code: Int, msg: String?) {
                contract.onSpeakingStocks(emptyList(), code, msg)
            }

            override fun onList(list: List<DataSpeakingStockBean>?, code: Int, msg: String?) {
                contract.onSpeakingStocks(list!!, code, msg)
            }

            override fun onFailure(msg: String?) {
                contract.onSpeakingStocks(emptyList(), 2018, msg)
            }

        })
    }
}
