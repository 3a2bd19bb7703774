/*
 * Builds a screen of live-stream channels: a fixed summary page at pager position 0, then one page
 * per channel title fetched from LivingApi, each with a text tab in a horizontal strip.
 * initListeners sets up the single-page adapter with a placeholder title. The asynchronous title
 * load calls rebuildTabs, which appends tabs and detail fragments and refreshes that adapter. Page
 * changes, tab taps and taps on the default icon all go through highlightTab or
 * applyStatusBarStyle. These keep tab colours, the icon state and each fragment's shown or hidden
 * dispatch in step with the current page.
 */
package com.cyvivio.app.main.market.feature

import android.view.Gravity
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import app.callback.SimpleListener
import app.resource.ViewIds
import app.util.ThemeUtil
import app.util.UiUtil
import app.util2.PrintUtils
import app.util2.ViewUtils

import com.cyvivio.app.base.BaseActivity
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.living.LivingDetailFragment
import com.cyvivio.app.main.market.feature.living.LivingFragment
import com.cyvivio.app.widget.pager.TitleFragmentAdapter

import dz.astock.shiji.R

class AllLivingActivity : BaseActivity() {
    /**
     * fragments and titles stay index-aligned: index 0 is the summary page and index n is the page
     * for the n-th fetched title.
     */
    private var fragments: MutableList<Fragment> = ArrayList()
    private var titles: MutableList<LivingTitle> = ArrayList()
    private var pagerAdapter: TitleFragmentAdapter<LivingTitle>? = null
    private lateinit var summaryLivingFragment: LivingFragment
    /**
     * tabViews[i] labels pager page i + 1; the summary page has no entry here and is shown by the
     * separate default icon instead.
     */
    private var tabViews: MutableList<TextView> = ArrayList()
    private val livingPresenter = LivingApi()

