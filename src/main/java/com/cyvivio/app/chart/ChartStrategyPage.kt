/*
 * A strategy chart page that, during layout setup, reads a BSTitle from OptionalStockUtil and
 * builds a SkillProvider around it. It picks the kline cycle from that title or falls back to day
 * K. It also labels the chart and takes methodType from the host's PageRequest. A posted task then
 * asks the provider for skills, resets the chart's indexes and switches to the current cycle. On
 * its first call, each skill-list getter uses the provider for the current methodType, and later
 * calls defer to the base class.
 */
package com.cyvivio.app.chart

import android.view.View
import android.widget.LinearLayout
import app.util.OptionalStockUtil
import com.cyvivio.app.base.quote.PageRequest
import com.cyvivio.app.main.market.chart.widget.ChartState
import com.cyvivio.app.main.market.chart.widget.IndexGridLayout
import com.cyvivio.app.main.market.chart.widget.model.LabelSource
import com.cyvivio.app.main.market.feature.abnormal.SmartPoolManager
import com.cyvivio.app.main.market.quotation.entity.BSTitle
import dz.astock.shiji.R

@SuppressWarnings("all")
class ChartStrategyPage : StockChartFragment() {
    private var methodType: Long = 0
    private var klineCycle = R.id.chart_day_k
    private var title: BSTitle? = null
    private var mainSkillsFirst = false
    private var subSkillsFirst = false
    private var skillProvider: SkillProvider? = null

    override fun onInitListeners() {
        // Set before super so the base listener setup sees this page's cycle.
        currentChartId = klineCycle
        super.onInitListeners()
    }

    override fun getChartTypeId(): Int {
        return klineCycle
    }

    override fun getMainSkillList(): List<String> {
        return if (!mainSkillsFirst) {
            mainSkillsFirst = true
            // Once a provider exists, this branch never reaches super, because findMainSkills
            // returns a non-null list. The base list is used only while skillProvider is null.
            skillProvider?.findMainSkills(methodType) ?: super.mainSkillList ?: ArrayList()
        } else {
            super.getMainSkillList() ?: ArrayList()
        }
    }

    override fun getSubSkillList(): List<String> {
        return if (!subSkillsFirst) {
            subSkillsFirst = true
            skillProvider?.findSubSkills(methodType) ?: super.subSkillList ?: ArrayList()
        } else {
            super.getSubSkillList() ?: ArrayList()
        }
    }

    override fun onMinuteChartSelected(id: Int) {
        klineCycle = id
    }

    override fun applyLayoutPadding(view: View?, container: LinearLayout?) {
        title = OptionalStockUtil.titleHolder.get()
        OptionalStockUtil.stockHolder.set(null)
        skillProvider = SkillProvider(requireContext(), title)
        // For example, with no title the cycle is R.id.chart_day_k.
        klineCycle = if (title != null) title!!.klineCycleId else R.id.chart_day_k
        post(Runnable { onChartTypeSelected(klineCycle) })
        val chartState = ChartState()
        chartState.title = object : LabelSource() {
            // The getter is evaluated on each read, so without a title it looks up by whatever
            // methodType holds at that moment, including the value assigned below.
            override val label: String
                get() = if (title != null) title!!.name else SmartPoolManager.findTitle(methodType).name
        }
        quotationChartView.setKlineInjectionObject(chartState)
        // Assigned after the provider and label are built. The posted skill load receives this
        // value, not the initial 0.
        methodType = animateFiveDataDrawer()
        loadSkills(methodType)
    }

    override fun resetIndexGrid(indexGrid: IndexGridLayout?) {
        post(Runnable {
            // The callback and update time are set after the current message. If indexGrid is
            // null, this throws inside the posted task.
            indexGrid!!.setIGetCheckedIndexCallback(this)
            indexGrid.setUpdateTime(methodType)
        })
    }

    override fun isSubOnlyMode(): Boolean = true

    private fun loadSkills(methodType: Long) {
        post(Runnable {
            if (skillProvider != null) {
                // SkillProvider invokes this callback synchronously within the posted task,
                // passing main skills first and then sub skills.
                skillProvider?.requestSkills(methodType) { mainSkillList, subSkillList ->
                    quotationChartView.resetSubIndexes(mainSkillList, subSkillList)
                    switchChartType(klineCycle)
                }
            }
        })
    }

    /**
     * No-op override, so this page reports no kline cycle.
     */
    override fun reportKlineCycle(chartType: String?) {
    }

    /**
     * No-op override, so the drawer toggle does nothing on this page.
     */
    override fun toggleFiveDataDrawer() {}

    private fun animateFiveDataDrawer(): Long {
        // Returns the host's PageRequest pageId. It returns 0 when there is no host or when
        // resolving or casting throws.
        return try {
            if (host != null) {
                val model = host!!.resolve(PageRequest::class.java) as PageRequest
                model.pageId
            } else 0L
        } catch (e: Exception) {
            0L
        }
    }
}
