/*
 * Wraps NIM team-service calls for TeamGroupActivity: granting and revoking manager rights,
 * listing members, and transferring the team to another account. Each method attaches an SDK
 * callback that runs the caller's no-argument lambda only on success, so the caller hears nothing
 * when a call fails.
 */
package com.milavex.presenter.message

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.module.message.im.TeamGroupActivity

class TeamGroupPresenter : BasePresenter<TeamGroupActivity>() {

    /**
     * 添加管理员
     */
    fun addManagers(sessionId: String, accounts: List<String>, Callback: () -> Unit) {
        // Grants manager rights to the given accounts.
        NIMClient.getService(TeamService::class.java)
            .addManagers(sessionId, accounts)
            .setCallback(object : RequestCallback<List<TeamMember>> {
                override fun onSuccess(param: List<TeamMember>?) {
                    Callback()
                }

                // The empty body means a failure code leaves the caller unchanged, with no error
                // shown or logged.
                override fun onFailed(code: Int) {

                }

                // Exceptions are swallowed in the same way, with no log or retry.
                override fun onException(exception: Throwable?) {

                }

            })
    }


    /**
     * 解除管理员
     */
    fun removeManagers(sessionId: String, accounts: List<String>, Callback: () -> Unit) {
        // Mirrors addManagers with identical callback handling, so both succeed and fail in the
        // same way.
        NIMClient.getService(TeamService::class.java)
            .removeManagers(sessionId, accounts)
            .setCallback(object : RequestCallback<List<TeamMember>> {
                override fun onSuccess(param: List<TeamMember>?) {
                    Callback()
                }

                override fun onFailed(code: Int) {

                }

                override fun onException(exception: Throwable?) {

                }

            })
    }

    /**
     * 获取群成员
     */
    fun queryMemberList(sessionId: String, Callback: () -> Unit) {
        NIMClient.getService(TeamService::class.java)
            .queryMemberList(sessionId)
            .setCallback(object : RequestCallback<List<TeamMember>> {
                // The fetched members in param are dropped, so this call only signals that the
                // query finished.
                override fun onSuccess(param: List<TeamMember>?) {
                    Callback()
                }

                override fun onFailed(code: Int) {

                }

                override fun onException(exception: Throwable?) {

                }

            })
    }

    /**
     * 转移管理员
     * @param sessionId 群id
     * @param account 被转让管理员account
     * @param quit 转让后是否离开
     */
    fun transferManagers(
        sessionId: String,
        account: String,
        quit: Boolean,
        Callback: () -> Unit
    ) {
        // Unlike the other methods, this calls transferTeam rather than a manager call. Success
        // still only runs the lambda.
        NIMClient.getService(TeamService::class.java)
            .transferTeam(sessionId, account, quit)
            .setCallback(object : RequestCallback<List<TeamMember>> {
                override fun onSuccess(param: List<TeamMember>?) {
                    Callback()
                }

                override fun onFailed(code: Int) {

                }

                override fun onException(exception: Throwable?) {

                }

            })
    }

}
