/*
 * Describes a stock group with its owner, sort order, default flag and the mutable list of stocks
 * it holds.
 */
package com.cyvivio.app.main.optional.entity

import app.callback.Keyed

data class NewOptionalGroup(

        /**
         * 分组ID
         */
        var id: Int = 0,

        /**
         * 分组名
         */
        var name: String? = "",

        /**
         * 用户ID
         */
        var customerId: Int = 0,

        /**
         * 序号
         */
        var orderNo: Int = 0,

        /**
         * 是否为默认分组
         */
        var isDefault: Int = 0,

        /**
         * 股票
         */
        var stocks: MutableList<NewOptionalBean> = ArrayList()
) : Keyed {
    /**
     * Key joins id and name with "|", e.g. id 5 and name "A" give "5|A"; a null name yields
     * "5|null".
     */
    override fun getKey(): String = "$id|$name"
}
