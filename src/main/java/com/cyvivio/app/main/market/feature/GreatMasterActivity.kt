/*
 * Shows a tabbed screen whose tabs are loaded from the server. initListeners builds a
 * TitleTabStrip over the view pager and tab row, and initViews asks LivingApi for the title list
 * with argument 1. When the list arrives, the strip receives it together with the id of the title
 * passed in at launch. TabFactory turns each title into a LivingBroadcastFragment page. Launcher
 * and readArguments share the "object" key for that title.
 */
package com.cyvivio.app.main.market.feature

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.callback.SimpleListener
import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.abnormal.TitleTabStrip
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.living.LivingBroadcastFragment
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R

class GreatMasterActivity : BaseActivity() {

    private var titleView: TextView? = null
    private var title: LivingTitle? = null
    private var adapter: TitleTabStrip? = null
    private val presenter = LivingApi()

    override fun initViews() {
        // The callback uses list, adapter and title with !!. It depends on a non-null list, on
        // initListeners having built the strip, and on the launch bundle having carried a title.
        presenter.getLivingTitleList(this, 1, object : SimpleListener<LivingTitle>() {
            override fun onList(list: List<LivingTitle>?, code: Int, msg: String?) {
                runOnUiThread {
                    adapter!!.setTitles(list!!, title!!.id)
                }
            }
        })
    }

    override fun initListeners() {
        titleView = findViewById(R.id.title_id)
        val backView = findViewById<View>(R.id.back_layout_id)
        backView.setOnClickListener { finish() }
        titleView?.text = "投资有道"
        val viewPager = findViewById<ViewPager>(R.id.view_pager_id)
        val horizontalScrollView = findViewById<HorizontalScrollView>(R.id.hor_scroll_view_id)
        val tabLayout = findViewById<LinearLayout>(R.id.tab_layout_id)
        val fragmentManager = supportFragmentManager
        // TabFactory decides the fragment and the colours each tab gets.
        adapter = TitleTabStrip(this, fragmentManager, horizontalScrollView, tabLayout, viewPager, TabFactory())
    }

    override fun readArguments(bundle: Bundle?) {
        // Null when the screen is started without a bundle or without an "object" entry.
        title = bundle?.getParcelable("object")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_great_master
    }

    class TabFactory : TitleTabStrip.TabCreator {
        override fun createFragment(t: LivingTitle): BaseFragment {
            return LivingBroadcastFragment.newInstance(t)
        }

        /**
         * Four colours for the strip; TitleTabStrip.TabStyle defines their roles.
         */
        override fun getTabStyle(): TitleTabStrip.TabStyle {
            return TitleTabStrip.TabStyle(Color.WHITE, Color.parseColor("#FFA500"), Color.parseColor("#F75C00"), Color.parseColor("#FFA500"))
        }

        /**
         * Returns no custom tab view for any position.
         */
        override fun createTabView(position: Int, titleData: LivingTitle, style: TitleTabStrip.TabStyle): UnderlineTextView? {
            return null
        }

    }
    companion object {
        @JvmField
        val launcher = Launcher()
    }

    class Launcher internal constructor() {
        fun start(context: Context, title: LivingTitle) {
            val intent = Intent(context, GreatMasterActivity::class.java)
            val bundle = Bundle()
            // Stored under "object", the key that readArguments reads back.
            bundle.putParcelable("object", title)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
