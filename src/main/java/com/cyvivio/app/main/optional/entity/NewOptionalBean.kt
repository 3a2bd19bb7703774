/*
 * Describes one stock inside a group, with its row id, sort order, owning group and status.
 */
package com.cyvivio.app.main.optional.entity

data class NewOptionalBean(

        /**
         * 股票ID（分组股票id）
         */
        var id: Int = 0,

        /**
         * 市场代码
         */
        var marketCode: String? = "",

        /**
         * 股票代码
         */
        var stockCode: String? = "",

        /**
         * 序号
         */
        var orderNo: Int = 0,

        /**
         * 分组ID
         */
        var groupId: Int = 0,

        /**
         * 组合状态
        */
        var status: Int = 0
    ) {
    /**
     * Equality compares only marketCode and stockCode, so the same stock with a different id,
     * groupId or order counts as equal; any other type falls back to super.equals.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is NewOptionalBean) marketCode == other.marketCode && stockCode == other.stockCode
        else super.equals(other)
    }

    /**
     * Matches equals by hashing just the two codes, using 0 for a null code.
     */
    override fun hashCode(): Int {
        return 31 * (marketCode?.hashCode() ?: 0) + (stockCode?.hashCode() ?: 0)
    }
}
