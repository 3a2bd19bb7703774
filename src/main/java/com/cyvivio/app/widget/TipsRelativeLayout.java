/*
 * Shows a tip banner that slides down into place, stays for showTime, then slides back while
 * fading out and ends GONE. show starts the sequence, and the end of the entry animation schedules
 * the exit on a main-looper Handler. The end of the exit animation hides the view and calls the
 * listener. A drag past the touch slop drops all pending Handler work and calls the listener at
 * once. With animation disabled, show only waits showTime and calls the listener.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class TipsRelativeLayout extends RelativeLayout {

    /**
     * Measured in pixels. The entry moves the view down by this much, and the exit moves it from
     * this offset back to 0. It is set through setTitleHeight.
     */
    private int slideDistance = 100;//滑动距离
    private OnAnimationEndListener animationEndListener;
    /**
     * Milliseconds between the end of the entry and the start of the exit.
     */
    private long showTime = 3 * 1000;
    private Handler handler;//handler发送延时处理
    //判断滑动事件
    private float downX;
    private float downY;
    /**
     * Stays 0 until the first ACTION_DOWN reads the system value.
     */
    private int touchSlop;
    private boolean animationEnabled = true;

    public TipsRelativeLayout(Context context) {
        super(context);
        initHandler();
    }

    public TipsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public TipsRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHandler();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag is consumed here, so the base class never processes that move.
        if (checkMoveCancel(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    public void setAnimationEnd(OnAnimationEndListener listener) {
        animationEndListener = listener;
    }

    public void setShowTime(long showTime) {
        // A non-positive time resets to the 3000 ms default.
        if (showTime <= 0) {
            this.showTime = 3000;
        } else {
            this.showTime = showTime;
        }
    }

    public void setTitleHeight(int slideDistance) {
        this.slideDistance = slideDistance;
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * After showTime, plays a 400 ms set: a slide from slideDistance back to 0 when animations are
     * enabled, plus a fade from opaque to transparent in every case. Its end sets GONE and calls
     * the listener.
     */
    private void scheduleHide() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationSet set = new AnimationSet(true);
                if (animationEnabled) {
                    TranslateAnimation translateAnimation = new
                            TranslateAnimation(0f, 0f,
                            slideDistance, 0f);
                    translateAnimation.setDuration(400);
                    translateAnimation.setFillAfter(true);
                    set.addAnimation(translateAnimation);
                }
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(400);
                set.addAnimation(alphaAnimation);
                startAnimation(set);
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(GONE);
                        if (animationEndListener != null) {
                            animationEndListener.onAnimationEnd();
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }, showTime);

    }

    /**
     * 进入动画，并在显示时间结束后退出
     */
    public void show() {
        setVisibility(VISIBLE);
        if (animationEnabled) {
            TranslateAnimation translateAnimation = new
                    TranslateAnimation(0f, 0f, 0f, slideDistance);
            translateAnimation.setDuration(400);
            // fillAfter keeps the banner drawn at slideDistance after the slide, because the
            // view's layout position does not move.
            translateAnimation.setFillAfter(true);

            startAnimation(translateAnimation);

            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hide is scheduled only once the slide finishes, so the full display time
                    // starts with the banner in place.
                    scheduleHide();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // Without animation, visibility is not changed here; after showTime only the listener
            // is called.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (animationEndListener != null) {
                        animationEndListener.onAnimationEnd();
                    }
                }
            }, showTime);
        }
    }

    /**
     * On down, records the start point and the system slop. A later move past the slop on either
     * axis returns true, removes every pending callback on this handler (including a scheduled
     * hide) and calls the listener. Each such move calls it again. With a slop of 8, a move of 3
     * px across and 9 px down cancels.
     */
    public boolean checkMoveCancel(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                //获得系统的TouchSlop--判断是否为滑动事件
                touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                break;
            case MotionEvent.ACTION_MOVE:
                //计算滑动距离
                float moveY = Math.abs(event.getY() - downY);
                float moveX = Math.abs(event.getX() - downX);
                if (moveY >= touchSlop || moveX >= touchSlop) {
                    handler.removeCallbacksAndMessages(null);// 移除消息
                    if (animationEndListener != null) {
                        animationEndListener.onAnimationEnd();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Called when a tip finishes, whether by the exit animation, the no-animation timer or a
     * cancelling drag.
     */
    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }
}
