/*
 * Runs the screen for editing the user's groups: creating, renaming, deleting and drag-sorting
 * them. `bindViews` builds one `OptionalManager` whose listener mainly reports failures with a
 * toast, and fills an `EditGroupAdapter` with a copy of the cached groups. Renames and deletes go
 * through the adapter's own requests, while creation goes through this fragment's `service`. A
 * create result is shown only after `onGroupAdded` reports success. A drop reorders the adapter,
 * broadcasts the move, applies it to the cache and sends the new id order to the server.
 */
package com.cyvivio.app.optional.edit

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.callback.ResponseListener
import app.util.AccountManager
import app.util.AppUtil
import app.util.UiUtil
import app.util2.PrintUtils
import app.util2.ViewUtils
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.module.optional.adapter.EditGroupAdapter
import com.cyvivio.app.main.optional.entity.AddGroupResult
import com.cyvivio.app.optional.NoOpOptionalListener
import com.cyvivio.app.optional.OptionalManager
import com.cyvivio.app.widget.drag.DragSortListView
import dz.astock.shiji.R

class OptionalGroupFragment : BaseFragment() {

    /**
     * Set in `bindViews`, so these stay null until the view is bound.
     */
    var listView: DragSortListView? = null

    var adapter: EditGroupAdapter? = null


    var service: OptionalManager? = null

    override fun getLayoutRes(): Int {
        return R.layout.fragment_optional_group_edit
    }

    override fun initViews() {

    }

    private var dialog: AlertDialog? = null

    /**
     * An empty name leaves the dialog open with a toast. A valid name stays in the dialog until
     * `onGroupAdded` succeeds and dismisses it. `service!!` relies on `bindViews` having already
     * run.
     */
    private fun showCreateDialog() {
        val title: String = ViewUtils.getString(context, R.string.optional_group_create)
        dialog = OptionalManager.groupCache.showGroupNameDialog(requireContext(), title, "", object : ResponseListener<String> {
            override fun onResponse(data: String?, successful: Int, errorMsg: String?) {
                if (successful == DialogInterface.BUTTON1) {
                    if (!TextUtils.isEmpty(data)) {
                        service!!.createGroup(data!!)
                    } else {
                        showToastRes(R.string.optional_group_new_input_empty)
                    }
                    PrintUtils.debugLogger.d("新建分组：$data")
                } else {
                    dialog?.dismiss()
                    dialog = null
                }
            }
        }).second
    }

    override fun bindViews(view: View?) {
        val titleNameView: TextView = view!!.findViewById<TextView>(R.id.optional_list_top_title_id)!!
        val renameView: TextView = view.findViewById<TextView>(R.id.optional_list_top_totop_id)!!
        val deleteView: TextView = view.findViewById<TextView>(R.id.optional_list_top_warning_id)!!
        val newGroupView: TextView = view.findViewById<TextView>(R.id.oge_new_group_id)!!


        renameView.setText(R.string.optional_rename)
        deleteView.setText(R.string.optional_delete)
        titleNameView.setText(R.string.optional_group_name)
        titleNameView.setPadding(ViewUtils.dpToPx(context, 20f), titleNameView.paddingTop, titleNameView.paddingRight, titleNameView.paddingBottom)

        newGroupView.setOnClickListener {
            showCreateDialog()
        }

        listView = view.findViewById(R.id.oge_list_view_id)
        val sessionCode = AccountManager.getSessionCode(context)
        // Sort, delete and rename only report failures here; a server message is preferred over
        // the fixed text.
        service = OptionalManager(sessionCode, object : NoOpOptionalListener() {

            override fun onGroupsSorted(rCode: Int, msg: String?) {
                if (rCode != 0) {
                    post(Runnable {
                        showToast(if (msg != null) msg else ViewUtils.getString(context, R.string.optional_group_sort_failed))
                    })
                }
            }

            override fun onGroupDeleted(groupId: Int, rCode: Int, msg: String?) {
                if (rCode != 0) {
                    post(Runnable {
                        showToast(if (msg != null) msg else ViewUtils.getString(context, R.string.optional_group_delete_failed))
                    })
                }
            }

            // All handling runs inside post, because on success it changes the adapter and the
            // dialog.
            override fun onGroupAdded(groupName: String, result: AddGroupResult?, rCode: Int, msg: String?) {
                post(Runnable {
                    if (result != null && rCode == 0) {
                        showToastRes(R.string.optional_group_new_success)
                        adapter!!.addGroup(OptionalManager.groupCache.buildGroup(result))
                        dialog?.dismiss()
                        dialog = null
                        // The scroll is posted again so it runs in a later message, after the list
                        // has taken in the added row.
                        listView!!.post {
                            listView!!.smoothScrollToPosition(adapter!!.count)
                        }
                    } else {
                        showToast(if (msg != null) msg else ViewUtils.getString(context, R.string.optional_group_new_failed))
                    }
                })
            }

            override fun onGroupRenamed(groupId: Int, newGroupName: String, rCode: Int, msg: String?) {
                if (rCode != 0) {
                    post(Runnable {
                        showToast(if (msg != null) msg else ViewUtils.getString(context, R.string.optional_group_rename_failed))
                    })
                }
            }

        })
        val handler = Handler(Looper.getMainLooper())
        // The adapter edits this copy, so drops must also be applied to the cache separately (see
        // `drop`).
        val groups = OptionalManager.groupCache.getGroups().toMutableList() //copy data

        adapter = EditGroupAdapter(requireContext(), handler, groups)

        listView!!.setAdapter(adapter)
        listView!!.setDropListener(object : DragSortListView.DropListener {
            // The adapter moves first so the id string below is built in the new order. Ids 5,7,9
            // moved from 0 to 2 give "7,9,5".
            override fun drop(from: Int, to: Int) {
                adapter!!.moveGroup(from, to)
                val list = adapter!!.list
                val sb = StringBuilder()
                var index = 0
                list.forEach {
                    sb.append(it.id.toString())
                    if (index != list.size - 1) {
                        sb.append(",")
                    }
                    index++
                }
                broadcastMove(from, to)
                // The cache gets the same from and to indexes, keeping it in the same order as the
                // adapter's list.
                OptionalManager.groupCache.moveGroup(from, to)
                service!!.sortGroups(sb.toString())
            }
        })
    }

    /**
     * Sends the move as a local broadcast carrying the from and to indexes under those keys, so
     * any receiver in the app can repeat it.
     */
    private fun broadcastMove(from: Int, to: Int) {
        val intent = Intent("action.MOVE_OPTIONAL_GROUP")
        intent.putExtra("from", from)
        intent.putExtra("to", to)
        AppUtil.sendLocalBroadcast(UiUtil.getApp(), intent)
    }
}
