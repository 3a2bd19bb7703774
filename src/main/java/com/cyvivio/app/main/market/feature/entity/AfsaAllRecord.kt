/*
 * Groups AfsaRecord entries with a flag and an average increase, which is NaN when not given.
 */
package com.cyvivio.app.main.market.feature.entity

data class AfsaAllRecord(
        val averageIncrease: Double = Double.NaN,
        /**
         * 类型
         */
        val flag: Int,
        val list: List<AfsaRecord>
)
