package com.cyvivio.app.main.market.chart.widget.model

import app.bus.callback.ValueProvider

/**
 * Narrows ValueProvider to String values for chart labels. The label is read on each access; the
 * chart shows it as the title's name and text.
 */
abstract class LabelSource : ValueProvider<String>() {
    abstract val label: String

    val name: String
        get() = label

    val text: String
        get() = label

    override fun get(): String = label
}
