/*
 * A ViewFlipper that changes pages on horizontal swipes instead of flipping automatically. A touch
 * listener feeds every event to a GestureDetector, whose listener picks the next or previous child
 * and its slide animations.
 */
package com.cyvivio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ViewFlipper

import dz.astock.shiji.R

import java.util.ArrayList

class MyViewFling @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) : ViewFlipper(context, attrs) {
    /**
     * Minimum horizontal distance in pixels between the down and up points; fling velocity is not
     * checked.
     */
    private val minFlingDistance = 200
    private val list = ArrayList<Any>()
    private val gestureDetector: GestureDetector

    init {
        gestureDetector = GestureDetector(context, GestureListener())
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                return gestureDetector.onTouchEvent(event)
            }
        })
        stopFlipping()
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true here lets the detector keep the gesture so onFling can fire.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Swipes shorter than the threshold still return true, consuming the gesture without
         * changing the child.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null) return false
            if (e1.x - e2.x > minFlingDistance) {
                // left
                setInAnimation(context, R.anim.fling_right_in)
                setOutAnimation(context, R.anim.fling_right_out)
                showNext()
            } else if (e2.x - e1.x > minFlingDistance) {
                // right
                setInAnimation(context, R.anim.fling_left_in)
                setOutAnimation(context, R.anim.fling_left_out)
                showPrevious()
            }
            return true
        }
    }
}
