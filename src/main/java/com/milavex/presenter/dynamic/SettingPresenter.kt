/*
 * Reads and changes a user's feed and friend settings for the settings screen. getDynamicSetting
 * zips two requests into one SettingBean for the view. The other methods send a single request and
 * do nothing with the reply.
 */
package com.milavex.presenter.dynamic

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.bean.dynamic.SettingBean
import com.milavex.http.Payload
import com.milavex.http.UberApi
import com.milavex.http.service.DynamicService
import com.milavex.http.service.OtherService
import com.milavex.module.dynamic.userCenter.SettingActivity

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class SettingPresenter : BasePresenter<SettingActivity>() {

    fun toggleSwitch(type: Int, userId: Int) {
        UberApi.instance.create(DynamicService::class.java)
                .dynamicSetting(type, userId)
                .execute(view) {
                    onNext { }
                }
    }

    fun getDynamicSetting(userId: Int) {
        val setting = UberApi.instance.create(DynamicService::class.java).getSetting(userId)
        val topFriend = UberApi.instance.create(OtherService::class.java).isTopFriend(userId)
        // zip pairs the first reply from each request, and missing fields fall back to 2, so a
        // null setting payload and no is_top key give SettingBean(2, 2, 2).
        Observable.zip<Payload<SettingBean>, Payload<Map<String, Int>>, SettingBean>(setting, topFriend,
                BiFunction { t1, t2 ->
                    return@BiFunction SettingBean(t1.data?.screen1 ?: 2, t1.data?.screen2 ?: 2, t2.data?.get("is_top") ?: 2)
                }).execute(view) {
            onNext {
                view.settingData(it)
            }
            // If either request fails, the error is only printed and settingData is not called.
            onError { (it as java.lang.Throwable).printStackTrace() }
        }
    }

    /**
     * No handlers are given, so the reply is not passed to the view.
     */
    fun editRecommend(teamId: Int, userId: Int) {
        UberApi.instance.create(OtherService::class.java)
                .editRecommend(teamId, userId)
                .execute(view) {
                }
    }

    fun setFriendTop(userId: Int) {
        UberApi.instance.create(OtherService::class.java)
                .setFriendTop(userId)
                .execute(view) {
                    onNext {

                    }
                }
    }

}
