/*
 * Pairs a name with a nullable, untyped list, which starts empty.
 */
package com.cyvivio.app.main.market.feature.entity

data class AiStrategyType(
    var name: String = "",
    var list: MutableList<Any>? = ArrayList(),
)
