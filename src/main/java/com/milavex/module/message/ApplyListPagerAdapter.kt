package com.milavex.module.message

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Supplies one ApplyListFragment per title, passing the title and its tab position as the
 * fragment's type. It also remembers the fragment last made primary, so callers can reach the
 * visible page.
 */
class ApplyListPagerAdapter(
        fm: FragmentManager,
        private val titles: Array<String>
) : FragmentStatePagerAdapter(fm) {


    override fun getItem(position: Int): ApplyListFragment = ApplyListFragment.newInstance(titles[position],position)

    override fun getCount(): Int = titles.size

    /**
     * Set only in setPrimaryItem; calling getCurrentItem before the first call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentFragment: ApplyListFragment

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        currentFragment = obj as ApplyListFragment
        super.setPrimaryItem(container, position, obj)
    }

    fun getCurrentItem(): ApplyListFragment {
        return currentFragment
    }


}
