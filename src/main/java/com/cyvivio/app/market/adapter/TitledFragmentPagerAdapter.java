/*
 * Pages over a fixed list of ready-made fragments, with optional titles matched to the pages by
 * index.
 */
package com.cyvivio.app.market.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TitledFragmentPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<? extends Fragment> fragments;

    /**
     * Without titles, getPageTitle returns null for every page.
     */
    public TitledFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        this(fm, fragments, null);
    }

    public TitledFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Null when titles are absent or shorter than the fragment list.
        return titles != null && titles.length > position ? titles[position] : null;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment held in the given list rather than building one; positions past its
        // end give null.
        return fragments != null && fragments.size() > position ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
