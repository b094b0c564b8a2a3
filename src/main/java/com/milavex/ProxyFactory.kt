/*
 * Holds one shared instance of each of eight observable types, so every caller that asks for a
 * given type receives the same object and events pass between parts of the app. Each instance is
 * created when ProxyFactory is first accessed. Each is returned by a get function, and all but the
 * group icon observable are also exposed as properties.
 */
package com.milavex

import com.milavex.module.friend.GroupIconObservable
import com.milavex.module.friend.MemberUpdateObservable
import com.milavex.module.friend.QuitObservable
import com.milavex.module.friend.UserAuthObservable
import com.milavex.module.myself.UpdateBankObservable
import com.milavex.module.myself.UserUpdateObservable
import com.milavex.module.myself.WXPayObservable
import com.milavex.module.myself.WXShareObservable

object ProxyFactory {

    /**
     * Declared as var, but nothing here reassigns these fields, so each getter and property keeps
     * returning the instance created at startup.
     */
    private var mQuitObservable: QuitObservable =
        QuitObservable()

    private var mUpdateBankObservable: UpdateBankObservable =
        UpdateBankObservable()

    private var mWXPayObservable: WXPayObservable =
        WXPayObservable()

    private var mWXShareObservable: WXShareObservable =
        WXShareObservable()

    private var mUserUpdateObservable: UserUpdateObservable =
        UserUpdateObservable()

    private var mMemberUpdateObservable: MemberUpdateObservable =
        MemberUpdateObservable()

    private var mUserAuthObservable: UserAuthObservable =
        UserAuthObservable()

    private var mGroupIconObservable: GroupIconObservable =
        GroupIconObservable()

    fun getQuitObservable(): QuitObservable {
        return mQuitObservable
    }

    fun getUpdateBankObservable(): UpdateBankObservable {
        return mUpdateBankObservable
    }

    fun getWXPayObservable(): WXPayObservable {
        return mWXPayObservable
    }

    fun getWXShareObservable(): WXShareObservable {
        return mWXShareObservable
    }

    fun getUserUpdateObservable(): UserUpdateObservable {
        return mUserUpdateObservable
    }

    fun getMemberUpdateObservable(): MemberUpdateObservable {
        return mMemberUpdateObservable
    }

    fun getUserAuthObservable(): UserAuthObservable {
        return mUserAuthObservable
    }

    /**
     * Unlike the others, this observable has no property form below.
     */
    fun getGroupIconObservable(): GroupIconObservable {
        return mGroupIconObservable
    }

    // Property forms of the getters above, e.g. ProxyFactory.quitObservable.
    val quitObservable @JvmName("quitObservable") get() = mQuitObservable
    val updateBankObservable @JvmName("updateBankObservable") get() = mUpdateBankObservable
    val WXPayObservable @JvmName("wxPayObservable") get() = mWXPayObservable
    val WXShareObservable @JvmName("wxShareObservable") get() = mWXShareObservable
    val userUpdateObservable @JvmName("userUpdateObservable") get() = mUserUpdateObservable
    val memberUpdateObservable @JvmName("memberUpdateObservable") get() = mMemberUpdateObservable
    val userAuthObservable @JvmName("userAuthObservable") get() = mUserAuthObservable
}
