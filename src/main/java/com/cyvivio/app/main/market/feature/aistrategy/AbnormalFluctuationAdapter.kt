/*
 * Binds each AfsaRecord to one row of a RecyclerView list through SimpleRecyclerAdapter's bind
 * lambda. The row shows the record's name, code, description, time and a percentage coloured by
 * trend. Tapping the name, the code or the more icon builds a BaseStock from the record's market
 * and code and opens StockDetailActivity with it.
 */
package com.cyvivio.app.main.market.feature.aistrategy

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util.UiUtil
import app.util2.RatioUtils
import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.feature.entity.AfsaRecord
import dz.astock.shiji.R

class AbnormalFluctuationAdapter(mContext: Context, mDatas: MutableList<AfsaRecord>) :
    SimpleRecyclerAdapter<AfsaRecord>(
        mContext,
        R.layout.item_abnormal_fluctuation_stock_analysis,
        mDatas,
        { view, data, _ ->
            val name = view.findViewById<TextView>(R.id.afsa_list_item_name_id)
            val code = view.findViewById<TextView>(R.id.afsa_list_item_code_id)
            val codeMore = view.findViewById<ImageView>(R.id.afsa_list_item_name_code_more_id)
            val pctText = view.findViewById<TextView>(R.id.afsa_list_item_pct_id)
            val descText = view.findViewById<TextView>(R.id.afsa_list_item_desc_id)
            val timeText = view.findViewById<TextView>(R.id.afsa_list_item_time_id)
            name.text = data.name
            descText.text = data.desc
            code.text = data.code
            timeText.text = data.time
            /**
             * maxPct is divided by 100 before it is formatted to two places, while the colour
             * below is chosen from the undivided maxPct.
             */
            pctText.text = RatioUtils.formatAmount(data.maxPct / 100, 2)
            pctText.setTextColor(
                UiUtil.getTrendColorByIndex(
                    mContext,
                    data.maxPct,
                    R.attr.afsa_list_item_max_pct
                )
            )

            /**
             * One listener serves all three tap targets, so each opens the same stock. It captures
             * the record from the current bind, so a recycled row opens the record last bound to
             * it.
             */
            val onClickListener = View.OnClickListener { v: View? ->
                val stock = BaseStock(data.market, data.code)
                stock.name = data.name
                stock.twName = data.twName
                StockDetailActivity.startWithSingleStock(mContext, stock)
            }
            name.setOnClickListener(onClickListener)
            code.setOnClickListener(onClickListener)
            codeMore.setOnClickListener(onClickListener)
        }
    ) {
}
