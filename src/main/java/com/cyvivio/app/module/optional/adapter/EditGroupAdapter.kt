/*
 * Shows the user's groups as an editable list where each row can be renamed or deleted through a
 * dialog. `getView` binds a row's name and hooks its two buttons to `renameGroup` and
 * `deleteGroup`. Each of those confirms with the user and then sends the request through its own
 * `OptionalManager` with a listener. The listener changes the shared list and calls
 * `notifyDataSetChanged` inside `handler.post`, so list changes and redraws happen on the
 * handler's thread. `addGroup` and `moveGroup` let the owning screen append or reorder rows
 * directly.
 */
package com.cyvivio.app.module.optional.adapter

import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.callback.ResponseListener
import app.util.AccountManager
import app.util.ThemeUtil
import app.util2.ToastUtils
import app.util2.ViewUtils
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.optional.NoOpOptionalListener
import com.cyvivio.app.optional.OptionalManager
import com.cyvivio.app.widget.dialog.DialogUtils
import dz.astock.shiji.R

class EditGroupAdapter(var context: Context, val handler: Handler, var list: MutableList<NewOptionalGroup>) :
        BaseAdapter() {
    /**
     * Holds the row's views in the row's tag, so a recycled row skips the `findViewById` lookups;
     * the `!!` means a layout without these ids fails here.
     */
    class EditGroupVH(val view: View) {
        var nameView: TextView
        var deleteView: FrameLayout
        var renameView: FrameLayout

        init {
            nameView = view.findViewById<TextView>(R.id.oge_item_group_name_id)!!
            deleteView = view.findViewById<FrameLayout>(R.id.oge_item_delete_id)!!
            renameView = view.findViewById<FrameLayout>(R.id.oge_item_rename_id)!!
        }
    }

    override fun getCount() = list.size

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Click listeners are set again on every bind, because a recycled row would otherwise still
     * act on the group it showed before.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val vh: EditGroupVH
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_optional_group_edit_list, parent, false)
            vh = EditGroupVH(view)
            view.tag = vh
        } else {
            view = convertView
            vh = convertView.tag as EditGroupVH
        }

        val group = list[position]
        vh.nameView.text = group.name
        vh.deleteView.setOnClickListener {
            deleteGroup(group)
        }
        vh.renameView.setOnClickListener {
            renameGroup(group)
        }
        return view
    }

    /**
     * Groups with `isDefault == 1` are refused with a toast before any dialog opens.
     */
    private fun renameGroup(group: NewOptionalGroup) {
        if (group.isDefault == 1) {
            ToastUtils.showResourceToast(context, R.string.optional_group_can_not_rename)
            return
        }
        var title: String = ViewUtils.getString(context, R.string.optional_group_rename_title)
        // The dialog stays open while the request runs and is closed only on success or when
        // another button is pressed. An empty name does nothing and leaves it open.
        dialog = OptionalManager.groupCache.showGroupNameDialog(context, title, group.name, object : ResponseListener<String> {
            override fun onResponse(newName: String?, successful: Int, errorMsg: String?) {
                if (successful == DialogInterface.BUTTON1) {
                    if (!TextUtils.isEmpty(newName)) {
                        val sessionCode = AccountManager.getSessionCode(context);
                        OptionalManager(sessionCode, object : NoOpOptionalListener() {
                            override fun onGroupRenamed(groupId: Int, newGroupName: String, rCode: Int, msg: String?) {
                                // The id check ties the reply to this row's group. Only then is
                                // the name changed in place, so the list object is never replaced.
                                if (rCode == 0 && group.id == groupId) {
                                    group.name = newGroupName
                                    handler.post {
                                        notifyDataSetChanged()
                                        ToastUtils.showResourceToast(context, R.string.optional_group_rename_success)
                                        dialog?.dismiss()
                                        dialog = null
                                    }
                                } else if (rCode != 0) {
                                    handler.post {
                                        ToastUtils.showResourceToast(context, R.string.optional_group_rename_failed)
                                    }
                                }
                            }
                        }).renameGroup(group.id, newName!!);
                    }
                } else {
                    dialog?.dismiss()
                    dialog = null
                }
            }
        }).second
    }

    /**
     * One dialog reference is kept per adapter, so opening a new rename dialog replaces the one a
     * pending reply would dismiss.
     */
    private var dialog: AlertDialog? = null

    /**
     * Like rename, deletion is refused for default groups. Otherwise the user confirms a message
     * built from the group's name.
     */
    private fun deleteGroup(group: NewOptionalGroup) {
        if (group.isDefault == 1) {
            ToastUtils.showResourceToast(context, R.string.optional_group_can_not_delete)
            return
        }
        val title: String = ViewUtils.getString(context, R.string.optional_group_delete)
        val text: String = ViewUtils.getString(context, R.string.optional_group_need_delete_group)
        val positive: String = ViewUtils.getString(context, R.string.btn_cancel)
        val negative: String = ViewUtils.getString(context, R.string.btn_ok)
        // The question suffix comes in one of two written forms, chosen by
        // `ThemeUtil.isCustomLocaleEnabled`.
        val suffix = if (ThemeUtil.isCustomLocaleEnabled(context)) "嗎？" else "吗？"
        // For a group named Tech the message is the prompt text, then "Tech" in quotes, then the
        // suffix.
        val msg = "$text\"${group.name}\"$suffix"
        DialogUtils.showTwoButtonDialog(context, msg, title, positive, negative, object : ResponseListener<String> {
            override fun onResponse(data: String?, successful: Int, errorMsg: String?) {
                // Only `BUTTON1` sends the delete; any other button just lets the dialog close.
                if (successful == DialogInterface.BUTTON1) {
                    val sessionCode = AccountManager.getSessionCode(context);
                    OptionalManager(sessionCode, object : NoOpOptionalListener() {
                        override fun onGroupDeleted(groupId: Int, rCode: Int, msg: String?) {
                            if (rCode == 0 && group.id == groupId) {
                                handler.post {
                                    // The row is removed by object, so earlier moves cannot make it
                                    // drop the wrong index. It goes in the same task as the notice, so
                                    // no layout between them meets rows the list was not told of.
                                    list.remove(group)
                                    notifyDataSetChanged()
                                    ToastUtils.showResourceToast(context, R.string.optional_group_delete_success)
                                }
                            } else if (rCode != 0) {
                                handler.post {
                                    ToastUtils.showResourceToast(context, R.string.optional_group_delete_failed)
                                }
                            }
                        }
                    }).deleteGroup(group.id)
                }
            }
        })

    }

    /**
     * Appends at the end, so the new group shows as the last row.
     */
    fun addGroup(newItem: NewOptionalGroup) {
        list.add(newItem)
        notifyDataSetChanged()
    }

    /**
     * `toIndex` counts in the list after removal: for [A,B,C], moving 0 to 2 gives [B,C] and then
     * [B,C,A].
     */
    fun moveGroup(fromIndex: Int, toIndex: Int) {
        val group = list[fromIndex]
        list.remove(group)
        list.add(toIndex, group)
        notifyDataSetChanged()
    }
}
