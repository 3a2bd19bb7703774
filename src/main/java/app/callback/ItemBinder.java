/*
 * Callback that binds one item, along with its txPos value, into a parent view.
 */
package app.callback;

import android.view.View;

public interface ItemBinder<T> {
	public void bindItem(View parent,T item,int txPos);
}
