/*
 * Supplies pager pages for a list of stocks, one page per position. Each fragment is built lazily
 * through the subclass's createFragment and then cached by position. Before caching, getItem puts
 * the stock under "object" and the position under "arg" in the fragment's arguments, so each
 * position is built at most once while the adapter lives. setCurrentPosition walks only the cached
 * pages and tells each BaseFragment whether it is the page being shown.
 */
package com.cyvivio.app.market.adapter;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util.UiUtil;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStockPagerAdapter<T extends BaseStock> extends FragmentPagerAdapter {
    private final List<T> items;
    private final SparseArray<Fragment> fragments;


    /**
     * The given list is copied, so later changes to the caller's list do not change the page
     * count. capacity only sizes the copy, and a null list gives zero pages.
     */
    public BaseStockPagerAdapter(FragmentManager fm, List<T> items, int capacity) {
        super(fm);
        this.items = new ArrayList<>(capacity);
        if (items != null) {
            this.items.addAll(items);
        }
        this.fragments = new SparseArray<>(items == null ? 0 : items.size());

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        T stock = items.get(position);
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = createFragment(stock, position);
            // A null from createFragment is returned without caching, so the next getItem call for
            // this position tries again.
            if (fragment == null) {
                return null;
            }
            // An existing bundle from getArguments() is reused, keeping anything createFragment put there.
            // "object" and "arg" are then overwritten.
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putParcelable("object", stock);
            args.putInt("arg", position);
            fragment.setArguments(args);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    protected abstract Fragment createFragment(T stock, int position);

    public Fragment getCachedFragment(int position) {
        // Null until getItem() has built the page at this position.
        return fragments.get(position);
    }

    /**
     * Out-of-range positions, negatives included, give null instead of throwing.
     */
    public T getStock(int position) {
        if (position >= 0 && position < getCount()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Dispatches shown to the page at {@code position} and hidden to the other cached pages;
     * negative positions are ignored.
     */
    public void setCurrentPosition(int position) {
        if (position >= 0) {
            // Pages not yet built get no call here; a page built later is only notified when
            // setCurrentPosition runs again.
            for (int index : UiUtil.getSparseKeys(fragments)) {
                Fragment fragment = fragments.get(index);
                if (fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment) fragment;
                    if (index != position) {
                        baseFragment.dispatchHidden();
                    } else {
                        baseFragment.dispatchShown();
                    }
                }
            }
        }
    }


}
