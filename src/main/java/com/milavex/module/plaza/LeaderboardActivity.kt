/*
 * Ranking screen made of a ViewPager whose pages come from SeniorityPagerAdapter, a custom tab
 * strip, a back button and a search bar. The ranking_type string array drives both the adapter and
 * the tab views, so the page count and the tab count always match. A tap on searchLayout opens
 * SearchActivity set up for ranking results.
 */
package com.milavex.module.plaza

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bennyhuo.tieguanyin.annotations.Builder
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.uber.baselibrary.util.ViewUtils
import com.uber.baselibrary.widget.PagerIndicator
import com.milavex.R
import kotlinx.android.synthetic.main.activity_leaderboard.*

@Builder
class LeaderboardActivity : BaseActivity(),View.OnClickListener{
    // Lazy, so the resources are first read when initPager runs inside onCreate, after
    // super.onCreate.
    private val titles: Array<String> by lazy {
        resources.getStringArray(R.array.ranking_type)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leaderboard)
        SetStatusBarColor(R.color.white)
        initPager()
        initListener()

        val back = findViewById<ImageView>(R.id.toolbar_back)
        ViewUtils.onBack(this,back)
    }
    private lateinit var pagerAdapter: SeniorityPagerAdapter

    private fun initPager() {
        pagerAdapter = SeniorityPagerAdapter(supportFragmentManager, titles)
        container.adapter = pagerAdapter

        seniorityTabs.setViewPager(container)
        seniorityTabs.setTabViewFactory (object :PagerIndicator.TabViewFactory{
            // The container is cleared first, so repeated calls rebuild the tabs instead of adding
            // duplicates. Each tab is inflated with attach set to false and then added by hand,
            // one per title index.
            override fun addTabs(container: ViewGroup?, currentItemPosition: Int) {
                container?.let {
                    container.removeAllViews()
                    (0 until titles.size).forEach {
                        layoutInflater.inflate(R.layout.item_dynamic_viewpager_indicator, container, false)
                            .apply {
                                findViewById<TextView>(R.id.indicatorTv).text = titles[it]
                                container.addView(this)
                            }
                    }
                }
            }
        })
    }

    private fun initListener() {
        searchLayout.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.searchLayout ->{
                // The search uses the people (UberList) type code, whose results are SeniorityData,
                // and shows them with SeniorityHolder on the item_seniority_lsit layout.
                SearchActivity.startSearch(this,SearchType.UberList,SeniorityHolder::class.java,R.layout.item_seniority_lsit)
            }
        }
    }

}
