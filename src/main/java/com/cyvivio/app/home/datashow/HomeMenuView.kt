/*
 * Binds five home-menu text views from a fragment's view, each to a top icon, a title and a click
 * listener. Each MenuItem applies its settings to its view as soon as it is constructed, and every
 * click passes a fixed (group, menu) pair to the caller's callback. The list of items is used only
 * to log its size when pay is enabled.
 */
package com.cyvivio.app.home.datashow

import android.content.Context
import android.view.View
import android.widget.TextView

import app.util.AccountManager
import app.util2.PrintUtils

import dz.astock.shiji.R

class HomeMenuView(private val context: Context) {

    fun bindMenu(fragmentView: View?, onMenuClick: (groupIndex: Int, menuIndex: Int) -> Unit) {
        val menuItems = mutableListOf<MenuItem>()

        val item1 = MenuItem(
            textView = fragmentView?.findViewById(R.id.item_home_menu_item1_id),
            titleRes = R.string.home_menu_line1_text1,
            iconRes = R.mipmap.home_menu_1,
            listener = View.OnClickListener { onMenuClick(0, 1) }
        )
        val item2 = MenuItem(
            textView = fragmentView?.findViewById(R.id.item_home_menu_item2_id),
            titleRes = R.string.home_menu_line1_text2,
            iconRes = R.mipmap.home_menu_2,
            listener = View.OnClickListener { onMenuClick(0, 2) }
        )
        val item3 = MenuItem(
            textView = fragmentView?.findViewById(R.id.item_home_menu_item3_id),
            titleRes = R.string.home_menu_line1_text3,
            iconRes = R.mipmap.home_menu_3,
            listener = View.OnClickListener { onMenuClick(0, 3) }
        )
        // This fourth view gets the fifth title and icon and reports menu index 0, while the fifth
        // view gets the fourth title.
        val item4 = MenuItem(
            textView = fragmentView?.findViewById(R.id.item_home_menu_item4_id),
            titleRes = R.string.home_menu_line1_text5,
            iconRes = R.mipmap.home_menu_5,
            listener = View.OnClickListener { onMenuClick(0, 0) }
        )
        val item5 = MenuItem(
            textView = fragmentView?.findViewById(R.id.item_home_menu_item5_id),
            titleRes = R.string.home_menu_line1_text4,
            iconRes = R.mipmap.home_menu_cs,
            listener = View.OnClickListener { onMenuClick(0, 4) }
        )

        // The order here only affects the list; each view is already set up by its MenuItem
        // constructor.
        menuItems += item4
        menuItems += item1
        menuItems += item2
        menuItems += item3
        menuItems += item5

        // The list is read only here, for a debug log of how many items there are.
        val isPayEnabled = AccountManager.isPayEnabled(context)
        if (isPayEnabled) {
            val logger = PrintUtils.debugLogger
            logger.debug("当前是审核模式，菜单有" + menuItems.size + "个")
        }
    }

    /**
     * Configures its view in init, so creating the object is what binds it; a null view, such as
     * when fragmentView is null, makes it do nothing.
     */
    class MenuItem(
        private var textView: TextView?,
        private var titleRes: Int,
        private var iconRes: Int,
        listener: View.OnClickListener?
    ) {
        init {
            textView?.let {
                // Puts the icon above the text; a 0 for left, right and bottom means no drawable
                // on those sides.
                it.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0)
                it.setText(titleRes)
                it.setOnClickListener(listener)
            }
        }
    }
}
