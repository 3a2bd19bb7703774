/*
 * Supplies index-aligned arrays for a five-slot main menu: theme attribute ids for normal and
 * checked icons, and string ids for titles. isChecking swaps only the second slot between the info
 * and features variants. The companion holds a tab order and tab keys that take no account of
 * isChecking.
 */
package com.cyvivio.app

import com.cyvivio.app.main.market.widget.WidgetBase
import dz.astock.shiji.R

/**
 * Each getter builds a new array on every access, so a caller that modifies one does not affect
 * later reads.
 */
class MainMenuItems(private val isChecking: Boolean) : WidgetBase() {
  /**
   * menu normal icon ids
   */
  val normalIcons: IntArray
    get() = intArrayOf(
        R.attr.main_menu_home_normal_icon,
        if (isChecking) R.attr.main_menu_info_normal_icon else R.attr.main_menu_features_normal_icon,
        R.attr.main_menu_cyvivio_selection_normal_icon,
        R.attr.main_menu_optional_normal_icon,
        R.attr.main_menu_user_normal_icon
    )

  /**
   * menu checked icon ids
   */
  val checkedIcons: IntArray
    get() = intArrayOf(
        R.attr.main_menu_home_checked_icon,
        if (isChecking) R.attr.main_menu_info_checked_icon else R.attr.main_menu_features_checked_icon,
        R.attr.main_menu_cyvivio_selection_checked_icon,
        R.attr.main_menu_optional_checked_icon,
        R.attr.main_menu_user_checked_icon
    )

  /**
   * menu title ids
   */
  val titles: IntArray
    get() = intArrayOf(
        R.string.nav_menu_home,
        if (isChecking) R.string.nav_menu_feature2 else R.string.nav_menu_feature,
        R.string.nav_menu_cyvivio_selection2,
        R.string.nav_menu_optional,
        R.string.nav_menu_user
    )

  /**
   * tabOrder has six entries, including -1, while the icon and title arrays have five; values are
   * returned unchanged.
   */
  companion object {
    /**
     * menu order
     */
    val tabOrder: IntArray
      get() = intArrayOf(
          0, 3,
          2, -1, 1,
          4
      )
    // Five keys, one per menu slot; index 1 is always "information" because companion members
    // cannot see isChecking.
    val tabKeys: Array<String>
      get() = arrayOf(
          "home", "information", "strategyPickingStock", "market", "user"
      )
  }
}
