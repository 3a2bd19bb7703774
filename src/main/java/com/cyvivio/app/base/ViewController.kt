/*
 * Lazily creates and caches one view per controller. getOrCreateView calls createView once, then
 * onViewCreated with savedState, marks the view created and calls onViewReady; onVisible runs on
 * every call, whether the view is new or cached. post, postDelayed and showToast all go through
 * the shared handler.
 */
package com.cyvivio.app.base

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * base Controller
 */
abstract class ViewController
/**
 * handler is bound to the main looper, so work from post, postDelayed and showToast runs on the
 * main thread whatever thread calls them.
 */
constructor(val context: Context, val parentView: ViewGroup?) {

  // Must be set before the first getOrCreateView to reach onViewCreated; later changes are not
  // delivered.
  var savedState: Bundle? = null

  val handler = Handler(Looper.getMainLooper())

  private var contentView: View? = null

  private var viewCreated = false

  val isViewCreated: Boolean
    get() = viewCreated

  protected abstract fun createView(inflater: LayoutInflater): View?

  protected abstract fun onViewCreated(view: View, savedState: Bundle?)

  protected open fun onViewReady() {}
  open fun onDataUpdated(data: Any?) {}

  fun getOrCreateView(): View? {
    if (contentView == null) {
      val layoutInflater = LayoutInflater.from(context)
      val view = createView(layoutInflater)
      // A null view leaves contentView empty, so the next call tries createView again; onVisible
      // still runs and null is returned.
      if (view != null) {
        onViewCreated(view, savedState)
        contentView = view
        viewCreated = true
        onViewReady()
      } else {
        contentView = null
        Log.e(ViewController::class.java.simpleName, ViewController::class.java.simpleName + " provide a null view!")
      }
    }

    onVisible()

    return contentView
  }

  protected open fun onVisible() {}

  // Reruns only onVisible; it never recreates the view.
  fun refresh() {
    onVisible()
  }

  open fun onDestroy() {}

  fun post(runnable: Runnable) {
    handler.post(runnable)
  }

  fun postDelayed(delayMillis: Long, runnable: Runnable) {
    // Takes the delay first, the reverse of Handler.postDelayed's parameter order.
    handler.postDelayed(runnable, delayMillis)
  }

  fun showToast(msg: String?) {
    post(Runnable { Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() })
  }
}
