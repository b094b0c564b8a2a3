/*
 * Serves a fixed list of fragments as pager pages, with titles looked up by the same position, so
 * titles needs at least as many entries as fragments or getPageTitle throws
 * IndexOutOfBoundsException.
 */
package com.milavex.module.dynamic.userCenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class UserDynamicPagerAdapter(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String>
) : FragmentStatePagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
