/*
 * Activity base that inflates an empty layout and, when applyTitleBackground runs, adds the
 * fragment from createContentFragment into empty_root_layout_id; a null fragment adds nothing.
 */
package com.cyvivio.app.base

import android.view.View
import android.widget.FrameLayout
import dz.astock.shiji.R

abstract class AbsBaseFragmentActivity : AppBaseActivity() {

  abstract fun createContentFragment(): BaseFragment?

  override fun registerFinishReceiver(): Int = R.layout.activity_empty

  override fun initContent() {

  }

  /**
   * Final, so subclasses supply their content only through createContentFragment.
   */
  final override fun applyTitleBackground(viewGroup: View?) {
    val root: FrameLayout? = viewGroup?.findViewById(R.id.empty_root_layout_id)
    createContentFragment()?.let {
      supportFragmentManager.beginTransaction().run {
        add(R.id.empty_root_layout_id, it)
        commit()
      }
    }
  }
}
