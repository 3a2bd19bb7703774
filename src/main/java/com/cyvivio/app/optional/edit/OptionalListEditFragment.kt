/*
 * Edits one group of saved stocks. It loads the group through OptionalManager into a LinkedList
 * shown in a drag-sortable list, and lets the user select rows, delete them after confirmation,
 * move them to another group, pin one to the top or reorder by dragging. Each row's selection is
 * stored on its OptionalBean, and the adapter shares stockList by reference, so bean or order
 * changes appear after notifyDataSetChanged. Server results arrive through listener callbacks
 * (onLoaded, onStocksDeleted, onStocksSorted). These prune stockList and refresh the delete
 * label's count through post. groupId, read in restoreState, is the group initList fetches, so it
 * must be set before initViews runs.
 */
package com.cyvivio.app.optional.edit

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import java.util.LinkedList

import dz.astock.shiji.R

import app.util.AccountManager
import app.util.BroadcastRegister
import app.util.BroadcastRegister.ReceiveCallback
import app.util.UiUtil
import app.callback.Keyed
import app.util2.ToastUtils
import app.util2.ViewUtils

import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.optional.NoOpOptionalListener
import com.cyvivio.app.optional.OptionalGroupCache
import com.cyvivio.app.optional.OptionalListener
import com.cyvivio.app.optional.OptionalManager
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.market.quotation.MarketUtils
import com.cyvivio.app.main.market.util.QuotationUtils
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity
import com.cyvivio.app.main.optional.entity.AddOptionalParam
import com.cyvivio.app.main.optional.entity.OptionalBean
import com.cyvivio.app.widget.dialog.CommonDialogBuilder
import com.cyvivio.app.widget.drag.DragSortListView

/**
 * Implements OptionalListener so that fetchGroupQuotesById can hand its results back to onLoaded
 * here.
 */
