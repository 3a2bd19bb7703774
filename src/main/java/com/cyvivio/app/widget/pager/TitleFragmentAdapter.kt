/*
 * Pages a fixed list of fragments, titling each page by passing the item at the same index of
 * titles to the subclass's formatTitle.
 */
package com.cyvivio.app.widget.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * 用于标题页面的适配器类
 */
abstract class TitleFragmentAdapter<T>(fragmentManager: FragmentManager, var fragments: List<Fragment>, var titles: List<T>) : FragmentStatePagerAdapter(fragmentManager) {

    // 返回指定位置的页面
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    // 页面数量
    override fun getCount(): Int {
        return fragments.size
    }

    // 页面标题
    final override fun getPageTitle(position: Int): CharSequence? {
        // titles must be at least as long as fragments, since the page count comes from fragments
        // alone.
        return formatTitle(titles[position])
    }

    abstract fun formatTitle(t: T): CharSequence?
}
