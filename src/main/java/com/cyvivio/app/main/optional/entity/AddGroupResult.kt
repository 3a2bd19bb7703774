/*
 * Holds a stock group as returned after creation: id, owner, name, sort order, creation time and
 * an Int default flag; only customerId has no default value.
 */
package com.cyvivio.app.main.optional.entity

data class AddGroupResult(
        /**
         * 分组ID
         */
        var groupId: Int = 0,

        /**
         * 用户ID
         */
        var customerId: Int,

        /**
         * 分组名
         */
        var groupName: String = "",

        /**
         * 序号
         */
        var orderNo: Int = 0,

        /**
         * 创建时间
         */
        var createTime: String = "",

        /**
         * 是否为默认分组
         */
        var isDefault: Int = 0
)
