/*
 * Pager adapter that serves fragments straight from a caller's list, using list position as page
 * position and list size as page count.
 */
package com.cyvivio.app.main.launcher.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> listFragments) {
        super(fm);
        fragments = listFragments;
    }

    @NotNull
    @Override
    public Fragment getItem(int position) {
        // position must lie within the list; the list is kept by reference, so later changes to it
        // reach the pager.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
