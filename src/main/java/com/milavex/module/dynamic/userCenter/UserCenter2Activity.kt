/*
 * Hosts a user's profile page. It takes the user id from the launching intent and declares lazily
 * built fragments for services, dynamics, Q&A, images and certificates, each bound to that id.
 * Tapping the reward card opens a bottom dialog. Fragment creation is deferred until first access;
 * onCreate itself only sets the layout and the click listener.
 */
package com.milavex.module.dynamic.userCenter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.cardview.widget.CardView
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.expansion.extraDelegate
import com.uber.baselibrary.widget.RecyclerAdapter
import com.milavex.R
import com.milavex.bean.dynamic.UserShop
import com.milavex.bean.myself.User
import com.milavex.module.friend.entity.GroupListItem
import com.milavex.widget.RewardBottomShootDialog

class UserCenter2Activity : BaseActivity() {

    private var shopAdapter: RecyclerAdapter<UserShop>? = null
    private var recommendAdapter: RecyclerAdapter<GroupListItem>? = null
    private var user: User? = null
    private var uAccid: String? = null
    /**
     * Read from the "user_id_param" extra, with -1 when it is absent. The key must match the one
     * startActivity writes.
     */
    // Named apart from the platform Context.getUserId() (hidden API) that the getter would clash with.
    @get:JvmName("getUserIdParam")
    var userId: Int by extraDelegate("user_id_param", -1)

    private val serviceFragment by lazy { UserServiceFragment.newInstance(userId, "") }
    private val dynamicFragment by lazy { UserDynamicFragment.newInstance(userId, "") }
    private val qaFragment by lazy { UserQAFragment.newInstance(userId, "") }
    /**
     * Type 1 loads the user's images.
     */
    private val imageFragment by lazy { UserAttachmentFragment.newInstance(userId, 1) }
    /**
     * Type 2 loads the user's certificates.
     */
    private val certificate by lazy { UserAttachmentFragment.newInstance(userId, 2) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_center2)
        findViewById<CardView>(R.id.reward).setOnClickListener {
            // The dialog is added under the tag "reward" in the support fragment manager.
            RewardBottomShootDialog().show(supportFragmentManager, "reward")
        }
    }

    companion object {
        /**
         * Launches this activity with the given user id placed under the key the userId delegate
         * reads.
         */
        fun startActivity(context: Context, userId: Int) {
            context.startActivity(Intent(context, UserCenter2Activity::class.java).apply { putExtra("user_id_param", userId)
            })
        }
    }
}
