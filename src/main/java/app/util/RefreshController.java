/*
 * Connects a SwipeRefreshLayout to a ViewBinder and makes sure the spinner stops. A pull calls
 * onRefresh, which asks the ViewBinder to load and schedules this object on the handler to stop
 * the spinner after 10 seconds. When loading finishes, the caller calls stopRefreshing, which
 * removes that pending stop and hides the spinner at once.
 */
package app.util;

import android.os.Handler;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.ViewBinder;

import dz.astock.shiji.R;

/**
 * 刷新控制器
 */

public class RefreshController implements SwipeRefreshLayout.OnRefreshListener, Runnable {
	private SwipeRefreshLayout refreshLayout;
	/**
	 * 下拉刷新监听器
	 */
	private ViewBinder refreshListener;
	private Handler handler;

	public RefreshController(SwipeRefreshLayout refreshLayout, Handler handler, ViewBinder refreshListener) {
		this.refreshLayout = refreshLayout;
		this.handler = handler;
		this.refreshListener = refreshListener;

		if (refreshLayout != null) {
			// The spinner colour comes from a theme attribute, so it follows the theme of the
			// layout's context.
			refreshLayout.setColorSchemeColors(UiUtil.getThemeAttrColor(refreshLayout.getContext(), R.attr.swipe_refresh_color));
			refreshLayout.setOnRefreshListener(this);
		}
	}

	/**
	 * 取消延时停止刷新的任务
	 */
	private void cancelDelayedReset() {
		if (handler != null) {
			// Removes only callbacks posted with this object, leaving other work on the shared
			// handler alone.
			handler.removeCallbacks(this);
		}
	}

	/**
	 * 停止刷新
	 */
	public void stopRefreshing() {
		cancelDelayedReset();
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void run() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * 开始刷新，10秒后自动停止刷新动画
	 */
	@Override
	public void onRefresh() {
		if (handler != null ) {
			// Without a handler there is no 10-second fallback, and the spinner stays until
			// stopRefreshing is called.
			handler.postDelayed(this, 10 * 1000);
		}

		if (refreshListener != null) {
			refreshListener.bindView(refreshLayout);
		}
	}
}
