/*
 * Hosts a swipeable ViewPager of DynamicListFragment pages, one per entry in the
 * dynamic_type_array string array, and draws a tab for each entry through a PagerIndicator. The
 * toolbar search button opens SearchActivity with a search type and row holder chosen from the
 * page currently shown. The publish buttons open PublishActivity under request code 1001. When a
 * 1001 intent or result carries a TYPE extra of 1 or 2, the pager moves to page 0 or 2 and
 * refreshes the fragment the adapter last marked as primary. Those handlers read the lateinit
 * dynamicAdapter, so initViewPager must have run in onViewCreated before any of them fires.
 */
package com.milavex.module.dynamic

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.lxj.androidktx.core.visible
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.widget.PagerIndicator
import com.milavex.R
import com.milavex.module.dynamic.publish.PublishActivity
import com.milavex.module.plaza.SearchActivity
import com.milavex.widget.DragAndDropButton

class DynamicMainFragment : BaseFragment() {
    private lateinit var dynamicAdapter: DynamicViewpagerAdapter
    /**
     * Resolved on first use, which needs the fragment attached; its length fixes both the page
     * count and the number of tabs.
     */
    private val titles by lazy { resources.getStringArray(R.array.dynamic_type_array) }


    /**
     * Runs when the fragment is shown or hidden through fragment transactions, so the white status
     * bar is set again each time this screen becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            SetStatusBarColor(color = R.color.white)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolBar(title = resources.getString(R.string.dynamic))
        // The toolbar's search icon is made visible here; its click behaviour is set further down
        // in this method.
        requireView().findViewById<ImageView>(R.id.toolbar_menu).visible()
        initViewPager()
        requireView().findViewById<DragAndDropButton>(R.id.publishDynamic).setOnClickListener {
            startActivityForResult(
                Intent(requireActivity(), PublishActivity::class.java),
                1001
            )
        }
        requireView().findViewById<ImageView>(R.id.toolbar_menu).setOnClickListener {
            // Maps the page index to a search type. Pages 0 and 2 both use type 1 with
            // DynamicHolder, page 1 uses type 2, and page 3 uses type 3 with QuestionHolder. Any
            // other index does nothing. For example, on the default page 1 a tap starts search
            // type 2.
            when (requireView().findViewById<ViewPager>(R.id.dynamicViewPager).currentItem) {
                0 -> SearchActivity.startSearch(
                    requireActivity(),
                    1,
                    DynamicHolder::class.java,
                    R.layout.item_dynamic_list
                )
                1 -> SearchActivity.startSearch(
                    requireActivity(),
                    2,
                    DynamicHolder::class.java,
                    R.layout.item_dynamic_list
                )
                2 -> SearchActivity.startSearch(
                    requireActivity(),
                    1,
                    DynamicHolder::class.java,
                    R.layout.item_dynamic_list
                )
                3 -> SearchActivity.startSearch(
                    requireActivity(),
                    3,
                    QuestionHolder::class.java,
                    R.layout.item_dynamic_list
                )
            }
        }

        requireView().findViewById<ImageView>(R.id.toolbar_menu2).setOnClickListener {
            startActivityForResult(
                Intent(getContext(), PublishActivity::class.java),
                1001
            )
        }
    }

    /**
     * Must run before any handler that reads dynamicAdapter, because that property is lateinit.
     */
    private fun initViewPager() {
        dynamicAdapter = DynamicViewpagerAdapter(childFragmentManager, titles)
        requireView().findViewById<ViewPager>(R.id.dynamicViewPager).adapter = dynamicAdapter
        // The pager opens on the second title (index 1) rather than the first.
        requireView().findViewById<ViewPager>(R.id.dynamicViewPager).currentItem = 1
        requireView().findViewById<PagerIndicator>(R.id.tabLayout)
            .setViewPager(requireView().findViewById(R.id.dynamicViewPager))
        requireView().findViewById<PagerIndicator>(R.id.tabLayout)
            .setTabViewFactory(object : PagerIndicator.TabViewFactory {
                // Clears the parent before inflating one indicator per title, so repeated calls
                // rebuild the tabs instead of appending duplicates. A null parent leaves the tabs
                // untouched.
                override fun addTabs(parent: ViewGroup?, currentItemPosition: Int) {
                    if (parent != null) {
                        parent.removeAllViews()

                        for (i in 0 until titles.size) {
                            val item = layoutInflater.inflate(
                                R.layout.item_dynamic_viewpager_indicator,
                                parent,
                                false
                            )
                            item.findViewById<TextView>(R.id.indicatorTv).text = titles[i]
                            parent.addView(item)
                        }
                    }
                }
            })
    }


    override fun getContainerViewId(): Int {
        return R.layout.fragment_dynamic_main
    }


    /**
     * A null data gives null and a missing TYPE gives 0, and both fall to the empty else branch.
     * TYPE 1 selects page 0 and TYPE 2 selects page 2. The refresh then goes to whichever fragment
     * the adapter recorded in setPrimaryItem.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            when (data?.getIntExtra("TYPE", 0)) {
                1 -> {
                    requireView().findViewById<ViewPager>(R.id.dynamicViewPager).currentItem = 0
                    dynamicAdapter.currentItem.doRefresh()
                }
                2 -> {
                    requireView().findViewById<ViewPager>(R.id.dynamicViewPager).currentItem = 2
                    dynamicAdapter.currentItem.doRefresh()
                }
                else -> {}
            }
        }
    }

    /**
     * Fragment's two-argument startActivityForResult delegates to this overload, so both publish
     * clicks pass through here. Their intents carry no TYPE extra, so getIntExtra returns 0 and
     * only the launch happens.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        super.startActivityForResult(intent, requestCode, options)
        if (requestCode == 1001) {
            when (intent?.getIntExtra("TYPE", 0)) {
                1 -> {
                    requireView().findViewById<ViewPager>(R.id.dynamicViewPager).currentItem = 0
                    dynamicAdapter.currentItem.doRefresh()
                }
                2 -> {
                    requireView().findViewById<ViewPager>(R.id.dynamicViewPager).currentItem = 2
                    dynamicAdapter.currentItem.doRefresh()
                }
                else -> {

                }
            }
        }
    }
}
