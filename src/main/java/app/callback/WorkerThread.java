/*
 * Starts a named HandlerThread at construction and keeps one Handler on its looper. quit stops the
 * thread and drops the reference. After that, getThreadId returns -1 and createHandler binds new
 * Handlers to the main looper instead.
 */
package app.callback;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class WorkerThread implements HandlerProvider {
	
	private final Handler handler;
	private HandlerThread thread;
	
	public WorkerThread(String name) {
		super();
		this.thread = new HandlerThread(name);
		this.thread.start();
		// getLooper waits until the started thread has prepared its looper, so start must come
		// first; before start it would return null.
		this.handler = new Handler(thread.getLooper());
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public int getThreadId() {
		return this.thread != null ? this.thread.getThreadId() : -1;
	}

	@Override
	public void quit() {
		if(this.thread != null) {
			this.thread.quit();
		}
		this.thread = null;
	}

	@Override
	public Handler createHandler(Handler.Callback callback) {
		return thread != null ? new Handler(thread.getLooper(),callback) : new Handler(Looper.getMainLooper(), callback);
	}
}
