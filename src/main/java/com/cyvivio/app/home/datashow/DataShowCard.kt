/*
 * Fills a three-row home card from a list of DataShow entries. Each entry is routed by its version
 * name to row 1, 2 or 3, and each row's TextView pairs receive a stock count and a yearly
 * earn-rate percentage. bindData clears the remembered row entries and puts "--" placeholders in
 * place before routing, so a row with no matching entry stays blank. The entries kept in
 * line1Show, line2Show and line3Show are what the click handlers, set up at construction, later
 * open.
 */
package com.cyvivio.app.home.datashow

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.util.AppUtil
import app.util2.NumberUtils
import app.util2.PrintUtils

import com.cyvivio.app.main.market.feature.entity.DataShow
import com.cyvivio.app.main.market.feature.entity.DataShow.DSItem

import dz.astock.shiji.R

class DataShowCard(
    val context: Context,
    private val rootView: View
) {
    /**
     * Last list passed to bindData; the click handlers check only its size.
     */
    private var dataShows: List<DataShow>? = null
    /**
     * Entry behind each row, cleared on every bindData and set only when an entry with a matching
     * version name arrives.
     */
    private var line1Show: DataShow? = null
    private var line2Show: DataShow? = null
    private var line3Show: DataShow? = null
    private val timeText: TextView = rootView.findViewById(R.id.home_ds_time_id)
    private val line1Left: TextView = rootView.findViewById(R.id.home_ds_line1_tv2_id)
    private val line1Right: TextView = rootView.findViewById(R.id.home_ds_line1_tv5_id)
    private val line21Left: TextView = rootView.findViewById(R.id.home_ds_line21_tv2_id)
    private val line21Right: TextView = rootView.findViewById(R.id.home_ds_line21_tv5_id)
    private val line22Left: TextView = rootView.findViewById(R.id.home_ds_line22_tv2_id)
    private val line22Right: TextView = rootView.findViewById(R.id.home_ds_line22_tv5_id)
    private val line31Left: TextView = rootView.findViewById(R.id.home_ds_line31_tv2_id)
    private val line31Right: TextView = rootView.findViewById(R.id.home_ds_line31_tv5_id)
    private val line32Left: TextView = rootView.findViewById(R.id.home_ds_line32_tv2_id)
    private val line32Right: TextView = rootView.findViewById(R.id.home_ds_line32_tv5_id)

    private val line1Layout: ConstraintLayout = rootView.findViewById(R.id.home_ds_line1_id)
    private val line2Layout: ConstraintLayout = rootView.findViewById(R.id.home_ds_line2_id)
    private val line3Layout: ConstraintLayout = rootView.findViewById(R.id.home_ds_line3_id)
    private val tvLine1: TextView = rootView.findViewById(R.id.tv_ds_line1)
    private val tvLine2: TextView = rootView.findViewById(R.id.tv_ds_line2)
    private val tvLine3: TextView = rootView.findViewById(R.id.tv_ds_line3)

    /**
     * Each row opens the DataShow last bound to it and acts only when there are at least three entries.
     * A click before any data is bound does nothing.
     */
    init {
        line1Layout.setOnClickListener {
            val ds = line1Show
            if ((dataShows?.size ?: 0) >= 3 && ds != null) {
                AppUtil.openDataSpeaking(context, ds)
            }
        }
        line2Layout.setOnClickListener {
            val ds = line2Show
            if ((dataShows?.size ?: 0) >= 3 && ds != null) {
                AppUtil.openDataSpeaking(context, ds)
            }
        }
        line3Layout.setOnClickListener {
            val ds = line3Show
            if ((dataShows?.size ?: 0) >= 3 && ds != null) {
                AppUtil.openDataSpeaking(context, ds)
            }
        }
    }

    /**
     * Row 1 gets "--" directly; rows 2 and 3 go through bindRowPair with a fresh DataShow's item
     * list, so they show "--" unless that list holds chooseType 2 or 3 items. Row titles in
     * tvLine1 to tvLine3 are not reset here, so titles from an earlier bind stay.
     */
    private fun showDefaults() {
        val defaultItem = DataShow()
        bindItem(null, line1Left, line1Right)
        bindRowPair(defaultItem.orgVersionEarnRateVoItemList, line21Left, line21Right, line22Left, line22Right)
        bindRowPair(defaultItem.orgVersionEarnRateVoItemList, line31Left, line31Right, line32Left, line32Right)
    }

    fun bindData(dataShows: List<DataShow>?, time: String, dataType: Int, from: String?) {
        this.dataShows = dataShows
        // Cleared before the early return, so after a rejected bind every row click does nothing.
        line1Show = null
        line2Show = null
        line3Show = null
        PrintUtils.debugLogger.e("数据说话", "结果回包:$from, time=$time")
        timeText.text = "去年同期 ($time)"

        // A dataType other than 0, or a null or empty list, leaves all rows on placeholders, even
        // though the list itself is still stored.
        if (dataType != 0 || dataShows == null || dataShows.isEmpty()) {
            showDefaults()
            return
        }
        // 展示默认空数据
        showDefaults()

        // Entries with any other name are ignored. A later entry wins: a list of [启航版, 经典版] leaves
        // row 1 bound to 经典版, its item and its title.
        for (data in dataShows) {
            var dsItem : DSItem? = null
            when (data.orgVersionName) {
                "启航版" -> {
                    line1Show = data
                    val orgVersionEarnRateVoItemList = data.orgVersionEarnRateVoItemList
                    // Row 1 uses only the first item, and only when its chooseType is 1; e.g. a
                    // first item with type 2 gives "--" even if a later item has type 1.
                    val model = if(orgVersionEarnRateVoItemList.isNullOrEmpty()) null else orgVersionEarnRateVoItemList[0]
                    if(model?.chooseType != null && model.chooseType == 1){
                        dsItem = model
                    }
                    bindItem(dsItem, line1Left, line1Right)
                    tvLine1.text = data.orgVersionName
                }
                "先锋版" -> {
                    line2Show = data
                    bindRowPair(data.orgVersionEarnRateVoItemList, line21Left, line21Right, line22Left, line22Right)
                    tvLine2.text = data.orgVersionName
                }
                "大师版" -> {
                    line3Show = data
                    bindRowPair(data.orgVersionEarnRateVoItemList, line31Left, line31Right, line32Left, line32Right)
                    tvLine3.text = data.orgVersionName
                }
                "经典版" -> {
                    line1Show = data
                    val orgVersionEarnRateVoItemList = data.orgVersionEarnRateVoItemList
                    val model = if(orgVersionEarnRateVoItemList.isNullOrEmpty()) null else orgVersionEarnRateVoItemList[0]
                    if(model?.chooseType != null && model.chooseType == 1){
                        dsItem = model
                    }
                    bindItem(dsItem, line1Left, line1Right)
                    tvLine1.text = data.orgVersionName
                }
                "标准版" -> {
                    line2Show = data
                    bindRowPair(data.orgVersionEarnRateVoItemList, line21Left, line21Right, line22Left, line22Right)
                    tvLine2.text = data.orgVersionName
                }
            }
        }
    }

    private fun bindRowPair(
        list: List<DSItem>?,
        left1: TextView,
        right1: TextView,
        left2: TextView,
        right2: TextView
    ) {
        // The upper sub-row takes the first item with chooseType 2 and the lower sub-row the first
        // with chooseType 3; items with other or null types are skipped.
        val first = findItemByChooseType(list, 2)
        val second = findItemByChooseType(list, 3)
        bindItem(first, left1, right1)
        bindItem(second, left2, right2)
    }

    /**
     * Returns null for a null or empty list or when nothing matches; among duplicates the first
     * match wins.
     */
    private fun findItemByChooseType(list: List<DSItem>?, targetType: Int): DSItem? {
        if (list.isNullOrEmpty()) return null
        for (item in list) {
            if (item.chooseType != null && item.chooseType == targetType) {
                return item
            }
        }
        return null
    }

    /**
     * A null item blanks both cells with "--".
     */
    private fun bindItem(item: DSItem?, left: TextView, right: TextView) {
        if (item == null) {
            left.text = "--"
            right.text = "--"
            return
        }
        left.text = item.stockNum.toString()

        // earnRateYear is divided by 100 before formatting with 2 digits; e.g. 12.5 is passed as
        // 0.125. A null rate is passed as NaN.
        val percent = (item.earnRateYear ?: Float.NaN) / 100
        right.text = NumberUtils.formatFloatPercent(percent, 2,true)

        // The color treats a null rate as 0, so null, zero and positive rates get #FF5A00 and only
        // negative rates get #28C828; e.g. -3.2 gives #28C828.
        val earnRateYear = item.earnRateYear ?: 0f
        val color = if (earnRateYear >= 0) "#FF5A00" else "#28C828"
        right.setTextColor(Color.parseColor(color))
    }

}
