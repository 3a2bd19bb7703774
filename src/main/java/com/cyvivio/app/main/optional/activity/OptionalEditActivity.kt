/*
 * Hosts a two-tab editor in which a RadioGroup flips a ViewSwitcher between a list-editing
 * fragment and a group fragment. Callers launch it for a result through Launcher, which passes the
 * "arg" and "action" extras. readArguments reads those extras back. applyTitleBackground then
 * caches the views, wires the tabs and hands both values to each fragment, so the extras must be
 * read before applyTitleBackground runs or the fragments get the defaults.
 */
package com.cyvivio.app.main.optional.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ViewSwitcher

import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.optional.edit.OptionalGroupFragment
import com.cyvivio.app.optional.edit.OptionalListEditFragment

import dz.astock.shiji.R

class OptionalEditActivity : AppBaseActivity() {
    /**
     * Filled in by applyTitleBackground and read only by the tab listener.
     */
    private var viewSwitcher: ViewSwitcher? = null
    private var listTab: RadioButton? = null
    private var groupTab: RadioButton? = null

    private var listFragment: OptionalListEditFragment? = null
    private var groupFragment: OptionalGroupFragment? = null

    /**
     * Copied from the launching intent; arg falls back to 0 when the extra is missing.
     */
    private var action: String? = null
    private var arg: Int = 0

    companion object Launcher {
        fun start(activity: Activity, arg: Int) {
            startWithAction(activity, arg, null)
        }

        fun startWithAction(activity: Activity, arg: Int, action: String?) {
            val intent = Intent(activity, OptionalEditActivity::class.java)
            intent.putExtra("arg", arg)
            intent.putExtra("action", action)
            // Request code 2001 is what the caller's onActivityResult will receive for this
            // screen.
            activity.startActivityForResult(intent, 2001)
        }
    }

    /**
     * Returns the layout resource id for this screen.
     */
    override fun registerFinishReceiver(): Int {
        return R.layout.activity_new_optional_edit
    }

    override fun initContent() {
        setTitle(R.string.editor)
        // Removes the back arrow so the back control shows only the "complete" text.
        backText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        backText.setText(R.string.complete)
    }

    override fun onBackClick() {
        prepareData()
        super.onBackClick()
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        action = intent.getStringExtra("action")
        arg = intent.getIntExtra("arg", 0)
    }

    override fun applyTitleBackground(view: View?) {
        val tabLayout = view!!.findViewById<RadioGroup>(R.id.optional_tab_layout_id)!!
        tabLayout.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Any checked id other than the group tab shows child 0 and underlines the list
                // tab. For example, checking optional_edit_group_id shows child 1 and moves the
                // underline to the group tab.
                if (checkedId != R.id.optional_edit_group_id) {
                    viewSwitcher!!.setDisplayedChild(0)
                    groupTab!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    listTab!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bg_shape_underline_checked)
                } else {
                    viewSwitcher!!.setDisplayedChild(1)
                    listTab!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    groupTab!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bg_shape_underline_checked)
                }
            }
        })

        val mViewSwitcher = view.findViewById<ViewSwitcher>(R.id.optional_view_switcher_id)
        val listTab = view.findViewById<RadioButton>(R.id.optional_edit_list_id)
        val groupTab = view.findViewById<RadioButton>(R.id.optional_edit_group_id)
        this.viewSwitcher = mViewSwitcher
        this.listTab = listTab
        this.groupTab = groupTab

        // Both fragments get the same arg and action values.
        listFragment = OptionalListEditFragment()
        groupFragment = OptionalGroupFragment()
        val data = Bundle()
        data.putInt("arg", arg)
        data.putString("action", action)
        listFragment!!.setArguments(data)
        groupFragment!!.setArguments(data)

        val beginTransaction = supportFragmentManager.beginTransaction()
        // Both fragments stay added at once, and the ViewSwitcher alone decides which one is
        // visible.
        beginTransaction.add(R.id.optional_edit_list_container_id, listFragment!!)
        beginTransaction.add(R.id.optional_edit_group_container_id, groupFragment!!)
        // Commits even after the activity state has been saved, in which case the transaction may
        // not survive a restore.
        beginTransaction.commitAllowingStateLoss()
    }


    private fun prepareData() {
    }
}
