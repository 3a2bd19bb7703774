/*
 * Supplies main-chart and sub-chart skill names for a method value. A BSTitle given at
 * construction takes priority over SmartPoolManager's lookup. requestSkills calls back
 * synchronously with both lists.
 */
package com.cyvivio.app.chart

import android.content.Context
import com.cyvivio.app.main.market.feature.abnormal.SmartPoolManager
import com.cyvivio.app.main.market.quotation.entity.BSTitle

class SkillProvider(context: Context, private var specialBst: BSTitle?) {

    fun findMainSkills(methodValue: Long): List<String> {
        // If specialBst is set, it wins for every methodValue. If the lookup yields null, the
        // result is an empty list.
        val bsTitle = specialBst ?: SmartPoolManager.findTitle(methodValue)
        return bsTitle?.mainSkills ?: ArrayList()
    }

    fun findSubSkills(methodValue: Long): List<String> {
        val bsTitle = specialBst ?: SmartPoolManager.findTitle(methodValue)

        return bsTitle?.subSkills ?: ArrayList()
    }

    /**
     * 主图副图
     */
    private fun dispatchSkills(methodValue: Long, onDispatch: ((main: List<String>, minor: List<String>) -> Unit)) {
        val mainSkills = findMainSkills(methodValue)
        val subSkills = findSubSkills(methodValue)

        // Called before returning, on the caller's thread, so the callback sees both lists at
        // once.
        onDispatch.invoke(mainSkills, subSkills)
    }

    fun requestSkills(methodType: Long, loadKlineData: (List<String>, List<String>) -> Unit) {
        dispatchSkills(methodType, loadKlineData)
    }

    companion object
}
