/*
 * Creates one DynamicListFragment per title and remembers which page fragment the pager marks as
 * primary, so the host can refresh that page.
 */
package com.milavex.module.dynamic

import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class DynamicViewpagerAdapter(fm: FragmentManager, private val titles: Array<String>) :
    FragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment {

        // Builds a fragment for every title and keeps only the one at position.
        // FragmentPagerAdapter calls this only when it holds no fragment for that position.
        return titles.map {
            DynamicListFragment.newInstance(it)
        }[position]
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position];
    }

    private lateinit var currentFragment: DynamicListFragment

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast relies on every page being a DynamicListFragment, which getItem ensures.
        currentFragment = obj as DynamicListFragment
        super.setPrimaryItem(container, position, obj)
    }

    /**
     * Reading this before the first setPrimaryItem call throws
     * UninitializedPropertyAccessException.
     */
    val currentItem: DynamicListFragment get() = currentFragment
}
