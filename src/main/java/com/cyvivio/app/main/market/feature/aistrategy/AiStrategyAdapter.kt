/*
 * Binds each strategy-hit row of a recycler list: stock name, code, latest price, hit price and
 * hit time, with the two prices colored by trend. Access to the item's feature decides whether
 * name, code and latest price are blurred and whether the optional button works. That button adds
 * or removes the stock in the default optional group through an OptionalManager, staying disabled
 * until the result callback re-enables it. A market-info request supplies server time, and the
 * new-stock mark shows only when the hit date equals that date. Its left margin is derived from
 * the measured width of the name.
 */
package com.cyvivio.app.main.market.feature.aistrategy

import android.content.Context
import android.graphics.BlurMaskFilter
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.util.AccountManager
import app.util.FeatureAccessUtil
import app.util.UiUtil
import app.util2.DateTimeUtils
import app.util2.PrintUtils
import app.util2.RatioUtils
import app.util2.ToastUtils
import app.util2.ViewUtils
import app.callback.ResponseListener

import com.cyvivio.app.base.recycler.SimpleRecyclerAdapter
import com.cyvivio.app.main.market.feature.abnormal.SmartPoolManager
import com.cyvivio.app.main.market.feature.entity.SjStrategyData
import com.cyvivio.app.main.market.quotation.MarketCache
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.optional.NoOpOptionalListener
import com.cyvivio.app.optional.OptionalManager

import dz.astock.shiji.R

/**
 * All per-row work runs in the lambda given to SimpleRecyclerAdapter, which receives the item
 * view, its data and position; listeners are set again on every bind.
 */
