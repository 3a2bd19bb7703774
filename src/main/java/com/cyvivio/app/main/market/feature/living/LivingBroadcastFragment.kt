/*
 * Builds a profile page from one LivingTitle: an avatar, the name, an expandable introduction, a
 * licence line and a video link, above three underlined tabs. The LivingTitle goes into the
 * arguments under the "object" key in newInstance and is read back in restoreState, which must run
 * before bindViews, because bindViews fills every view from it. Tab clicks go through showContent,
 * which creates each child list fragment once and finds it by tag afterwards, and highlightTab,
 * which restyles all tabs. The view fields are only set in bindViews.
 */
package com.cyvivio.app.main.market.feature.living

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.constraintlayout.widget.ConstraintLayout
import app.util2.BitmapLoader
import app.util2.ViewUtils
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.living.TeacherArticleFragment as TeacherVideoArticleFragment
import com.cyvivio.app.main.web.activity.SpecialLiveClassWebActivity
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.app.widget.UnderlineTextView
import dz.astock.shiji.R

class LivingBroadcastFragment: BaseFragment() {

    /**
     * Reads the same "object" key that newInstance writes. If the parcelable is missing, an empty
     * LivingTitle(0, "") is used rather than null.
     */
    override fun restoreState(bundle: Bundle?) {
        super.restoreState(bundle)
        if (bundle != null) {
            livingTitle = bundle.getParcelable<LivingTitle>("object") ?: LivingTitle(0, "")
        }
    }

