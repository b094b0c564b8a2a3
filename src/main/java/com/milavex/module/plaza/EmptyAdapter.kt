/*
 * Pager adapter that gives every position a new EmptyFragment, while the titles array alone sets
 * both the page count and the tab labels.
 */
package com.milavex.module.plaza

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class EmptyAdapter(fm: FragmentManager, private val titles: Array<String>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return EmptyFragment()
    }

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
