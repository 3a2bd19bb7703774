/*
 * Callback that is handed a MotionEvent and returns a boolean on whether to intercept the touch.
 */
package app.bus.callback;

import android.view.MotionEvent;

public interface TouchInterceptor {

	boolean interceptTouch(MotionEvent event);

}
