/*
 * Loads team member data for TeamMembersActivity in two ways. getMemberAccount queries the NIM
 * member list and passes the accounts still in the team to getMembers, which resolves them through
 * the UI kit's user info provider for refreshList. getTeamMembers asks the app's ContactService
 * for the team and turns each entry into a User for refreshUserList. Each failure path shows the
 * same error message.
 */
package com.milavex.module.message.im

import android.util.Log
import com.lxj.androidktx.core.toJson
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.bean.myself.User
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService

class TeamMemberPresenter : BasePresenter<TeamMembersActivity>() {

    fun getMemberAccount(teamId: String) {
        NIMClient.getService(TeamService::class.java).queryMemberList(teamId).setCallback(object : RequestCallback<List<TeamMember>> {
            // Failures and exceptions are reported to the view as an error.
            override fun onException(exception: Throwable?) {
                view.showError(msg = "数据获取错误")
            }

            override fun onFailed(code: Int) {
                view.showError(msg = "数据获取错误")
            }

            // A null list ends the flow with no refresh and no error shown.
            override fun onSuccess(param: List<TeamMember>?) {
                // Only members still in the team are looked up
                if (param != null) getMembers(param.filter { it.isInTeam }.map { it.account })
            }
        })
    }

    fun getMembers(accounts: List<String>) {
        NimUIKit.getUserInfoProvider().getUserInfoAsync(accounts, object : SimpleCallback<List<UserInfo>> {
            override fun onResult(success: Boolean, result: List<UserInfo>?, code: Int) {
                if (success) {
                    // Each result is cast to NimUserInfo, and a successful call with a null list
                    // throws here.
                    view.refreshList(result!!.map { it as NimUserInfo })
                } else {
                    view.showError(msg = "数据获取错误")
                }
            }
        })
    }

    fun getTeamMembers(teamId: String) {
        // A fresh list is built on each call, so results from earlier calls never mix in.
        val mStuGroup: MutableList<User> = java.util.ArrayList<User>()

        UberApi.getInstance().create(ContactService::class.java).getTeamerGroup(teamId).execute {
            onNext {
                // data, user_id, name and sex are asserted non-null, so a null in any of them
                // throws inside onNext. Each User gets an empty token and type 1.
                for (group in it.data!!) {
                    mStuGroup.add(
                            User(accid = group.accid, id = group.user_id!!, user_id = group.user_id, industry_name = group.industry_name,
                                    name = group.name!!, nickname = group.nickname, real_name = group.real_name,
                                    pic = group.pic, profession_name = group.profession_name,
                                    sex = group.sex!!, token = "", type = 1,
                                    teamnickname = group.teamnickname))
                    // Logs the partial list on each pass, then logs the full list once more after
                    // the loop.
                    Log.d("成员", "[成员]接收到了数据：${mStuGroup.toJson()}")
                }
                view.refreshUserList(mStuGroup)
                Log.d("成员", "[成员]接收到了数据：${mStuGroup.toJson()}")
            }
            onError {
                Log.d("成员", "[成员]接收到了数据：${it.message}")
                view.showError(msg = "数据获取错误")
            }
        }
    }
}
