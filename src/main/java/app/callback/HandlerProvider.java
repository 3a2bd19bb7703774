/*
 * Supplies a thread id and creates Handlers from a Handler.Callback, and can be shut down through
 * Quittable.
 */
package app.callback;

import android.os.Handler;

public interface HandlerProvider extends Quittable{
	public int getThreadId();
	public Handler createHandler(Handler.Callback callback);
}
