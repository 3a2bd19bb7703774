/*
 * Receives the result of the live room online notice; onList only writes a debug log line.
 */
package com.cyvivio.app.main.market.feature

import app.callback.SimpleListener
import app.util2.PrintUtils

/**
 *<pre>
 * @description: 直播间上线通知
 :</pre>
 */
internal class OnlineCallback : SimpleListener<Int>() {
    override fun onList(list: List<Int>?, requestId: Int, msg: String?) {
        PrintUtils.debugLogger.log("直播间上线通知")
    }
}
