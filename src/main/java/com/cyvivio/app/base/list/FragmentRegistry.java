/*
 * Keeps fragments and their container views under string keys and switches which one is shown.
 * showFragment hides every registered pair, dispatching hidden and setting the view GONE, before
 * making the named view VISIBLE and dispatching shown to its fragment. Empty or null keys are
 * ignored on register and return null on lookup, and registering a key again replaces both
 * entries.
 */
package com.cyvivio.app.base.list;

import android.text.TextUtils;
import android.view.View;

import com.cyvivio.app.base.BaseFragment;

import java.util.HashMap;

/**
 * 注册frament 注册view 隐藏显示。
 *
 */

public class FragmentRegistry {
    private final HashMap<String, BaseFragment> fragments = new HashMap<>();
    private final HashMap<String, View> views = new HashMap<>();

    public void register(String key, View view, BaseFragment fragment) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        fragments.put(key, fragment);
        views.put(key, view);
    }

    public View getView(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return views.get(key);
    }

    /**
     * Hides one pair and leaves the others as they are; an unknown name does nothing.
     */
    public void hideFragment(String name) {
        BaseFragment currFrg = getFragment(name);
        View currView = getView(name);
        if (currFrg != null) {
            currFrg.dispatchHidden();
        }

        if (currView != null) {
            currView.setVisibility(View.GONE);
        }
    }

    /**
     * The named fragment also gets dispatchHidden from hideAll just before its dispatchShown.
     */
    public void showFragment(String name) {
        hideAll();
        BaseFragment currFrg = getFragment(name);
        View currView = getView(name);
        if (currView != null) {
            currView.setVisibility(View.VISIBLE);
        }

        if (currFrg != null) {
            currFrg.dispatchShown();
        }
    }

    public BaseFragment getFragment(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return fragments.get(key);
    }

    private void hideAll() {
        for (String key: fragments.keySet()) {
            BaseFragment fragment = fragments.get(key);
            View view = views.get(key);
            if (fragment != null) {
                fragment.dispatchHidden();
            }
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
