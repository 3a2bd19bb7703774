/*
 * Click listener that forwards a click to onThrottledClick only when more than the interval has
 * passed since the previous click.
 */
package app.util2;

import android.view.View;

public abstract class ThrottledClickListener implements View.OnClickListener {
    private final long intervalMillis;

    public ThrottledClickListener() {
        this(500);
    }

    public ThrottledClickListener(long intervalMillis) {
        // Any interval at or below 500 ms is raised to 500, so clicks are never let through faster
        // than that.
        if (intervalMillis <= 500) intervalMillis = 500;
        this.intervalMillis = intervalMillis;
    }

    private long lastClickTime = 0;

    abstract public void onThrottledClick(View v);


    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        // The time is recorded on every click, even a suppressed one, so tapping steadily every
        // 400 ms with a 500 ms interval lets only the first tap through. The test is strict, so
        // clicks exactly 500 ms apart are suppressed too.
        lastClickTime = currentClickTime;
        if (elapsedTime > intervalMillis) {
            onThrottledClick(v);
        }
    }
}
