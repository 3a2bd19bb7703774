package com.cyvivio.app.main.market.chart.widget.model

import app.bus.callback.ValueProvider

/**
 * Narrows ValueProvider to String values for chart labels.
 */
abstract class LabelSource : ValueProvider<String>()