internal class OptionalListEditFragment : BaseFragment(), OptionalListener {
    /**
     * The group being edited; 0 when there is no saved state, and replaced by the default group
     * when a delete broadcast names this group.
     */
    private var groupId = 0
    /**
     * One-shot flag: "select_all" makes the first accepted onLoaded select every stock, after
     * which it is cleared to null.
     */
    private var action: String? = null
    /**
     * Backing list shared by reference with the adapter; its order is the display order and the
     * order sent to moveStocks.
     */
    private val stockList = LinkedList<OptionalBean>()
    private var dragListView: DragSortListView? = null
    private var checkAll: CheckBox? = null
    private var chooseAllView: View? = null
    private var deleteView: TextView? = null
    private var modifyGroupView: View? = null
    private var adapter: StockEditAdapter? = null
    private var manager: OptionalManager? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_optional_list_edit
    }

    override fun bindViews(root: View?) {
        dragListView = root!!.findViewById(R.id.liv_optional)
        checkAll = root.findViewById(R.id.chk_check_all)
        chooseAllView = root.findViewById(R.id.choose_all_id)
        deleteView = root.findViewById(R.id.txt_delete)
        val bottomView: RelativeLayout = root.findViewById<RelativeLayout>(R.id.optional_list_bottom_layout_id)!!
        root.findViewById<View>(R.id.optional_root_layout_id)
        modifyGroupView = root.findViewById(R.id.modify_group_id)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        // Without a bundle the fragment edits group 0 with no action.
        groupId = savedInstanceState?.getInt("arg") ?: 0
        action = savedInstanceState?.getString("action")
    }

    override fun initViews() {
        initList()
        bindListeners()
    }

    private fun bindListeners() {
        // A tap on the row around the box does not toggle the CheckBox by itself, so its state is
        // flipped by hand before being spread to every bean.
        chooseAllView!!.setOnClickListener {
            val isChecked: Boolean = checkAll!!.isChecked
            checkAll!!.isChecked = !isChecked
            setAllSelected(checkAll!!.isChecked)
            updateDeleteButton(stockList)
        }
        // When this click listener runs the CheckBox has already toggled, so isChecked is already
        // the new value.
        checkAll!!.setOnClickListener {
            setAllSelected(checkAll!!.isChecked)
            updateDeleteButton(stockList)
        }
        // from and to are list positions; onItemMoved reorders locally first and then sends the
        // full order.
        dragListView!!.setDropListener { from, to -> onItemMoved(from, to) }
        modifyGroupView!!.setOnClickListener(View.OnClickListener {
            val checkedOptionals: List<OptionalBean> = getSelectedBeans()
            if (checkedOptionals.isEmpty()) {
                ToastUtils.showMessage(
                    activity,
                    getString(R.string.no_any_options)
                )
                return@OnClickListener
            }
            // Target group is the cached default group, or the current group when the cache
            // reports -1.
            val oldGroupId: Int = OptionalManager.groupCache.getDefaultGroupId()
            val moved: List<AddOptionalParam> =
                OptionalManager.groupCache.collectGroupStockParams(groupId, checkedOptionals)
            val current: OptionalGroupCache = OptionalManager.groupCache
            val newGroupId: Int =
                if (oldGroupId == -1) groupId else oldGroupId
            current
                .showMoveStocksDialog(requireContext(), groupId, newGroupId, moved, object : NoOpOptionalListener() {
                    override fun onStocksSorted(
                        fromGroupId: Int, toGroupId: Int,
                        stocks: List<AddOptionalParam>, resultCode: Int, msg: String?
                    ) {
                        // resultCode 0 means success. Moved stocks are deselected and removed from
                        // view, or re-appended at the end when source and target group are the
                        // same.
                        if (resultCode == 0) {
                            updateSelectionList(stocks, fromGroupId == toGroupId)
                            // Queued after updateSelectionList's own posted work, so on the same
                            // queue the count is read from the already pruned list.
                            post(Runnable {
                                updateDeleteButton(
                                    getSelectedBeans()
                                )
                            })
                        }
                    }
                })
        })
        deleteView!!.setOnClickListener { onDeleteClicked() }
    }

    private fun initList() {
        // This listener handles only delete results; load results go to the fragment itself
        // through the last argument of fetchGroupQuotesById.
        manager = OptionalManager(AccountManager.getSessionCode(context),
            object : NoOpOptionalListener() {
                override fun onStocksDeleted(groupId: Int, list: List<SimpleStock>, resultCode: Int, msg: String?) {
                    if (resultCode == 0) {
                        updateSelectionList(list, false)
                        post(Runnable {
                            updateDeleteButton(
                                getSelectedBeans()
                            )
                        })
                    }
                }
            })
        manager!!.fetchGroupQuotesById(requireContext(), groupId, false, this)
        adapter = StockEditAdapter(activity, stockList)
        dragListView!!.setAdapter(adapter)
        // On a group-deletion broadcast whose "arg" is the group being edited, switch to the
        // default group and reload; without a default (-1) nothing changes.
        BroadcastRegister.createAndRegisterLocal(
            context,
            ReceiveCallback { owner, intent ->
                val newId: Int = OptionalManager.groupCache.getDefaultGroupId()
                val argGroupId = intent.getIntExtra("arg", -1)
                if (newId == -1 || argGroupId != groupId) {
                    return@ReceiveCallback
                }
                groupId = newId
                manager!!.fetchGroupQuotesById(
                    owner,
                    groupId,
                    false,
                    this@OptionalListEditFragment
                )
            }, "action.DELETE_OPTIONAL_GROUP")
    }

    /**
     * Defers the refresh through post and skips it when views are not yet bound or the adapter
     * does not exist.
     */
    private fun notifyAdapterChanged() {
        post(Runnable {
            if (null == dragListView) {
                return@Runnable
            }
            if (null == adapter) {
                return@Runnable
            }
            adapter!!.notifyDataSetChanged()
        })
    }

    private fun setAllSelected(value: Boolean) {
        // An empty list needs no change and no refresh.
        if (0 == stockList.size) {
            return
        }
        for (i in stockList.indices) {
            val bean: OptionalBean = stockList[i]
            bean.setSelected(value)
        }
        notifyAdapterChanged()
    }

    /**
     * Returns new beans carrying only marketId, name and code of each selected row, not the row
     * objects themselves.
     */
    private fun getSelectedBeans(): MutableList<OptionalBean> {
        val checkedOptionals: MutableList<OptionalBean> = ArrayList()
        for (i in stockList.indices) {
            val info: OptionalBean = stockList[i]
            if (info.isSelected()) {
                val statistics: OptionalBean = OptionalBean()
                statistics.marketId = info.marketId
                statistics.name = info.name
                statistics.code = info.code
                checkedOptionals.add(statistics)
            }
        }
        return checkedOptionals
    }

    /**
     * Converts the selection to SimpleStock and asks the manager to delete it; the outcome arrives
     * in onStocksDeleted.
     */
    private fun removeStocksFromServer(checkedOptionals: List<OptionalBean>) {
        val stockList: MutableList<SimpleStock> = ArrayList()
        for (i in checkedOptionals.indices) {
            val item: SimpleStock = checkedOptionals[i].getSimpleStock()
            stockList.add(item)
        }
        if (null != manager) {
            manager!!.deleteStocks(groupId, stockList)
        }
    }

    /**
     * For null or empty input the label is reset at once; otherwise it counts selected beans. With
     * 5 beans and 2 selected, the label becomes title plus "(2)" in the checked color and checkAll
     * turns off; with 5 of 5 selected, checkAll turns on.
     */
    private fun updateDeleteButton(checkedOptionals: List<OptionalBean>?) {
        val title: String = getString(R.string.delete)
        if (null == checkedOptionals || checkedOptionals.isEmpty()) {
            deleteView!!.text = title
            deleteView!!.setTextColor(
                UiUtil.getThemeAttrColor(
                    activity,
                    R.attr.optional_edit_bottom_text
                )
            )
            return
        }
        val countAll: Int = checkedOptionals.size
        var countChecked: Int = 0
        for (opt in checkedOptionals) {
            if (opt.isSelected()) {
                countChecked++
            }
        }
        val finalCheckedCount: Int = countChecked
        post(Runnable {
            if (finalCheckedCount > 0) {
                deleteView!!.text = "$title($finalCheckedCount)"
                deleteView!!.setTextColor(
                    UiUtil.getThemeAttrColor(
                        activity,
                        R.attr.optional_edit_bottom_checked
                    )
                )
                checkAll!!.isChecked = countAll == finalCheckedCount
            } else {
                deleteView!!.text = title
                deleteView!!.setTextColor(
                    UiUtil.getThemeAttrColor(
                        activity,
                        R.attr.optional_edit_bottom_text
                    )
                )
                checkAll!!.isChecked = false
            }
        })
    }

    /**
     * Tells the server first, then moves the row to index 0 locally; a position outside stockList
     * throws from the list lookup.
     */
    fun setTopAt(position: Int) {
        val optionalBean: OptionalBean = stockList[position]
        if (null != manager) {
            manager!!.setTop(groupId, optionalBean.getSimpleStock())
        }
        moveItem(position, 0)
    }

    /**
     * Remove then insert: [A,B,C,D] with from 3 and to 1 becomes [A,B,C] and then [A,D,B,C]. The
     * refresh is immediate, not posted, and needs a non-null adapter.
     */
    private fun moveItem(from: Int, to: Int) {
        val itemToChange: OptionalBean = stockList[from]
        stockList.removeAt(from)
        stockList.add(to, itemToChange)
        adapter!!.notifyDataSetChanged()
    }

    private fun onItemMoved(from: Int, to: Int) {
        // Local move comes first so the list sent below already has the new order.
        moveItem(from, to)
        //搬运了数据之后，存到服务端
        val list: MutableList<SimpleStock> = ArrayList()
        for (bean in stockList) {
            list.add(bean.getSimpleStock())
        }

        if (null != manager) {
            manager!!.moveStocks(groupId, list, from, to)
        }
    }

    private fun openWarningEditor(stock: BaseStock?) {
        WAdditionActivity.start(activity, stock)
    }

    /**
     * Builds a key map of param; every bean whose key is in it is deselected and removed. With
     * isAll they are re-appended in their prior order, so [A,B,C,D] with {B,D} becomes [A,C,B,D].
     */
    private fun updateSelectionList(param: List<Keyed>, isAll: Boolean) {
        post(Runnable {
            val cache: Map<String, *> = QuotationUtils.toKeyedMap(param)
            val removeList: MutableList<OptionalBean> = ArrayList()
            for (bean in stockList) {
                val value = cache[bean.getKey()]
                if (null == value) {
                    continue
                }
                removeList.add(bean)
                bean.setSelected(false)
            }
            stockList.removeAll(removeList)
            if (isAll) {
                stockList.addAll(removeList)
            }
            adapter!!.notifyDataSetChanged()
        })
    }

    /**
     * Null or empty results and results for another group are ignored, so an empty reload leaves
     * the previous rows on screen.
     */
    override fun onLoaded(groupId: Int, stockList: MutableList<OptionalBean>?) {
        if (null == stockList || stockList.isEmpty()) {
            return
        }
        if (this.groupId != groupId) {
            return
        }
        // The action is read before being cleared, so only the first accepted load honours
        // "select_all".
        val isSelectAll: Boolean = "select_all" == this.action
        this.stockList.clear()
        this.action = null
        for (stock in stockList) {
            stock.setSelected(isSelectAll)
            this.stockList.add(stock)
        }
        if (isSelectAll) {
            // Every bean was just selected, so the label shows the full count.
            updateDeleteButton(this.stockList)
            checkAll!!.isChecked = true
        }
        notifyAdapterChanged()
    }

    override fun onAdded(groupId: Int) {
    }

    override fun onRemoved(groupId: Int) {
    }

    /**
     * With nothing selected only a toast is shown and no dialog opens.
     */
    private fun onDeleteClicked() {
        val list: MutableList<OptionalBean> = getSelectedBeans()
        if (list.isEmpty()) {
            ToastUtils.showMessage(activity, getString(R.string.no_any_options))
            return
        }
        showDeleteConfirm(list)
    }

    /**
     * 确认删除
     */
    private fun showDeleteConfirm(list: MutableList<OptionalBean>) {
        val builder: CommonDialogBuilder = CommonDialogBuilder(activity)
        builder.setMessage(getString(R.string.want_delete))
        builder.setMessageGravity(Gravity.CENTER)
        builder.setNegativeText(R.string.btn_cancel)
        builder.setPositiveText(R.string.delete)
        // Only the positive button deletes, using the selection snapshot taken when Delete was
        // tapped.
        builder.setOnClickListener({ dialog, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                removeStocksFromServer(list)
            }
        })
        builder.show()
    }

    /**
     * Adapter over the fragment's own LinkedList, not a copy, so getCount follows every edit made
     * by the fragment.
     */
    private inner class StockEditAdapter(context: Context?, mStockList: List<OptionalBean>) :
        BaseAdapter() {
        private val inflater: LayoutInflater
        private val stockList: List<OptionalBean>

        init {
            stockList = mStockList
            inflater = LayoutInflater.from(context)
        }

        override fun getCount(): Int {
            return stockList.size
        }

        override fun getItem(position: Int): OptionalBean {
            return stockList[position]
        }

        override fun getItemId(position: Int): Long {
            // Ids are positions, so a row's id changes whenever it moves.
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            lateinit var holder: ViewHolder
            var view: View

            // Recycled rows reuse the ViewHolder stored in the view's tag; new rows inflate the
            // layout and create one.
            if (convertView == null) {
                view = inflater.inflate(R.layout.activity_optional_edit_list_item, null)
                holder = ViewHolder()
                holder.checkBox = view.findViewById(R.id.chb_stock_checked)
                holder.nameView = view.findViewById(R.id.stock_name)
                holder.codeView = view.findViewById(R.id.stock_code)
                holder.setTopView = view.findViewById(R.id.img_set_top)
                holder.setMoveView(view.findViewById(R.id.img_move))
                holder.warningView = view.findViewById(R.id.img_warning)
                holder.setTopLayout = view.findViewById(R.id.img_set_top_layout_id)
                holder.setMoveLayout(view.findViewById(R.id.img_move_layout_id))
                holder.warningLayout = view.findViewById(R.id.img_warning_layout_id)
                holder.nameCodeLayout = view.findViewById(R.id.stock_name_code_layout_id)
                view.setTag(holder)
            } else {
                view = convertView
                holder = view.getTag() as ViewHolder
            }
            val bean: OptionalBean = stockList[position]
            holder.nameView!!.text = bean.name
            ViewUtils.autoScaleText(holder.nameView, 16f)
            var code = bean.code
            // For trade-code markets a non-empty tradeCode is shown instead of code; then anything
            // from the first "." on is cut, so "ABC.X" shows as "ABC".
            if (MarketUtils.isTradeCodeMarket(bean.marketId) && !TextUtils.isEmpty(bean.tradeCode)) {
                //优先显示交易代码
                code = bean.tradeCode
            }
            if (!TextUtils.isEmpty(code) && code.contains(".")) {
                code = code.substring(0, code.indexOf("."))
            }
            holder.codeView!!.text = code
            // The old listener is detached first so that setting the state of a recycled row does
            // not write into the bean it showed before.
            holder.checkBox!!.setOnCheckedChangeListener(null)
            holder.checkBox!!.isChecked = bean.isSelected()
            // Each toggle writes the selection into this row's bean and recomputes the label from
            // the whole list.
            holder.checkBox!!.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener(
                { buttonView, isChecked ->
                    bean.setSelected(isChecked)
                    //设置勾选项
                    updateDeleteButton(stockList)
                }))

            //置顶
            holder.setTopView!!.setOnClickListener(View.OnClickListener {
                // position is captured at bind time; rows are rebound after every
                // notifyDataSetChanged, so it follows moves.
                setTopAt(position)
            })
            holder.setTopLayout!!.setOnClickListener(View.OnClickListener {
                setTopAt(position)
            })
            //预警
            holder.warningView!!.setOnClickListener(View.OnClickListener { openWarningEditor(bean) })
            holder.warningLayout!!.setOnClickListener(View.OnClickListener { openWarningEditor(bean) })
            // Setting isChecked here also fires the checkbox listener above, which records the
            // same value and refreshes the label a second time.
            holder.nameCodeLayout!!.setOnClickListener(View.OnClickListener {
                val isChecked: Boolean = holder.checkBox!!.isChecked
                holder.checkBox!!.isChecked = !isChecked
                bean.setSelected(!isChecked)
                //设置勾选项
                updateDeleteButton(stockList)
            })
            return view
        }

        /**
         * Holds the row's views; setMoveView and setMoveLayout discard their argument, so the move
         * icon and its layout are not kept.
         */
        private inner class ViewHolder {
            var checkBox: CheckBox? = null
            var nameView: TextView? = null
            var codeView: TextView? = null
            var setTopView: ImageView? = null

            fun setMoveView(moveView: ImageView?) {
                //不保存该视图
            }

            var warningView: ImageView? = null
            var setTopLayout: View? = null

            fun setMoveLayout(moveLayout: View?) {
                //不保存该视图
            }

            var warningLayout: View? = null
            var nameCodeLayout: View? = null
        }
    }
}
