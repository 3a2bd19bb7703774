/*
 * Pairs two lists of stock beans, each defaulting to an empty mutable list.
 */
package com.cyvivio.app.main.market.feature.entity

class DataSpeakingStockBeanObj(

    var preList: List<DataSpeakingStockBean> = mutableListOf(),

    var sufList: List<DataSpeakingStockBean> = mutableListOf()

)
