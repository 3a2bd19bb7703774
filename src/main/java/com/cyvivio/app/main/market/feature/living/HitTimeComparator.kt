/*
 * Sorts SjStrategyData by hitTimeLong from latest to earliest by comparing b before a.
 */
package com.cyvivio.app.main.market.feature.living

import com.cyvivio.app.main.market.feature.entity.SjStrategyData

import java.util.Comparator

internal class HitTimeComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((b as SjStrategyData).hitTimeLong, (a as SjStrategyData).hitTimeLong)
    }
}
