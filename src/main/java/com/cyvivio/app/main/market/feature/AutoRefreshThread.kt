/*
 * Polls every 100 ms on its own thread and invokes the request callback with the current refresh
 * id and interval whenever both are non-zero, refreshing is not paused and the throttle reports
 * elapsed. Other threads steer it through the setters, pause, resumeRefresh and stopRefresh, which
 * ends the loop.
 */
package com.cyvivio.app.main.market.feature

import app.util2.PrintUtils
import app.util2.ThreadUtils
import app.util2.Throttle

class AutoRefreshThread(
        name: String,
        private var refreshId: Int = 0,
        private var interval: Long = 0,
        private var stopped: Boolean = false,
        private var paused: Boolean = false,
        private var request: ((shouldRefreshId: Int, interval: Long) -> Unit)
) : Thread(name) {
    private val throttle = Throttle(3000)

    override fun run() {

        while (!stopped) {
            if (interval != 0L
                    && refreshId != 0
                    && throttle.isElapsed
                    && !paused
            ) {
                request(refreshId, interval)
                PrintUtils.debugLogger.d("$name", "${name}正在定时刷新...")
            }

            ThreadUtils.sleep(100)

        }
    }

    fun getInterval(): Long {
        return interval
    }

    fun setInterval(interval: Long) {
        this.interval = interval
    }

    fun stopRefresh() {
        stopped = true
    }

    fun pause() {
        paused = true
    }

    fun resumeRefresh() {
        paused = false
    }

    fun setRefreshId(refreshId: Int) {
        this.refreshId = refreshId
    }


    /**
     * A zero interval suppresses requests while the thread keeps looping, until setInterval
     * supplies a non-zero value again.
     */
    fun resetInterval() {
        interval = 0
    }
}
