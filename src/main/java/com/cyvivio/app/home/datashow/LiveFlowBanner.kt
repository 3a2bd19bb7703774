/*
 * Drives a floating live-broadcast banner. init finds its views, hides the banner when pay is
 * enabled, records the keyboard height and starts a one-day poll that calls updateState every 10
 * seconds. updateState checks the begin and end dates from setDateRange against the current time.
 * It then shows the upcoming state with a countdown, shows the live state with a timer running to
 * the end, or falls back to polling. The upcoming and living flags gate updateState and pick
 * backgrounds in setupClick. Dragging and taps work only after setupTouchListener is called, and
 * expand/collapse only after setupClick.
 */
package com.cyvivio.app.home.datashow

import android.content.Context
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.util.AccountManager
import app.bus.event.IntPair
import app.callback.TypedResponseListener
import app.util2.BitmapLoader
import app.util2.DateTimeUtils
import app.util2.ViewUtils

import com.cyvivio.app.main.market.feature.abnormal.LivingApi
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.widget.RoundCornerImageView

import dz.astock.shiji.R

import org.greenrobot.eventbus.EventBus

import kotlin.math.abs

class LiveFlowBanner(
    private val context: Context,
    private val rootView: View
) {

    private var allLayout: ConstraintLayout? = null
    private var contentLayout: ConstraintLayout? = null
    private var openOrAwayLayout: LinearLayout? = null
    private var arrowImage: ImageView? = null
    private var nameText: TextView? = null
    private var headImage: RoundCornerImageView? = null
    private var flowLayout: View? = null
    private var stateText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var countDownText: TextView? = null

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Date strings in "yyyy-MM-dd HH:mm:ss"; they stay empty until setDateRange.
     */
    private var beginDate = ""
    private var endDate = ""

    /**
     * showLive and showUpcoming set exactly one of upcoming and living. started stops startPolling
     * from creating a second poll timer.
     */
    private var upcoming = false
    private var living = false
    private var started = false
    private var startCountDown: CountDownTimer? = null
    private var endCountDown: CountDownTimer? = null
    private var pollTimer: CountDownTimer? = null

    /**
     * Raw screen coordinates of the current gesture, used for slop checks and dragging.
     */
    private var lastTouchY = 0f
    private var downX = 0f
    private var downY = 0f
    /**
     * Last keyboard height reported by the listener; it reduces how far down the banner can be
     * dragged.
     */
    private var panelHeight = 0
    private val screenHeight = context.resources.displayMetrics.heightPixels
    private val bottomInset = ViewUtils.dpToPx(context, 92f)

    init {
        allLayout = rootView.findViewById(R.id.layout_live_broadcast_all)
        contentLayout = rootView.findViewById(R.id.layout_live_broadcast_content)
        openOrAwayLayout = rootView.findViewById(R.id.layout_open_or_away)
        arrowImage = rootView.findViewById(R.id.img_live_broadcast_arrow)
        nameText = rootView.findViewById(R.id.home_live_flow_name_id)
        headImage = rootView.findViewById(R.id.home_live_flow_head_id)
        flowLayout = rootView.findViewById(R.id.home_live_flow_layout_id)
        stateText = rootView.findViewById(R.id.home_live_flow_state_id)
        progressBar = rootView.findViewById(R.id.home_live_flow_pb_id)
        countDownText = rootView.findViewById(R.id.home_live_flow_count_down_id)

        val isPayEnabled = AccountManager.isPayEnabled(context)
        flowLayout?.visibility = if (isPayEnabled) View.GONE else View.VISIBLE

        ViewUtils.addKeyboardHeightListener(rootView, object : TypedResponseListener<Int?> {
            override fun onResponse(height: Int?, code: Int, msg: String?) {
                panelHeight = height!!
            }
        })

        // Polling starts on construction, so the banner stays invisible until a state is chosen.
        startPolling()
    }

    /**
     * The background depends on whether the content is expanded. Cancelling startCountDown stops
     * the upcoming countdown from overwriting the live text.
     */
    private fun showLive() {
        val isContentVisible = contentLayout?.visibility == View.VISIBLE
        if (isContentVisible) {
            allLayout?.setBackgroundResource(R.drawable.bg_shape_live_flow)
        } else {
            allLayout?.setBackgroundResource(R.drawable.bg_shape_live_flow_collect)
        }
        stateText!!.text = "正在直播"
        progressBar!!.visibility = View.VISIBLE
        countDownText!!.visibility = View.INVISIBLE
        flowLayout?.visibility = View.VISIBLE
        startCountDown?.cancel()
        upcoming = false
        living = true
    }

    /**
     * Mirrors showLive, but cancels the end timer and shows the countdown text instead of the
     * progress bar.
     */
    private fun showUpcoming() {
        val isContentVisible = contentLayout?.visibility == View.VISIBLE
        if (isContentVisible) {
            allLayout?.setBackgroundResource(R.drawable.bg_shape_live_flow_prepare)
        } else {
            allLayout?.setBackgroundResource(R.drawable.bg_shape_live_flow_collect2)
        }
        stateText!!.text = "即将直播"
        progressBar!!.visibility = View.INVISIBLE
        countDownText!!.visibility = View.VISIBLE
        flowLayout?.visibility = View.VISIBLE
        endCountDown?.cancel()
        upcoming = true
        living = false
    }

    /**
     * The handler's return value is passed through; returning true on down is what lets the move
     * and up events arrive.
     */
    fun setupTouchListener() {
        flowLayout?.setOnTouchListener { view, event -> handleTouch(event) }
    }

    /**
     * Toggles between collapsed (46dp toggle, content gone, open arrow) and expanded (26dp,
     * content visible). The background is picked from upcoming so it matches the current state.
     */
    fun setupClick() {
        openOrAwayLayout?.setOnClickListener {
            if (contentLayout?.visibility == View.VISIBLE) {
                val layoutParams = openOrAwayLayout?.layoutParams
                layoutParams?.width = ViewUtils.dpToPx(context, 46f)
                openOrAwayLayout?.layoutParams = layoutParams
                contentLayout?.visibility = View.GONE
                arrowImage?.setImageResource(R.mipmap.icon_arrow_live_open)
                if (upcoming) {
                    allLayout?.setBackgroundResource(R.drawable.bg_shape_live_flow_collect2)
                } else {
                    allLayout?.setBackgroundResource(R.drawable.bg_shape_live_flow_collect)
                }
            } else {
                val layoutParams = openOrAwayLayout?.layoutParams
                layoutParams?.width = ViewUtils.dpToPx(context, 26f)
                openOrAwayLayout?.layoutParams = layoutParams
                contentLayout?.visibility = View.VISIBLE
                arrowImage?.setImageResource(R.mipmap.icon_arrow_collect)
                if (upcoming) {
                    allLayout?.setBackgroundResource(R.drawable.bg_shape_live_flow_prepare)
                } else {
                    allLayout?.setBackgroundResource(R.drawable.bg_shape_live_flow)
                }
            }
        }
    }

    /**
     * Hides the banner on every call, even when a poll is already running. updateState relies on
     * this to hide it without restarting the poll.
     */
    fun startPolling() {
        flowLayout?.visibility = View.INVISIBLE
        if (started) return
        started = true
        upcoming = false
        living = false
        startCountDown?.cancel()
        endCountDown?.cancel()
        pollTimer?.cancel()
        // Re-checks the live state every 10 seconds for one day
        pollTimer = object : CountDownTimer(24 * 60 * 60 * 1000L, 10000L) {
            override fun onTick(millisUntilFinished: Long) {
                updateState(DateTimeUtils.nowMillis())
            }

            override fun onFinish() {
                started = false
            }
        }
        pollTimer?.start()
    }

    /**
     * Chooses the banner state from currentTime and the stored dates, and starts the timer that
     * ends that state.
     */
    private fun updateState(currentTime: Long) {
        // Any active state keeps existing timers from being replaced.
        if (upcoming || living) return

        // Outside the time windows checked by DateTimeUtils, a missing date means there is nothing
        // to show, so the banner is only hidden.
        val inTimeWindow = DateTimeUtils.isWithinWindows(Pair(2, 7), Pair(9, 30), Pair(15, 0))
        if (!inTimeWindow && (TextUtils.isEmpty(beginDate) || TextUtils.isEmpty(endDate))) {
            startPolling()
            return
        }

        val begin = DateTimeUtils.parseMillisOrCurrent(beginDate, "yyyy-MM-dd HH:mm:ss")
        val end = DateTimeUtils.parseMillisOrCurrent(endDate, "yyyy-MM-dd HH:mm:ss")
        // "Upcoming" covers the 20 minutes before the begin time
        if (begin - 20 * 60 * 1000 > currentTime || begin <= currentTime) {
            if (begin > currentTime || end <= currentTime) {
                startPolling()
            } else {
                showLive()
                val remaining = end - currentTime
                endCountDown?.cancel()
                // Runs until the end time, re-setting the live text each second through the
                // main-looper handler.
                endCountDown = object : CountDownTimer(remaining, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        handler.post { stateText!!.text = "正在直播" }
                    }

                    // Clears living so later updateState calls are not blocked. startPolling then
                    // hides the banner, or starts a new poll if the old one has finished.
                    override fun onFinish() {
                        living = false
                        startPolling()
                    }
                }
                endCountDown?.start()
            }
        } else {
            showUpcoming()
            val remaining = begin - currentTime
            startCountDown?.cancel()
            startCountDown = object : CountDownTimer(remaining, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    handler.post {
                        // Example: 125000 ms left gives minutes 2 and seconds 5, shown as "2:5"
                        // without zero padding.
                        val minutes = millisUntilFinished / 60000
                        val seconds = millisUntilFinished % 60000 / 1000
                        stateText!!.text = "即将直播"
                        countDownText!!.text = "$minutes:$seconds   "
                    }
                }

                // Passing begin as the current time makes begin <= currentTime true. If end is
                // after begin, the banner switches straight to live without waiting for a poll
                // tick.
                override fun onFinish() {
                    upcoming = false
                    updateState(begin)
                }
            }
            startCountDown?.start()
        }
    }

    /**
     * Cancels all timers and clears the flags, but leaves visibility as it is. Polling resumes
     * only when startPolling is called again.
     */
    fun reset() {
        living = false
        upcoming = false
        started = false
        startCountDown?.cancel()
        endCountDown?.cancel()
        pollTimer?.cancel()
    }

    /**
     * Actions 0, 1, 2 and 3 are MotionEvent's down, up, move and cancel.
     */
    private fun handleTouch(event: MotionEvent): Boolean {
        when (event.action) {
            0 -> {
                downX = event.rawX
                downY = event.rawY
                lastTouchY = downY
                "downX=$downX, downY=$downY"
                return true
            }

            // An up or cancel within touch slop of the down point counts as a tap and posts
            // IntPair(9) on the default EventBus. Either way the event is not consumed.
            1, 3 -> {
                val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
                val dx = abs(event.rawX - downX)
                val dy = abs(event.rawY - downY)
                // A touch without movement counts as a click
                if (dx <= touchSlop && dy <= touchSlop) {
                    EventBus.getDefault().post(IntPair(9))
                }
            }

            2 -> {
                val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
                val x = event.rawX
                val y = event.rawY
                val deltaY = y - lastTouchY
                lastTouchY = y
                "x=$x, y=$y, disY=$deltaY, disY1=${y - downY}"
                val dx = abs(event.rawX - downX)
                val dy = abs(event.rawY - downY)
                // Movement counts as a drag only once it goes past the slop, so small jitter
                // during a tap does not move the banner.
                if (dx > touchSlop || dy > touchSlop) {
                    updateTopMargin(y)
                    return true
                }
            }
        }

        return false
    }

    /**
     * Builds new layout params on each move, so the banner follows the finger's raw y as its top
     * margin, capped at maxHeight. Example: screen 2000 px, keyboard 0 and a 276 px inset give a
     * cap of 1724, so y = 1800 places it at 1724.
     */
    private fun updateTopMargin(y: Float) {
        val layoutParams = FrameLayout.LayoutParams(-2, -2)
        val maxHeight = screenHeight - panelHeight - bottomInset
        layoutParams.gravity = 8388661
        layoutParams.topMargin = if (y >= maxHeight.toFloat()) maxHeight else y.toInt()
        flowLayout!!.layoutParams = layoutParams
    }

    /**
     * Sets the name, then takes the head image from LivingApi's cache, or loads it asynchronously
     * and caches it. The loaded image is set through the handler passed in, which shadows the
     * field. A null bitmap leaves the image unchanged.
     */
    fun bindLiveData(data: Living, handler: Handler) {
        nameText?.text = data.teacherName
        if (data.header.length > 0) {
            val bitmap = LivingApi.Companion.getBitmap(data.header)
            if (bitmap != null) {
                headImage?.setImageBitmap(bitmap)
            } else {
                BitmapLoader.loadBitmapAsync(
                    data.header,
                    object : BitmapLoader.SimpleBitmapCallback() {
                        override fun onBitmapLoaded(url: String?, bitmap: Bitmap?) {
                            if (bitmap != null) {
                                LivingApi.Companion.putBitmap(url!!, bitmap)
                                handler.post { headImage?.setImageBitmap(bitmap) }
                            }
                        }
                    })
            }
        }
    }

    /**
     * Resetting first clears the flags that would make updateState return early, and cancels
     * timers set up for the old dates. The state is then chosen immediately instead of at the next
     * poll tick.
     */
    fun setDateRange(begin: String, end: String) {
        beginDate = begin
        endDate = end
        reset()
        updateState(DateTimeUtils.nowMillis())
    }
}
