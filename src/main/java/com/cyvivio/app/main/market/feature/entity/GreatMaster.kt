/*
 * Data model for one person with a name, an avatar and three optional lists. Two methods derive
 * from the history list: the distinct first-level tabs, and the records under one tab. Both return
 * an empty list when the history is null or empty.
 */
package com.cyvivio.app.main.market.feature.entity

/**
 * 牛人大师数据模型
 */
data class GreatMaster(
    var id: Int = 0,//数据ID
    var name: String = "",//名称
    var header: String = "",//头像
    var historyList: List<GreatMasterHistory>? = emptyList(),//历史记录模型列表
    var viewPoint: List<GreatMasterViewPoint>? = emptyList(),//大佬观点模型列表
    var classes: List<GreatMasterClassItem>? = emptyList()//直播课程列表
) {
    /**
     * 获取历史记录一级列表
     */
    fun getHistorySubList(): List<Pair<Int, String>>? {
        if (!historyList.isNullOrEmpty()) {
            // Records parent ids already emitted so each parent appears once, in first-seen order.
            // For example, parent ids 3, 5, 3 give tabs for 3 and 5.
            val ids = arrayListOf<Int>()
            return arrayListOf<Pair<Int, String>>().let { list ->
                historyList!!.forEach {
                    if (!ids.contains(it.parentId)) {
                        list.add(Pair(it.parentId, it.parentName))
                        ids.add(it.parentId)
                    }
                }
                list
            }
        } else {
            return emptyList()
        }
    }

    /**
     * 获取历史记录二级列表数据
     * @param subTabId Int
     */
    fun getHistorySubTabList(subTabId: Int): List<GreatMasterHistory>? {
        // Records stay in their original order. An id with no matching record gives an empty list
        // rather than null.
        if (!historyList.isNullOrEmpty()) {
            return arrayListOf<GreatMasterHistory>().let { list ->
                historyList!!.forEach {
                    if (it.parentId == subTabId) {
                        list.add(it)
                    }
                }
                list
            }
        } else {
            return emptyList()
        }
    }
}
