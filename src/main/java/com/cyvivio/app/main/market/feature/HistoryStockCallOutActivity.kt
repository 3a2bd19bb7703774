/*
 * Shows the list of stocks removed from a strategy in the past, for the strategy number and title
 * passed in by Launcher.start. readArguments reads the extras, initContent builds the title and
 * presenter and starts the load, and onRefresh repeats that same request. The adapter inflates
 * item_history_stock_call_out for each row and fills name, code, date and an optional removal
 * reason from a HistoryStock.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.DateTimeUtils
import com.cyvivio.app.base.recycler.AbsRecyclerViewActivity
import com.cyvivio.app.base.recycler.BaseListAdapter
import com.cyvivio.app.base.recycler.InsetItemDecoration
import com.cyvivio.app.base.recycler.SparseViewHolder
import com.cyvivio.app.main.market.feature.abnormal.StrategyPresenter
import com.cyvivio.app.main.market.feature.entity.HistoryStock
import dz.astock.shiji.R

/**
 *<pre>
 * @description: 历史淘汰热股
 *</pre>
 */
class HistoryStockCallOutActivity : AbsRecyclerViewActivity<HistoryStock>() {
    private var presenter: StrategyPresenter? = null
    private var title = ""
    /**
     * Strategy number from the "arg" extra, 0 when missing; it is sent unchanged to
     * fetchRemoveHistory.
     */
    private var argument: Int = 0
    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // The keys "arg" and "title" must match the ones Launcher.start writes.
        argument = bundle?.getInt("arg") ?: 0
        title = bundle?.getString("title") ?: ""
    }

    override fun initContent() {
        val defaultTitle = getString(R.string.finance_history_stock_title)
        // A non-empty title is joined to the default with a hyphen, e.g. "A" becomes "A-" plus the
        // default title; a null or empty title shows only the default.
        val str = if (!TextUtils.isEmpty(title)) "$title-$defaultTitle" else defaultTitle
        setTitle(str)
        // The presenter only exists once initContent has run, so a loadStocks call before that
        // does nothing because of the safe call.
        presenter = StrategyPresenter(null)
        loadStocks()
    }

    private fun loadStocks() {
        presenter?.fetchRemoveHistory(this, argument, this)
    }

    override fun createItemDecoration(): RecyclerView.ItemDecoration? {
        // Zero insets on every side, so rows sit flush against each other.
        return InsetItemDecoration(0, 0, 0, 0)
    }

    override fun createAdapter(): BaseListAdapter<HistoryStock, out RecyclerView.ViewHolder> {
        val activity = this
        val adapter = object : BaseListAdapter<HistoryStock, SparseViewHolder>(activity, null) {
            override fun onBindItem(holder: SparseViewHolder, position: Int) {
                val nameView = holder.getView(R.id.history_stock_name_id) as TextView
                val codeView = holder.getView(R.id.history_stock_code_id) as TextView
                val timeView = holder.getView(R.id.history_stock_time_id) as TextView
                val reasonView = holder.getView(R.id.history_stock_reason_id) as TextView

                val entity = getItem(position)
                // A null name or code is shown as "--".
                nameView.text = entity.stockName ?: "--"
                codeView.text = entity.code ?: "--"
                val source = entity.createTime ?: ""
                // createTime is converted from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd" so only the
                // day is shown; an empty or null time skips the conversion and leaves the cell
                // blank.
                val timeText =
                    if (!TextUtils.isEmpty(source)) DateTimeUtils.reformat(
                        source,
                        "yyyy-MM-dd HH:mm:ss",
                        "yyyy-MM-dd"
                    ) else source
                timeView.text = timeText
                // Visibility is set in both branches because holders are recycled, and a reason
                // shown for one row would otherwise remain on a later row that has none.
                if (!TextUtils.isEmpty(entity.removeCause)) {
                    val hint = getString(R.string.finance_history_stock_call_out_reason)
                    reasonView.visibility = View.VISIBLE
                    reasonView.text = hint + "：" + entity.removeCause
                } else {
                    reasonView.visibility = View.GONE
                }
            }

            override fun onCreateItem(parent: ViewGroup, layoutType: Int): SparseViewHolder {
                // attachToRoot is false because the RecyclerView attaches the row itself.
                val root = LayoutInflater.from(context)
                    .inflate(R.layout.item_history_stock_call_out, parent, false)
                return SparseViewHolder(root, 0)
            }

            override fun isPageFull(): Boolean {
                return false
            }
        }

        return adapter
    }

    override fun onLoadMoreItem(last: HistoryStock?) {
    }

    override fun onRefresh() {
        // A pull to refresh sends the whole request again with the same strategy number.
        loadStocks()
    }

    companion object Launcher {
        fun start(context: Context, title: String?, argument: Int) {
            val intent = Intent(context, HistoryStockCallOutActivity::class.java)
            val b = Bundle()
            b.putString("title", title)
            b.putInt("arg", argument)
            intent.putExtras(b)
            context.startActivity(intent)
        }
    }
}
