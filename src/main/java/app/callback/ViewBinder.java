/*
 * Callback that receives a parent view through bindView.
 */
package app.callback;

import android.view.View;

public interface ViewBinder {
	
	public void bindView(View parent);
}
