/*
 * Shows the user's orders as two tabbed pages, paid and finished, each an OrderFragment built with
 * its own number. SlidingTabLayout receives the ViewPager, the tab titles and the fragment list
 * together, so titles and fragments must stay in the same order and count. A tap on the user-type
 * label flips is_user between 1 and 2, swaps the label text, and then asks every page to refresh.
 */
package com.milavex.module.myself

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.module.myself.fragment.OrderFragment

class MyOrderActivity : BaseActivity() {

    private lateinit var mBack: ImageView
    private lateinit var mTabs: SlidingTabLayout
    private lateinit var mViewPager: ViewPager
    private lateinit var mFragments: ArrayList<androidx.fragment.app.Fragment>
    /**
     * Only ever 1 or 2. It starts at 1, and updateType flips it on each tap.
     */
    private var is_user: Int = 1
    private lateinit var mUserType: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order)
        SetStatusBarColor(R.color.white)
        mBack = findViewById(R.id.contact_back)
        mTabs = findViewById(R.id.sliding_tab)
        mUserType = findViewById(R.id.user_type)
        mViewPager = findViewById(R.id.view_pager)
        mFragments = ArrayList<androidx.fragment.app.Fragment>()
        mFragments.add(OrderFragment.newInstance(1))
        mFragments.add(OrderFragment.newInstance(2))
        // Index 0 pairs the paid title with OrderFragment.newInstance(1), and index 1 pairs the
        // finished title with newInstance(2).
        val ss = arrayOf(getString(R.string.tab_paid), getString(R.string.tab_finished))

        mTabs.setViewPager(mViewPager, ss, this, mFragments);
        mBack.setOnClickListener {
            finish()
        }
        mUserType.setOnClickListener {
            updateType()
            // Every entry must be an OrderFragment, or the cast throws. refresh runs after
            // updateType, so the label and is_user already hold their new values.
            for (fragment in mFragments) {
                (fragment as OrderFragment).refresh()
            }
        }
    }

    private fun updateType() {
        // Example: from is_user 1, a tap sets the label to the user string and is_user to 2. The
        // next tap sets the shopper string and is_user back to 1.
        if (is_user == 1) {
            mUserType.text = getString(R.string.user)
            is_user = 2
        } else {
            mUserType.text = getString(R.string.shopper)
            is_user = 1
        }
    }
}
