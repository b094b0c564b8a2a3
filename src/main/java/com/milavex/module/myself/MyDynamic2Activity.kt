/*
 * Hosts two personal content lists, a dynamics list and an answers list, as swipeable pages in a
 * ViewPager. onCreate reads the current user, then initView creates both fragments and loads the
 * page-name string array. initViewPager runs after that, so the adapter receives both lists
 * already filled. The activity listens for page changes itself and rewrites the header title from
 * the same string array the adapter uses for page titles.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.common.BaseFragment
import com.milavex.R
import com.milavex.bean.myself.User
import com.milavex.http.UserUtils
import com.milavex.module.myself.fragment.MyAnswerFragment
import com.milavex.module.myself.fragment.MyDynamicFragment

class MyDynamic2Activity : BaseActivity(), ViewPager.OnPageChangeListener {

    private var viewPager: ViewPager? = null
    private lateinit var dynamicList: List<BaseFragment>
    private lateinit var mDynamicList: Array<String>
    private lateinit var dynamicAdapter: DynamicAdapter
    private lateinit var mDynamicFragment: MyDynamicFragment
    private lateinit var mAnswerFragment: MyAnswerFragment
    private lateinit var mBack: ImageView
    private lateinit var title: TextView
    private var user: User? = null
    private var page = 1;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic2)
        user = UserUtils.getUser()
        initView()

    }

    private fun initView() {
        viewPager = findViewById(R.id.pager_view)
        mDynamicFragment = MyDynamicFragment.newInstance()
        mAnswerFragment = MyAnswerFragment.newInstance()
        mBack = findViewById(R.id.contact_back)
        title = findViewById(R.id.dy_title)
        mBack.setOnClickListener {
            finish()
        }
        mDynamicList = resources.getStringArray(R.array.my_dynamic_type_array)
        // Fragment order here fixes page order: index 0 is the dynamics fragment and index 1 the
        // answers fragment. mDynamicList must hold at least two names in the matching order.
        dynamicList = mutableListOf(mDynamicFragment, mAnswerFragment)
        initViewPager()
    }

    private fun initViewPager() {
        dynamicAdapter = DynamicAdapter(supportFragmentManager, dynamicList, mDynamicList)
        viewPager = findViewById<ViewPager>(R.id.pager_view)
        viewPager!!.adapter = dynamicAdapter
        viewPager!!.currentItem = 0
        // The listener is registered after currentItem is set to 0, so no title update happens for
        // the initial page. The title is first rewritten on the first page change.
        viewPager!!.addOnPageChangeListener(this)
    }

    private fun initPagerStrip() {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    override fun onPageSelected(position: Int) {
        // Example: selecting position 1 sets the title to "我的" followed by the second entry of the
        // string array. A position past the array's end would throw.
        title.text = "我的" + mDynamicList[position]
    }


    /**
     * getItem returns the pre-built fragment instances by index instead of creating new ones, so
     * the same two instances back the two pages.
     */
    inner class DynamicAdapter(
        fm: FragmentManager,
        val fragmentList: List<BaseFragment>,
        val titleList: Array<String>
    ) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        /**
         * Page titles come from the string array at the same index, so the array must not be
         * shorter than fragmentList.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return titleList[position]
        }
    }

}