class AiStrategyAdapter(
    context: Context,
    items: MutableList<SjStrategyData>,
    indexType: Long = 8589959176L
) : SimpleRecyclerAdapter<SjStrategyData>(
    context, R.layout.item_ai_strategy_sub_item, items,
    { itemView: View, data: SjStrategyData, position: Int ->
        val optionalIv = itemView.findViewById<ImageView>(R.id.ai_strategy_add_optional_id)
        val newStockIv = itemView.findViewById<ImageView>(R.id.ai_strategy_new_mark_id)
        val stockNameTv = itemView.findViewById<TextView>(R.id.ai_strategy_stock_name_id)
        val stockCodeTv = itemView.findViewById<TextView>(R.id.ai_strategy_stock_code_id)
        val newPriceTv = itemView.findViewById<TextView>(R.id.ai_strategy_new_price_id)
        val typeTv = itemView.findViewById<TextView>(R.id.ai_strategy_type_id)
        val priceTv = itemView.findViewById<TextView>(R.id.ai_strategy_price_id)
        val timeTv = itemView.findViewById<TextView>(R.id.ai_strategy_time_id)
        val divideView = itemView.findViewById<View>(R.id.ai_strategy_divide_id)
        /**
         * Read once per bind and captured by the click listener, so a later default-group change
         * is only seen after the row rebinds.
         */
        val groupId = OptionalManager.groupCache.getDefaultGroupId()

        stockNameTv.text = data.name
        stockCodeTv.text = data.code
        /**
         * Views are recycled, so the type label is hidden and the new mark reset to invisible on
         * each bind; only the market callback can show the mark.
         */
        typeTv.visibility = View.GONE
        newStockIv.visibility = View.INVISIBLE
        val au = SmartPoolManager.getTypeCode(data.indexType)
        val isPermission = FeatureAccessUtil.hasAccess(context, au)
        /**
         * The sign of each difference picks the trend color: price 10.50 against last close 10.00
         * gives 0.50 for the latest price, and against hit price 11.00 gives -0.50 for the hit
         * price.
         */
        val newDif = RatioUtils.subtract(data.price, data.lastClose)
        val oldDif = RatioUtils.subtract(data.price, data.hitPrice)

        val newColor = UiUtil.getTrendColorByIndex(context, newDif, R.attr.strategy_ai_list_other_text)
        val oldColor = UiUtil.getTrendColorByIndex(context, oldDif, R.attr.strategy_ai_list_other_text)
        newPriceTv.setTextColor(newColor)
        priceTv.setTextColor(oldColor)

        divideView.visibility = View.VISIBLE
        priceTv.text = RatioUtils.formatDefault(data.hitPrice, 2)

        /**
         * The full hit timestamp is shortened to month-day and hour:minute on two lines.
         */
        timeTv.text = DateTimeUtils.reformat(
            data.hitTime, "yyyy-MM-dd HH:mm:ss", "MM-dd\nHH:mm")
        newPriceTv.text = RatioUtils.formatDefault(data.price, 2)

        // Without permission the name, code and latest price are blurred
        if (isPermission) {
            // Clearing the filter matters because a recycled view may still carry blur from a row
            // without access.
            stockNameTv.paint.maskFilter = null
            stockCodeTv.paint.maskFilter = null
            newPriceTv.paint.maskFilter = null

            optionalIv.isEnabled = true
        } else {
            // A software layer is set because BlurMaskFilter is not drawn under hardware
            // acceleration.
            stockNameTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            stockCodeTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            newPriceTv.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            val dp5PixelSize = ViewUtils.dpToPx(context, 5f).toFloat()
            stockNameTv.paint.maskFilter = BlurMaskFilter(dp5PixelSize, BlurMaskFilter.Blur.NORMAL)
            stockCodeTv.paint.maskFilter = BlurMaskFilter(dp5PixelSize, BlurMaskFilter.Blur.NORMAL)
            newPriceTv.paint.maskFilter = BlurMaskFilter(dp5PixelSize, BlurMaskFilter.Blur.NORMAL)
            optionalIv.isEnabled = false
        }
        // 设置图标状态
        val isOptional = isPermission && OptionalManager.groupCache.isGroupStock(groupId, data.market, data.code)
        optionalIv.setImageDrawable(ViewUtils.getThemeDrawable(context, if (isOptional) R.attr.optional_reduce_iv else R.attr.optional_add_iv))

        optionalIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A new manager is built per click with the session code read at click time.
                val sessionCode = AccountManager.getSessionCode(context)
                val manager = OptionalManager(sessionCode, object : NoOpOptionalListener() {
                    override fun onStocksAdded(newOptionalBeans: List<NewOptionalBean>, code: Int, resultStr: String?) {
                        // Code 0 is success; on both outcomes the button is enabled again, and the
                        // icon swap is posted to the view's queue.
                        if (code == 0) {
                            ToastUtils.showResourceToast(context, R.string.optional_add_success)
                            optionalIv.post(Runnable { // 切换图标
                                optionalIv.setImageDrawable(ViewUtils.getThemeDrawable(context, R.attr.optional_reduce_iv))
                            })
                        } else {
                            ToastUtils.showResourceToast(context, R.string.optional_add_failed)
                        }
                        optionalIv.isEnabled = true
                    }

                    override fun onStocksDeleted(groupId: Int, simpleStocks: List<SimpleStock>, code: Int, resultStr: String?) {
                        if (code == 0) {
                            ToastUtils.showResourceToast(context, R.string.optional_delete_success)
                            optionalIv.post(Runnable { // 切换图标
                                optionalIv.setImageDrawable(ViewUtils.getThemeDrawable(context, R.attr.optional_add_iv))
                            })
                        } else {
                            ToastUtils.showResourceToast(context, R.string.optional_delete_failed)
                        }
                        optionalIv.isEnabled = true
                    }
                })
                // With no default group (id 0 or less) the click does nothing. Otherwise the
                // button is disabled before the request to block repeat clicks until a callback
                // arrives.
                if (groupId > 0) {
                    optionalIv.isEnabled = false
                    // Membership is checked again at click time rather than reusing the bind-time
                    // icon state.
                    if (OptionalManager.groupCache.isGroupStock(groupId, data.market, data.code)) {
                        manager.removeStock(groupId, SimpleStock(data.market, data.code))
                    } else {
                        manager.addStockByCode(groupId, data.market, data.code)
                    }
                }
            }
        })

        // 紧贴文字与控件尾部
        try {
            // The mark sits after the name's width: the measured width if it exceeds 7dp and the
            // text is not "--", otherwise 7dp plus the width of a fixed sample string. With a
            // 200px name and a 48px mark the margin is 152px; a result of zero or less falls back
            // to 5dp.
            val nlm = ViewUtils.dpToPx(context, 7f)
            val text = stockNameTv.text.toString()
            val itemWidth = if (stockNameTv.measuredWidth > nlm && "--" != text)
                stockNameTv.measuredWidth
            else
                (nlm + stockNameTv.paint.measureText("星辰选")).toInt()
            val esLayoutParams = newStockIv.layoutParams as LinearLayout.LayoutParams
            val nlm2 = itemWidth - newStockIv.measuredWidth
            PrintUtils.DebugLogger.i(
                TAG, "nlm>>$nlm2, textWidth=$itemWidth, text=${stockNameTv.text}"
            )
            esLayoutParams.leftMargin = if (nlm2 <= 0) ViewUtils.dpToPx(context, 5f) else nlm2
            newStockIv.layoutParams = esLayoutParams
        } catch (e: Exception) {
            PrintUtils.DebugLogger.error(TAG, "e:$e", e)
        }

        MarketCache.requestMarketInfo(data.market, object : ResponseListener<String> {
            override fun onResponse(serverTime: String, resultCode: Int, resultStr: String?) {
                val wd: ImageView = newStockIv
                val dateTime = data.hitTime
                // Both times use the same pattern and are compared by date only, so a hit at 09:35
                // and a server time of 14:00 on the same day make the mark visible.
                val stockMs = DateTimeUtils.parseMillisOrNow(dateTime, "yyyy-MM-dd HH:mm:ss")
                val serverMs = DateTimeUtils.parseMillisOrNow(serverTime, "yyyy-MM-dd HH:mm:ss")
                val stockDateStr = DateTimeUtils.formatMillis(stockMs, "yyyy-MM-dd")
                val newTradeDayStr = DateTimeUtils.formatMillis(serverMs, "yyyy-MM-dd")
                // Any running animation is removed before the visibility is set.
                wd.animation = null
                wd.visibility =
                    if (TextUtils.equals(stockDateStr, newTradeDayStr)) View.VISIBLE else View.INVISIBLE
                PrintUtils.DebugLogger.i(
                    TAG, "dateStr=$stockDateStr, newTradeDay=$newTradeDayStr, "
                            + "visibility=${wd.visibility}"
                )
            }
        })//end 服务器时间

        PrintUtils.DebugLogger.i(TAG, "position=$position")
    }
) {

    companion object {
        /**
         * Tag shared by every debug log line written while binding rows.
         */
        private const val TAG = "星辰选股池"
        private val mHandler: Handler = Handler(Looper.getMainLooper())
    }

    // Keeps the constructor context available as a public property.
    val mContext: Context = context

    fun setIndexType(indexType: Long) {
    }
}
