/*
 * Lets the scroll view move itself up to a limit position, then leaves further downward scrolling
 * to an inner RecyclerView or WebView found by the id has_scroll_view_id. onMeasure sizes that
 * inner view to this view's height minus a bottom offset and records the limit. onNestedPreScroll
 * and fling then consult the limit to split motion between this view and the inner one. Without an
 * inner view, each override falls through to NewNestedScrollView.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import app.resource.StyleableAttrs
import app.util.FlingPhysics
import app.util2.PrintUtils

import com.cyvivio.app.main.market.widget.NewNestedScrollView

import dz.astock.shiji.R

/**
 * 嵌套滚动视图，先滚动自身到锚点位置，再将剩余的滚动交给内部可滚动视图
 */
class MyNestedScrollView : NewNestedScrollView {
    /**
     * Context kept for the FlingPhysics conversions between velocity and distance.
     */
    private var contextX: Context
    private var anchorViewId = 0
    private var bottomOffset = 0
    private var innerScrollView: View? = null
    private var scrollLimit = 0

    constructor(cn: Context) : super(cn) {
        contextX = cn
    }

    constructor(cn: Context, attrs: AttributeSet) : super(cn, attrs) {
        contextX = cn
        initAttributes(attrs)
    }

    constructor(cn: Context, attrs: AttributeSet, defStyle: Int) : super(cn, attrs, defStyle) {
        contextX = cn
        initAttributes(attrs)
    }

    /**
     * Attribute 1 names the view whose top marks the limit, and attribute 0 gives the bottom
     * offset, truncated to whole pixels; both default to 0.
     */
    private fun initAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.MyNestedScrollView)
            anchorViewId = typedArray.getResourceId(1, 0)
            bottomOffset = typedArray.getDimension(0, 0f).toInt()
            typedArray.recycle()
        }
    }

    /**
     * Without an inner view, or once scrollY has reached the limit, the whole fling goes to super.
     */
    override fun fling(velocityY: Int) {
        if (innerScrollView != null) {
            // Splits a downward fling that crosses scrollLimit. Example: scrollY 100, limit 400,
            // distance 500. This view flings 300 and the inner view gets the remaining 200. An
            // upward fling goes to super whole.
            val fd = FlingPhysics.getFlingDistance(contextX, velocityY)
            if (scrollY < scrollLimit) {
                if (velocityY < 0 || scrollY + fd <= scrollLimit) {
                    super.fling(velocityY)
                } else if (scrollY + fd > scrollLimit) {
                    // 内部需要滚动的距离
                    val innerDistance = fd - (scrollLimit - scrollY)
                    // 先处理该ScrollView的fling
                    val fvThis = FlingPhysics.getFlingVelocity(contextX, (scrollLimit - scrollY).toDouble())
                    if (velocityY > 0) {
                        super.fling(fvThis)
                    } else {
                        super.fling(-fvThis)
                    }
                    // The inner fling is started only for a RecyclerView or WebView; any other
                    // inner view type receives none of the remainder.
                    val fv2 = FlingPhysics.getFlingVelocity(contextX, innerDistance)
                    if (velocityY > 0) {
                        when (innerScrollView) {
                            is RecyclerView -> (innerScrollView as RecyclerView).fling(0, fv2)
                            is WebView -> (innerScrollView as WebView).flingScroll(0, fv2)
                        }
                    } else {
                        when (innerScrollView) {
                            is RecyclerView -> (innerScrollView as RecyclerView).fling(0, -fv2)
                            is WebView -> (innerScrollView as WebView).flingScroll(0, -fv2)
                        }
                    }
                }
                return
            }
        }
        super.fling(velocityY)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 获取内部可滚动的视图
        innerScrollView = findViewById(R.id.has_scroll_view_id)
    }

    /**
     * The inner height is set from measuredHeight before super.onMeasure runs, so it uses the
     * height recorded by the previous measure pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 动态设置内部滚动视图的高度
        if (innerScrollView == null) {
            innerScrollView = findViewById(R.id.has_scroll_view_id)
        }
        if (innerScrollView != null) {
            //获取内部滚动视图的布局参数
            val layoutParams = innerScrollView!!.layoutParams as ViewGroup.LayoutParams
            //将内部滚动视图的高度设置为本视图高度减去底部偏移
            layoutParams.height = measuredHeight - bottomOffset
            innerScrollView!!.layoutParams = layoutParams
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // top and y are layout positions, so the limit reflects the most recent layout rather
            // than this measure pass. If the anchor id is not found, the inner view's y is used
            // instead.
            if (anchorViewId != 0) {
                val anchorView = findViewById<View>(anchorViewId)
                scrollLimit = anchorView?.top ?: innerScrollView!!.y.toInt()
            } else {
                scrollLimit = innerScrollView!!.y.toInt()
            }
            val contentHeight = scrollLimit
            val rh = layoutParams.height
            val dm = context.resources.displayMetrics
            PrintUtils.debugLogger.debug(
                "MyNestedScrollView", ("contentHeight=" + contentHeight
                        + ", measuredHeight=" + measuredHeight
                        + ", rh=" + rh
                        + ", screen=" + dm.heightPixels
                        + ",offsetHeight=" + bottomOffset)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    /**
     * While below the limit, this view consumes the vertical delta itself, capped at the limit.
     * Example: scrollY 350, limit 400 and dy 80 scroll 50 and report 50 consumed, leaving 30 for
     * the nested child. Upward deltas below the limit are consumed whole. At or past the limit
     * nothing is consumed and super is not called. Horizontal deltas are never consumed.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (innerScrollView != null) {
            if (scrollY < scrollLimit) {
                if ((scrollY + dy <= scrollLimit)) {
                    scrollBy(0, dy)
                    consumed[1] = dy
                } else if (scrollY + dy > scrollLimit) {
                    val ds = scrollLimit - scrollY
                    scrollBy(0, ds)
                    consumed[1] = ds
                }
            }
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed, type)
        }
    }
}
