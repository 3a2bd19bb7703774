/*
 * Keeps a bounded, synchronized first-in-first-out list of page hash-code strings; when a push
 * evicts the oldest entry, the given activity is asked to broadcast a finish for it. Each activity
 * receiving that broadcast parses the carried value and finishes itself only when it equals its
 * own hashCode, so pages beyond the limit close from the oldest onward.
 */
package app.util

import android.content.Intent
import android.text.TextUtils
import app.util2.NumberUtils
import app.util2.PrintUtils
import com.cyvivio.app.base.BaseActivity

class HashCodeHelper(maxSize: Int) {

    private var maxSize = maxSize
    private val hashCodes = ArrayList<String>()

    /**
     * 存入HashCode，如果数组已经满了，则返回最首位被覆盖的HashCode
     */
    @Synchronized
    fun push(hashCode: String): String? {
        var removeHashCode: String? = null
        // A maxSize of zero or less means unbounded, so nothing is evicted. Example: maxSize 3
        // holding a, b, c; pushing d removes a and returns it, leaving b, c, d.
        if (hashCodes.size == maxSize && maxSize > 0) {
            removeHashCode = hashCodes.removeAt(0)
        }
        hashCodes.add(hashCode)
        return removeHashCode
    }

    @Synchronized
    fun remove(hashCode: String): Boolean {
        return hashCodes.remove(hashCode)
    }

    /**
     * 存入HashCode，如果数组已经满了，则发消息至值为已经删除的HashCode的Activity
     * @param hashCode 页面的hashCode
     * @param activity 发送删除消息的Activity
     */
    fun pushAndNotify(hashCode: String, activity: BaseActivity?) {
        val removeHashCode = push(hashCode)

        if (activity != null) {
            // removeHashCode is passed as is, including null when nothing was evicted.
            activity.sendFinishBroadcast(removeHashCode)
        }
    }

    /**
     * 处理Finish自己的广播
     * @param activity 调用者
     * @param intent 传入的intent
     */
    fun handleFinishIntent(activity: BaseActivity, intent: Intent) {
        if(TextUtils.equals(intent.action, "action.FINISH_ACTIVITY_WITH_HASHCODE")) {
            val string = intent.getStringExtra("what")

            val what = NumberUtils.parseInt(string)

            // The extra is compared as a parsed integer with activity.hashCode(), so only a value
            // matching this activity's own hash code finishes it.
            if(what == activity.hashCode()) {
                activity.finish()
                PrintUtils.debugLogger.d("HashCodeHelper", "删除当前页面的hashCode=$string")
            }
        }
    }
}