    override fun initViews() {
        findViewById<ImageView>(ViewIds.backIconId).setOnClickListener {
            finish()
        }
        // Tapping the default icon resets every tab and returns the pager to the summary page.
        findViewById<ImageView>(ViewIds.livingDefaultTabId).setOnClickListener {
            applyStatusBarStyle()
        }

        val viewPager = findViewById<ViewPager>(ViewIds.livingViewPagerId)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // The official channel has no customer service entry
                if (titles[position].name == "世基官方") {
                    findViewById<View>(R.id.get_customer_service_id).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.get_customer_service_id).visibility = View.VISIBLE
                }
                // Page 0 is the summary; any other position maps back to its label at position - 1
                // in tabViews.
                if (position == 0) {
                    applyStatusBarStyle()
                } else {
                    val textView = tabViews[position - 1]
                    highlightTab(textView)

                    // Despite its name, screenWidth holds the selected tab's measured width.
                    val screenWidth = textView.measuredWidth
                    PrintUtils.debugLogger.debug("AllLiving", "left=${textView.left}, sx=${findViewById<HorizontalScrollView>(ViewIds.horScrollViewId).scrollX}, width=${findViewById<HorizontalScrollView>(ViewIds.horScrollViewId).width}")
                    PrintUtils.debugLogger.debug("AllLiving", "horLeft=${findViewById<HorizontalScrollView>(ViewIds.horScrollViewId).left}, twidth=${textView.measuredWidth}")
                    // Scroll the tab strip so the selected tab is fully visible with a 15dp margin
                    var sx = UiUtil.getScreenWidth() - findViewById<HorizontalScrollView>(ViewIds.horScrollViewId).left
                    sx -= textView.left - findViewById<HorizontalScrollView>(ViewIds.horScrollViewId).scrollX
                    val abs = screenWidth - sx
                    val px = ViewUtils.dpToPx(activity, 15f)
                    findViewById<HorizontalScrollView>(ViewIds.horScrollViewId)
                        .scrollBy(abs + px, 0)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        })
        // The listener may be called off the main thread, so the views are rebuilt on the UI
        // thread; data!! throws if a null list is delivered.
        livingPresenter.getLivingTitleList(this, 0, object : SimpleListener<LivingTitle>() {
            override fun onList(data: MutableList<LivingTitle>?, total: Int, message: String?) {
                this@AllLivingActivity.runOnUiThread { rebuildTabs(data!!) }
            }
        })
    }

    override fun initListeners() {
        // A placeholder title at index 0 gives the adapter a summary page before any titles
        // arrive; rebuildTabs keeps this entry.
        titles.add(LivingTitle())
        summaryLivingFragment = LivingFragment()
        fragments.add(summaryLivingFragment)
        pagerAdapter = object : TitleFragmentAdapter<LivingTitle>(supportFragmentManager, fragments, titles) {
            override fun formatTitle(data: LivingTitle): CharSequence? {
                return data.name
            }
        }

        val viewPager = findViewById<ViewPager>(ViewIds.livingViewPagerId)
        viewPager.setAdapter(pagerAdapter)
        findViewById<View>(R.id.get_customer_service_id).setOnClickListener {
            registerFinishReceiver()
        }
        // The icon starts in its checked look because the summary page is the first page shown.
        findViewById<ImageView>(ViewIds.livingDefaultTabId).setImageResource(
            if (ThemeUtil.isDarkMode(this)) R.mipmap.tab_living_checked_black
            else R.mipmap.tab_living_checked
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_all_living
    }

    /**
     * Relies on initListeners having already added the placeholder title and created pagerAdapter.
     * The lists are refilled in place so that the summary title and fragment stay at index 0.
     */
    private fun rebuildTabs(data: MutableList<LivingTitle>) {
        val livingTitle = titles[0]
        titles.clear()
        titles.add(livingTitle)
        titles.addAll(data)

        fragments.clear()
        fragments.add(summaryLivingFragment)

        val defColor = ViewUtils.getThemeColor(this, R.attr.living_tab_default)
        for (item in data) {
            val textView = TextView(this)
            val param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                ViewUtils.getDimension(this, R.dimen.title_height).toInt()
            )
            param.marginEnd = ViewUtils.dpToPx(this, 15f)
            textView.layoutParams = param
            textView.gravity = Gravity.CENTER
            textView.setTextSize(14f)
            textView.text = item.name
            textView.setTextColor(defColor)
            textView.setOnClickListener {
                highlightTab(textView)
            }
            // Each label is added to the layout and to tabViews in the same order as its fragment,
            // which keeps the mapping of tab i to page i + 1.
            findViewById<LinearLayout>(ViewIds.livingOtherTabLayoutId).addView(textView)
            tabViews.add(textView)

            fragments.add(LivingDetailFragment.newInstance(item, false, true))
        }
        // The adapter created in initListeners is reused with the new lists; the !! throws if it
        // was never created.
        val adapter = pagerAdapter!!
        adapter.fragments = fragments
        adapter.titles = titles
        adapter.notifyDataSetChanged()
        val viewPager = findViewById<ViewPager>(ViewIds.livingViewPagerId)
        // An offscreen limit equal to the page count keeps every page's fragment alive while the
        // user switches pages.
        viewPager.setOffscreenPageLimit(fragments.size)
    }

    /**
     * Resets every label to the default colour and 14sp and hides each BaseFragment page. It then
     * marks the icon checked, moves to page 0 and scrolls the strip back to its start.
     */
    private fun applyStatusBarStyle() {
        val defColor = ViewUtils.getThemeColor(this, R.attr.living_tab_default)
        for (item in tabViews) {
            item.setTextColor(defColor)
            item.setTextSize(14f)
        }
        for (item in fragments) {
            if (item is BaseFragment) {
                item.dispatchHidden()
            }
        }
        findViewById<ImageView>(ViewIds.livingDefaultTabId).setImageResource(
            if (ThemeUtil.isDarkMode(this)) R.mipmap.tab_living_checked_black
            else R.mipmap.tab_living_checked
        )
        findViewById<ViewPager>(ViewIds.livingViewPagerId).setCurrentItem(0)
        findViewById<HorizontalScrollView>(ViewIds.horScrollViewId)?.scrollTo(0, 0)
        // The summary fragment is shown last, after the loop above hid every page including it, so
        // that it ends up as the only one shown.
        summaryLivingFragment.dispatchShown()
    }

    /**
     * Walks all labels: the matching one gets the checked colour at 18sp, the pager moves to its
     * page and that fragment is shown; every other label goes back to default and its page is
     * hidden. For example, tapping the third label (i = 2) selects page 3.
     */
    private fun highlightTab(textView: TextView) {
        val defColor = ViewUtils.getThemeColor(this, R.attr.living_tab_default)
        val hColor = ViewUtils.getThemeColor(this, R.attr.living_tab_checked)
        for ((i, item) in tabViews.withIndex()) {
            if (item == textView) {
                item.setTextColor(hColor)
                item.setTextSize(18f)
                findViewById<ViewPager>(ViewIds.livingViewPagerId).setCurrentItem(i + 1)
                val size = fragments.size
                if (i in 0 until size) {
                    if (fragments[i] is BaseFragment) {
                        (fragments[i + 1] as BaseFragment).dispatchShown()
                    }
                }
            } else {
                item.setTextColor(defColor)
                item.setTextSize(14f)
                val size = fragments.size
                if (i in 0 until size) {
                    if (fragments[i] is BaseFragment) {
                        (fragments[i + 1] as BaseFragment).dispatchHidden()
                    }
                }
            }
        }
        // A non-summary page is now current, so the summary fragment is hidden and the icon
        // switches to its unselected image.
        summaryLivingFragment.dispatchHidden()
        findViewById<ImageView>(ViewIds.livingDefaultTabId)
            .setImageResource(R.mipmap.tab_living_normal)
    }

    private fun registerFinishReceiver() {
        // Opens CustomerServiceLivingActivity through its launcher2; the entry that calls this is
        // hidden while the official channel page is selected.
        CustomerServiceLivingActivity.launcher2.start(this)
    }
}
