/*
 * Models one stock row in a list of unusual fund movements, with price, rise, traded volumes,
 * their shares and net inflow.
 */
package com.cyvivio.app.main.market.feature.entity

import app.callback.Keyed
import com.cyvivio.app.main.market.quotation.MarketUtils

/**
 * 资金异动
 */
data class AbnormalFundData(
    var id: Long = 0, //id
    var code: String, //股票编码
    var name: String? = null, //名称
    var twname: String? = null, //名称
    var market: Int = -1,   //所属市场
    var commoditycode: String? = null, //行业板块
    var now: Double = Double.NaN, //现价
    var riselow: Double = Double.NaN, //涨幅
    var buyvolume: Long = 0, //买入量
    var sellvolume: Long = 0, //卖出量
    var buyrate: Double = Double.NaN, //买入占比
    var sellrate: Double = Double.NaN, //卖出占比
    var moneyin: Double = Double.NaN //净流入
) : Keyed {

    /**
     * Identity depends only on market and code, so two rows for one stock share a key whatever
     * their prices, and an unset market stays -1.
     */
    override fun getKey(): String {
        return MarketUtils.buildKey(market, code)
    }

}
