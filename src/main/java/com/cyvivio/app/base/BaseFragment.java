/*
 * Base class for the app's fragment screens. It inflates getLayoutRes and then, in onViewCreated,
 * runs restoreState with the arguments, bindViews, prepareView (status bar styling) and initViews
 * in that fixed order. Lifecycle callbacks keep resumed, paused and visible flags and forward to
 * empty hooks that subclasses override. A main-thread Handler carries posts and toasts from any
 * thread and is emptied in onDestroy. The host activity is cached as a BaseActivity and serves as
 * the preferred Context.
 */
package com.cyvivio.app.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.util.OptionalStockUtil;
import app.util.ThemeUtil;
import app.util.UiUtil;
import app.util2.PrintUtils;
import app.util2.ToastUtils;
import app.util2.ViewUtils;

import com.cyvivio.app.base.quote.ClassResolver;

import dz.astock.shiji.R;

public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Handler.Callback {
    protected BaseActivity activity;
    /**
     * 当前界面的根视图，视图销毁后为空
     */
    protected View rootView;
    /**
     * isResumed turns true in onResume and false only in onAttach and onDestroy, so it stays true
     * after onPause. isPaused holds from onPause until the end of the next onResume.
     * isVisibleToUser changes only through dispatchShown and dispatchHidden.
     */
    protected boolean isResumed = false, isVisibleToUser = false, isPaused = false;
    private boolean loading = false;
    /**
     * Bound to the main looper with this fragment as callback, so posted work and messages run on
     * the UI thread. Messages land in handleMessage, which declines them by default.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Set only when the attached context implements ClassResolver; otherwise it stays null and
     * subclasses must check it.
     */
    protected ClassResolver host = null;

    private void initActivity() {
        try {
            if (activity == null) {
                // If the host is not a BaseActivity, the cast throws and is caught below. activity
                // then stays null, and getContext and showToast fall back to other contexts.
                activity = (BaseActivity) getActivity();
            }
            CyvivioApplication.getInstance();
        } catch (Exception e) {
            PrintUtils.debugLogger.w("BaseFragment", "activity no extend BaseActivity");
        }
    }

    protected abstract void bindViews(View v);

    protected abstract int getLayoutRes();

    protected abstract void initViews();

    protected int getStatusBarBackground() {
        return R.drawable.bg_user_from_defalut;
    }

    /**
     * Chooses the title background by rotation: left or right art for 0 or 180, top or bottom art
     * for 90 or 270, else getStatusBarBackground. AppConfig's getRotation returns -1, so the last
     * branch is the one taken.
     */
    private void applyStatusBar(View parent) {
        View title = parent.findViewById(R.id.title_layout_id);
        View space = parent.findViewById(R.id.space_id);
        if (title != null) {
            if (AppConfig.isRotated0() || AppConfig.isRotated180()) {
                title.setBackgroundResource(AppConfig.isRotated0() ? R.drawable.bg_user_from_left : R.drawable.bg_user_from_right);
            } else if (AppConfig.isRotated90() || AppConfig.isRotated270()) {
                title.setBackgroundResource(AppConfig.isRotated90() ? R.drawable.bg_user_from_top : R.drawable.bg_user_from_bottom);
            } else {
                PrintUtils.debugLogger.d("initStatusBarImpl Default:" + getClass().getSimpleName());
                title.setBackgroundResource(getStatusBarBackground());
            }
        }
        // 不满足条件时隐藏状态栏占位视图
        if (!ViewUtils.isAtLeastAndroid5() && space != null) {
            space.setVisibility(View.GONE);
        }
        // A height of 0 leaves the spacer at its layout height; any other value resizes the spacer
        // to the status bar height.
        final int viewHeight = OptionalStockUtil.statusBarHeight;
        if (viewHeight != 0) {
            ViewUtils.setViewHeight(space, viewHeight);
        }
    }

    /**
     * Restyles the status bar only while the view exists. It passes isResumed so that onShown can
     * tell a show before the first resume from one after it.
     */
    public final void dispatchShown() {
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onFragmentShown()");
        isVisibleToUser = true;
        if (rootView != null) {
            applyStatusBar(rootView);
        }
        onShown(isResumed);
    }

    protected void onShown(boolean form) {

    }

    public final void dispatchHidden() {
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onFragmentHidden()");
        isVisibleToUser = false;
        onHidden(isResumed);
    }

    protected void onHidden(boolean form) {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onDestroyView()");
        // Cleared so that dispatchShown and other code stop touching views that no longer exist.
        rootView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onPause()");
        isPaused = true;
        onFragmentPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onResume()");
        // onInitListeners runs before isPaused is reset, which is why a subclass can still read it
        // there. Swapping those two lines would make it read false on every resume.
        isResumed = true;
        onInitListeners();
        isPaused = false;
    }

    /**
     * Resume hook for subclasses; isPaused() still tells whether this resume follows a pause.
     */
    public void onInitListeners() {
    }

    /**
     * Pause hook for subclasses, called from onPause.
     */
    protected void onFragmentPause() {
    }

    /**
     * Called by the main screen when the app is being shut down.
     */
    public void onAppKilled() {
    }

    protected boolean isPaused() {
        return isPaused;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context that implements ClassResolver is kept as host; any other leaves host
        // unchanged.
        if (context instanceof ClassResolver) {
            host = (ClassResolver) context;
        }
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onAttach(" + context + ")");
        // Reset here so that a fragment attached again is not taken as resumed before its own
        // onResume.
        isResumed = false;
        ThemeUtil.fitLanguageConfig(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onActivityCreated()" + savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onCreate()" + savedInstanceState);
        // Caches the host activity before any view is created, so views and getContext can use it.
        initActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onCreateView()");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onViewCreated()");
        // rootView is set before the hooks run so that they and dispatchShown can use it.
        // Arguments are restored before bindViews and initViews so both can read the restored
        // state.
        rootView = view;
        restoreState(getArguments());
        bindViews(view);
        prepareView(view);
        initViews();//必须有的方法
    }

    protected void restoreState(Bundle bundle) {

    }

    /**
     * A subclass that overrides this without calling super skips status bar styling when the view
     * is first created.
     */
    protected void prepareView(View view) {
        applyStatusBar(view);
    }

    @Override
    public void onRefresh() {

    }

    @NonNull
    @Override
    public Context getContext() {
        // Prefers the cached activity, then the fragment's own context, then UiUtil.getApp() when
        // the fragment is detached and no activity is cached.
        Context context = super.getContext();
        if (activity == null) {
            if (context == null) {
                context = UiUtil.getApp();
            }
        } else {
            context = activity;
        }
        return context;
    }

    public final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }
        return handler;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    public final void showToast(String msg) {
        // The toast always runs on the main thread, so callers on any thread may use it. The
        // activity field is read when the runnable runs, not when it is posted, so a toast shown
        // after onDestroy uses the app context.
        getHandler().post(() -> ToastUtils.showIfNotEmpty(activity == null ? UiUtil.getApp() : activity, msg));
    }

    public final void showToastRes(int msgId) {
        String message = ViewUtils.getString(getContext(), msgId);
        showToast(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PrintUtils.debugLogger.d(getClass().getSimpleName(), "onDestroy()");
        // Drops every pending post and message, so no posted runnable runs against a destroyed
        // fragment.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        isResumed = false;
        // Cleared so the destroyed fragment no longer holds its activity; later getContext calls
        // fall back.
        activity = null;
    }

    public final void postDelayed(Runnable rb, long delayMillis) {
        // Zero or negative delays, for example 0 or -5, post at once instead of being passed to
        // postDelayed.
        if (delayMillis <= 0) {
            getHandler().post(rb);
        } else {
            getHandler().postDelayed(rb, delayMillis);
        }
    }

    public final void post(Runnable rb) {
        getHandler().post(rb);
    }

    /**
     * The host activity; Kotlin callers read it as mActivity.
     */
    public final BaseActivity getMActivity() {
        return activity;
    }

    protected String getResString(int resId) {
        return ViewUtils.getString(getContext(), resId);
    }

    /**
     * Mirrors isResumed, so it stays true through onPause and turns false only on destroy or a new
     * attach.
     */
    public final boolean isActive() {
        return isResumed;
    }

    /**
     * Synchronized together with isLoading so that a flag set on a worker thread is seen on the UI
     * thread.
     */
    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    public synchronized boolean isLoading() {
        return loading;
    }

}
