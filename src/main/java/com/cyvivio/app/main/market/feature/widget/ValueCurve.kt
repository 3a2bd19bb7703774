/*
 * Curve of plain numeric items, labelled above the points. Any item that is not a Number fails the
 * cast.
 */
package com.cyvivio.app.main.market.feature.widget

class ValueCurve(color : Int) : AbstractCurveChart<Any>(color, true) {
    override fun valueOf(item: Any): Float {
        val value = (item as Number).toFloat()
        return identity(value)
    }

    fun identity(value: Float): Float {
        return value
    }
}