    override fun bindViews(view: View?) {
        val subTabLayout: LinearLayout? = view?.findViewById(R.id.sgm_sub_tab_layout_id)
        moreButton = view?.findViewById(R.id.tv_more)
        introView = view?.findViewById(R.id.tv_introduction)
        //直播头像
        nameView = view?.findViewById(R.id.tv_name)
        headImageView = view?.findViewById(R.id.living_head_id)
        ruleNumberView = view?.findViewById(R.id.tv_rule_number)
        videoLinkLayout = view?.findViewById(R.id.ll_video_link)
        contentFlipper = view?.findViewById(R.id.view_flipper_id)
        val mLayoutLiveBroadcastAll: ConstraintLayout? = view?.findViewById(R.id.layout_live_broadcast_all)
        val mHomeLiveFlowStateId: TextView? = view?.findViewById(R.id.home_live_flow_state_id)

        // Starts the flipper on its first child, matching the first tab that highlightTab(0)
        // styles below.
        contentFlipper!!.displayedChild = 0
        tabViews.add(view!!.findViewById(R.id.sgm_tab1_id))
        tabViews.add(view.findViewById(R.id.sgm_tab2_id))
        tabViews.add(view.findViewById(R.id.sgm_tab3_id))
        highlightTab(0)
        for ((index, subTab) in tabViews.withIndex()) {
            subTab.apply {
                setGradientColors(Color.parseColor("#F75C00"),Color.parseColor("#FFA500"))
                setStretchMode(2)
                setUnderlineSize(
                    ViewUtils.dpToPx(this@LivingBroadcastFragment.context, 5f),
                    ViewUtils.dpToPx(this@LivingBroadcastFragment.context, 2f)
                )
                // Each listener captures its own loop index, so the first tab shows content 0, the
                // second 1 and the third 2.
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showContent(index)
                        highlightTab(index)
                    }
                })
            }
        }

        // 初始化视图
        if (!TextUtils.isEmpty(livingTitle.header)) {
            // A bitmap cached in LivingApi is used straight away. Otherwise it is loaded
            // asynchronously, stored in the cache under its url, and then set on the view inside
            // post, not in the callback itself.
            var bitmap: Bitmap? = LivingApi.getBitmap(livingTitle.header)
            if (bitmap != null) {
                headImageView!!.setImageBitmap(bitmap)
            } else {
                BitmapLoader.loadBitmapAsync(livingTitle.header, object : BitmapLoader.SimpleBitmapCallback(){
                    override fun onBitmapLoaded(url: String?, bitmap: Bitmap?) {
                       if (bitmap!=null){
                           LivingApi.putBitmap(url!!,bitmap)
                           this@LivingBroadcastFragment.post {
                               headImageView!!.setImageBitmap(bitmap)
                           }
                       }
                    }
                })
            }
        }
        nameView?.text = livingTitle.name
        introView?.text = livingTitle.introduction
        // Only the exact ruleNumber "ZX0070" gets the business qualification licence label. Every
        // other value, an empty one included, gets the practising certificate label.
        if (livingTitle.ruleNumber == "ZX0070") {
            ruleNumberView?.text = "业务资格许可证编号：${livingTitle.ruleNumber}"
        } else {
            ruleNumberView?.text = "执业证书：${livingTitle.ruleNumber}"
        }
        moreButton?.setOnClickListener {
                // A maxLines of Integer.MAX_VALUE means expanded: a click collapses to 2 lines and
                // relabels the button "更多". Any other value expands fully and relabels it "收起".
                // The first click therefore depends on the maxLines the layout sets.
                if (introView?.maxLines == Integer.MAX_VALUE) {
                    introView?.maxLines = 2
                    moreButton?.text = "更多"
                } else {
                    introView?.maxLines = Integer.MAX_VALUE
                    moreButton?.text = "收起"
                }
            }
        videoLinkLayout?.setOnClickListener {
            SpecialLiveClassWebActivity.start(context, livingTitle.videoLink)
        }
        showContent(0)
    }

    // type 1 lists videos, type 0 lists articles
    private fun showContent(index: Int) {
        // Tab 0 hosts the video list, newInstance type 1, in fl_video. Looking it up by tag first
        // means later clicks reuse the existing fragment instead of adding another.
        if (index==0) {
            var fragment = childFragmentManager.findFragmentByTag(videoTag)
            if (fragment == null) {
                fragment=TeacherVideoArticleFragment.newInstance(1,livingTitle.id)
               childFragmentManager
                    .beginTransaction()
                    .add(R.id.fl_video, fragment, videoTag)
                    .commit()
                // commit() only schedules the transaction, so dispatchShown is called on a
                // fragment that may not be attached yet.
                fragment.dispatchShown()
            }
           (fragment as TeacherVideoArticleFragment)
           contentFlipper!!.displayedChild = index
        } else {
            var fragment = childFragmentManager.findFragmentByTag(articleTag)
            if (fragment == null) {
                fragment=TeacherVideoArticleFragment.newInstance(0,livingTitle.id)
                childFragmentManager
                    .beginTransaction()
                    .add(R.id.fl_article, fragment, articleTag)
                    .commit()
                fragment.dispatchShown()
            }
            (fragment as TeacherVideoArticleFragment)
            contentFlipper!!.displayedChild = index
        }
    }

    /**
     * Only the tab at index gets the selected state, its underline and 17sp text; every other tab
     * is reset to 13sp without an underline. An index outside 0..2 leaves all three tabs
     * unselected.
     */
    private fun highlightTab(index: Int) {
        for ((count,tab) in tabViews.withIndex()) {
            tab.isSelected=index==count
            tab.setUnderlineVisible(index==count)
            if (index==count){
                tab.setTextSize(17f)
            }else{
                tab.setTextSize(13f)
            }
        }
    }

    private var contentFlipper: ViewFlipper?=null
    private var moreButton: TextView?=null //更多
    private var introView: TextView?=null; //介绍
    private var ruleNumberView: TextView?=null; //执证编号
    //直播头像
    private var nameView: TextView?=null
    private var headImageView: RoundCornerImageView?=null
    private var videoLinkLayout: LinearLayout?=null

    private val videoTag="video"
    private val articleTag="article"
    private val tabViews: MutableList<UnderlineTextView> = ArrayList()
    /**
     * The default until restoreState replaces it, so the views show empty values if no arguments
     * were passed.
     */
    private var livingTitle: LivingTitle = LivingTitle(0, "")
    override fun getLayoutRes(): Int =R.layout.fragment_single_great_master
    companion object{
        /**
         * Stores data under "object", the key restoreState reads.
         */
        fun newInstance(data:LivingTitle): LivingBroadcastFragment {
            val fragment= LivingBroadcastFragment()
            val bundle = Bundle()
            bundle.putParcelable("object",data)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initViews() {

    }
}
