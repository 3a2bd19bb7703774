/*
 * Serves a fixed array of fragments to a ViewPager along with a parallel array of tab titles. The
 * title at position i is titles[i], so titles needs at least as many entries as fragments.
 */
package com.cyvivio.app.info.news;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {
    private Fragment[] fragments;
    private String[] titles;

    public FragmentTabAdapter(FragmentManager fm, Context context, Fragment[] fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        // The same stored instance is returned each time the pager asks for the page.
        return fragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
