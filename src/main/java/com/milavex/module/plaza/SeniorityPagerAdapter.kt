/*
 * Feeds a view pager one SeniorityFragment per title; each page's position becomes that fragment's
 * type, which picks the ranking request it loads.
 */
package com.milavex.module.plaza

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class SeniorityPagerAdapter(fm: FragmentManager, private val titles: Array<String>) :
    FragmentStatePagerAdapter(fm) {
    override fun getCount(): Int = titles.size

    /**
     * Builds a fragment for every title but returns only the one at position, so page 1 gets
     * titles[1] with type 1.
     */
    override fun getItem(position: Int): Fragment =
        titles.map { SeniorityFragment.newInstance(it, position) }[position]
}
