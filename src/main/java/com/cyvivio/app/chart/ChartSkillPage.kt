/*
 * A landscape chart page whose chart type and skill lists come from a BSTitle read from
 * bsTitleHolder in restoreState. The first call of each skill-list getter returns the title's list
 * and sets a flag. Later calls read the lists the chart view currently holds. The kline cycle
 * starts at day K and follows minute-tab selections. Toggling the five-data drawer posts a reset
 * back to day K with the title's skills.
 */
package com.cyvivio.app.chart

import android.os.Bundle
import android.widget.TextView
import app.util2.PrintUtils
import app.util2.ViewUtils
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import dz.astock.shiji.R

@SuppressWarnings("all")
class ChartSkillPage : LandscapeIndexFragment() {
    private var methodType: Long = 0
    private var klineCycle = R.id.chart_day_k
    private var title: BSTitle? = null
    /**
     * Set by the first getMainSkillList call, so only that call uses the title's list and later
     * calls follow the chart view.
     */
    private var mainSkillsFirst = false
    private var subSkillsFirst = false
    override fun getChartTypeId(): Int {
        return klineCycle
    }

    override fun getMainSkillList(): List<String> {
        return if (!mainSkillsFirst) {
            mainSkillsFirst = true
            // If title is still null here, an empty list is returned and the flag stays set, so
            // the title's skills are not tried again.
            title?.mainSkills ?: ArrayList()
        } else {
            quotationChartView.mainSkillListOnly
        }
    }

    override fun getSubSkillList(): List<String> {
        return if (!subSkillsFirst) {
            subSkillsFirst = true
            title?.subSkills ?: ArrayList()
        } else {
            quotationChartView.skillListOnly
        }
    }

    override fun onMinuteChartSelected(id: Int) {
        // Stored so getChartTypeId reports the chosen minute chart.
        klineCycle = id
    }


    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // A null bundle, or a bundle without the key, yields 0.
        methodType = savedInstanceState?.getLong("method_type") ?: 0
        // The title must be loaded here, before the first skill-list call, or that call falls back
        // to an empty list.
        title = bsTitleHolder.get()
        PrintUtils.d("恒远选股池横屏", "methodType=$methodType")
    }

    override fun isSubOnlyMode(): Boolean = true

    override fun getSubChartType(title: String?): TextView {
        return super.getSubChartType(title)
            .apply {
                this.isSelected = false
                this.setTextColor(
                    ViewUtils.getColorStateList(
                        context,
                        R.color.selector_text_method_item_landscape
                    )
                )
            }
    }

    override fun toggleFiveDataDrawer() {
        super.toggleFiveDataDrawer()
        unhighlightMinuteTab()
        highlightMinuteTab()
    }


    private fun unhighlightMinuteTab() {
        // Runs after the current message. It resets the cycle to day K, selects it in the menu,
        // reapplies the title's skills, and then switches the chart.
        post(Runnable {
            klineCycle = R.id.chart_day_k
            indexMenuHelper.selectById(klineCycle)
            val mainSkills = title?.mainSkills ?: ArrayList()
            val subSkills = title?.subSkills ?: ArrayList()
            quotationChartView.resetSubIndexes(mainSkills, subSkills)
            switchChartType(klineCycle)
        })
    }

    private fun highlightMinuteTab() {
    }
}
