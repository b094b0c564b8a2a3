/*
 * Shows the groups belonging to the user given by searchUserId. It embeds a GroupListFragmentV2
 * created with mode 1 and that user id. Tapping the search bar opens SearchActivity with type 7,
 * contact_item rows bound by UserGroupHolder, and the same user id.
 */
package com.milavex.module.dynamic

import android.os.Bundle
import android.widget.LinearLayout

import com.bennyhuo.tieguanyin.annotations.Builder
import com.bennyhuo.tieguanyin.annotations.Required
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.util.SetStatusBarColor
import com.milavex.R
import com.milavex.module.friend.fragment.GroupListFragmentV2
import com.milavex.module.plaza.SearchActivity

@Builder
class UserGroupsActivity : BaseActivity() {

    /**
     * Marked required for the generated builder, whose start functions take it as an argument and
     * put it in the intent under the key searchUserId.
     */
    @Required
    var searchUserId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_groups)
        SetStatusBarColor(color = R.color.white)
        initToolbar(true, "他的能人团")
        // Adds the fragment to the container view without replacing anything already there.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.container, GroupListFragmentV2.newInstance(1, searchUserId)).commit()
        findViewById<LinearLayout>(R.id.searchLayout).setOnClickListener {
            SearchActivity.startSearch(
                this,
                7,
                UserGroupHolder::class.java,
                R.layout.contact_item,
                searchUserId
            )
        }
    }
}
