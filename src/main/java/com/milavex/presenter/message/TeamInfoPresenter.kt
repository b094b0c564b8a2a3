/*
 * Presenter for the team info screen that links a TeamInfoActivity view to two backends: the NIM
 * SDK's TeamService and MsgService, which answer through RequestCallback objects, and HTTP
 * services built from UberApi, which answer through execute blocks with onNext and onError. Each
 * public method starts one request, and results reach the user either as calls on the view
 * inherited from BasePresenter or as lambdas the caller supplies. No fields are kept between
 * calls. Invite and remove requests re-run the group list fetch when they succeed, so the view
 * redraws from the server's list rather than editing its own.
 */
package com.milavex.presenter.message

import android.util.Log
import com.lxj.androidktx.core.toJson
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.bean.myself.Tops
import com.milavex.bean.myself.User
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.http.service.PlazaService
import com.milavex.module.message.im.TeamInfoActivity
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.io.Serializable

/**
 * Every result handler touches view, so calls are expected while the presenter is attached to its
 * TeamInfoActivity.
 */
class TeamInfoPresenter : BasePresenter<TeamInfoActivity>() {
    fun queryTeamInfo(sessionId: String) {
        NIMClient.getService(TeamService::class.java).queryTeam(sessionId).setCallback(object : RequestCallback<Team> {
            override fun onException(p0: Throwable?) {

            }

            // Only a non-null team refreshes the view; a failure or exception causes no view
            // change.
            override fun onSuccess(p0: Team?) {
                p0?.run {
                    view.refreshTeamView(this)
                }
            }

            override fun onFailed(p0: Int) {
            }
        })
    }

    /**
     * Unlike queryTeamInfo this goes through searchTeam, logs the creator on success and only logs
     * or prints failures.
     */
    fun searchTeamInfo(sessionId: String) {
        NIMClient.getService(TeamService::class.java).searchTeam(sessionId).setCallback(object : RequestCallback<Team> {
            override fun onException(exception: Throwable?) {
                Log.i("群成员资料", exception!!.toJson())
                val str = "群成员资料：${Log.getStackTraceString(exception)}"
                print(str)
            }

            override fun onSuccess(team: Team?) {
                Log.i("群成员资料", team!!.creator)

                view.refreshTeamView(team)
            }

            override fun onFailed(p0: Int) {
                Log.i("群成员资料", p0.toJson())
                val str1 = "群成员资料：${p0.toJson()}"
                print(str1)
            }
        })
    }

    /**
     * Sends every field in map in one updateTeamFields call; only onFailed reports back, passing
     * the SDK code to errorCallback, while success and exceptions give the caller nothing.
     */
    fun updateTeamInfo(
            sessionId: String, map: Map<TeamFieldEnum, Serializable>,
            errorCallback: (Int) -> Unit
    ) {
        NIMClient.getService(TeamService::class.java).updateTeamFields(sessionId, map)
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(p0: Void?) {
                    }

                    override fun onFailed(p0: Int) {
                        errorCallback.invoke(p0)
                    }

                    override fun onException(p0: Throwable?) {

                    }

                })
    }

    fun getTeamMember(teamId: String) {
        NIMClient.getService(TeamService::class.java).queryMemberList(teamId).setCallback(object : RequestCallback<List<TeamMember>> {
            override fun onSuccess(p0: List<TeamMember>?) {
                var accounts = ArrayList<String>()
                // Only members whose isInTeam is true are kept before their accounts are
                // collected.
                p0?.filter {
                    return@filter it.isInTeam
                }?.forEach {
                    accounts.add(it.account)
                }
            }

            override fun onFailed(p0: Int) {

            }

            override fun onException(p0: Throwable?) {

            }
        })
    }

    /**
     * 获取群人员集合
     */
    fun getGroupOrg(teamId: Int) {
        // With isOk true, a non-empty list goes to updateOrg; an empty list shows a data error and
        // then also calls viewAdd; a null list calls only viewAdd. With isOk false nothing
        // happens; a transport error shows the network message.
        UberApi.getInstance().create(PlazaService::class.java).getTeamlistV2(teamId).execute {
            onNext {
                if (it.isOk) {
                    if (it.data != null) {
                        if (it.data!!.isEmpty()) {
                            view.showError("数据出错")
                        } else {
                            view.updateOrg(it.data!!)
                        }
                    }
                    // Catches both the null and the empty case, so an empty list triggers both
                    // showError and viewAdd.
                    if (it.data == null || it.data!!.isEmpty()) {
                        view.viewAdd()
                    }
                }
            }
            onError {
                view.showError("网络出错，请稍后再试")
            }
        }
    }

    /**
     * 邀请成员加入群
     */
    fun inviteTeam(teamId: Int, ids: String) {
        // On success the group list is fetched again through getGroupOrg, so the view shows the
        // server's current members; any refusal or error shows the same add-failed message.
        UberApi.getInstance().create(ContactService::class.java).inviteTeamV2(teamId, ids).execute {
            onNext {
                if (it.isOk) {
                    getGroupOrg(teamId)
                } else {
                    view.showError("添加失败")
                }
            }
            onError {
                view.showError("添加失败")
            }
        }
    }

    /**
     * 删除群组员
     */
    fun removeTeam(teamId: Int, ids: String) {
        // Mirrors inviteTeam: success reloads the list through getGroupOrg, and any other outcome
        // shows the delete-failed message.
        UberApi.getInstance().create(ContactService::class.java).removeTeamV2(teamId, ids).execute {
            onNext {
                if (it.isOk) {
                    getGroupOrg(teamId)
                } else {
                    view.showError("删除失败")
                }
            }
            onError {
                view.showError("删除失败")
            }
        }
    }


    /**
     * 获取群成员
     */
    fun getTeamMembers(teamId: String) {
        // A new list is made per call, so results from earlier calls are never mixed in.
        val mlist = ArrayList<User>()
        UberApi.getInstance().create(ContactService::class.java).getTeamerGroup(teamId).execute {
            onNext {
                it.data?.forEach {
                    // Items without user_id are skipped; return@forEach acts as continue here.
                    val userId = it.user_id ?: return@forEach

                    // Both id and user_id take the same userId; a null name becomes "" and a null
                    // sex becomes 0, while token is "" and type is 0.
                    mlist.add(
                            User(
                                    accid = it.accid,
                                    id = userId,
                                    user_id = userId,
                                    name = it.name ?: "",
                                    sex = it.sex ?: 0,
                                    profession_name = it.profession_name,
                                    industry_name = it.industry_name,
                                    pic = it.pic,
                                    nickname = it.nickname,
                                    real_name = it.real_name,
                                    token = "", type = 0
                            )
                    )
                    Log.d("成员", "[成员]接收到了数据：${mlist.toJson()}")
                    // The view is refreshed inside the loop, so three usable items give three
                    // calls with lists of size 1, 2 and 3, and no usable items give no call.
                    view.refreshMemberList(mlist)
                }
                Log.d("成员", "[成员]接收到了数据：${mlist.toJson()}")
            }
            onError {
                Log.d("成员", "[成员]接收到了数据：${it.message}")
            }
        }
    }

    fun getUsersInfoAsync(accounts: List<String>) {
        val mlist = ArrayList<User>()
        NimUIKit.getUserInfoProvider().getUserInfoAsync(accounts, object : SimpleCallback<List<UserInfo>> {
            // The success flag and code are not read; whatever infos arrive are filtered and the
            // view is always refreshed, even with an empty list.
            override fun onResult(success: Boolean, infos: List<UserInfo>?, code: Int) {
                mlist.clear()
                infos?.forEach {
                    // Each entry is cast to NimUserInfo to reach its extensionMap.
                    val info = it as NimUserInfo

                    AnkoLogger("WJY").info {
                        info.extensionMap.toJson()
                    }
                    // A user is kept only when extensionMap holds a uid that is neither null nor
                    // the string "null"; that uid fills both id and user_id through
                    // toString().toInt(), so a non-numeric uid makes toInt throw.
                    if (!info.extensionMap.isNullOrEmpty() && info.extensionMap["uid"] != null
                            && info.extensionMap["uid"] != "null"
                    ) {

                        mlist.add(User(id = info.extensionMap["uid"].toString().toInt(), user_id = info.extensionMap["uid"].toString().toInt(), accid = info.account, name = info.name,
                                sex = info.genderEnum.value, pic = info.avatar, token = "", type = 0))
                    }
                }
                view.refreshMemberList(mlist)
            }
        })
    }

    /**
     * callback runs only after the SDK confirms the quit; failure and exception show the same
     * quit-failed message.
     */
    fun exitTeam(sessionId: String, callback: () -> Unit) {
        NIMClient.getService(TeamService::class.java).quitTeam(sessionId).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(p0: Void?) {
                callback.invoke()
            }

            override fun onFailed(p0: Int) {
                view.showError("退出失败")
            }

            override fun onException(p0: Throwable?) {
                view.showError("退出失败")
            }

        })
    }

    fun addTeam(sessionId: String, callback: () -> Unit, failCallback: () -> Unit) {
        // The join request passes null as its second argument; success runs callback.
        NIMClient.getService(TeamService::class.java).applyJoinTeam(sessionId, null).setCallback(object : RequestCallback<Team> {
            override fun onException(exception: Throwable) {
                Log.d("applyJoinTeam", "申请失败 onException".plus(exception.message))
            }

            override fun onSuccess(team: Team) {
                Log.d("applyJoinTeam", "申请成功")
                callback.invoke()
            }

            override fun onFailed(code: Int) {
                Log.d("applyJoinTeam", "申请失败".plus(code))
                // Only code 808 reaches failCallback; other codes and exceptions are only logged.
                if (code == 808) {
                    failCallback()
                }
            }
        })
    }

    /**
     * callback fires only on success; failure and exception produce no response.
     */
    fun dissTeam(sessionId: String, callback: () -> Unit) {
        NIMClient.getService(TeamService::class.java).dismissTeam(sessionId).setCallback(object : RequestCallback<Void> {
            override fun onSuccess(p0: Void?) {
                callback.invoke()
            }

            override fun onFailed(p0: Int) {
            }

            override fun onException(p0: Throwable?) {

            }
        })
    }

    /**
     * failCallback runs on onFailed only, not when an exception is reported.
     */
    fun muteTeam(sessionId: String, typeEnum: TeamMessageNotifyTypeEnum, failCallback: () -> Unit) {
        NIMClient.getService(TeamService::class.java).muteTeam(sessionId, typeEnum)
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(p0: Void?) {
                    }

                    override fun onFailed(p0: Int) {
                        failCallback.invoke()
                    }

                    override fun onException(p0: Throwable?) {

                    }
                })
    }

    fun queryTeamListBlock(sessionId: String) {
        NIMClient.getService(TeamService::class.java).queryTeamListBlock()
    }

    /**
     * callback gets data when isOk is true and null both on a refused response and on a transport
     * error, so null alone does not tell the two apart.
     */
    fun getTeamTop(sessionId: String, callback: (Tops?) -> Unit) {
        UberApi.getInstance().create(ContactService::class.java).topTeam(sessionId).execute {
            onNext {
                if (it.isOk) {
                    callback.invoke(it.data)
                } else {
                    callback.invoke(null)
                }
            }
            onError {
                callback.invoke(null)
            }
        }
    }

    /**
     * Callback runs only for an isOk response; no onError handler is set here, so failures reach
     * the caller in no way.
     */
    fun setTeam(sessionId: String, Callback: () -> Unit) {
        UberApi.getInstance().create(ContactService::class.java).setTeam(sessionId).execute {
            onNext {
                if (it.isOk) {
                    Callback.invoke()
                }
            }
        }
    }

    /**
     * Sets the team icon to path; failure code 802 shows the no-permission message, while any
     * other code or an exception shows the generic avatar failure.
     */
    fun updateTeamAvatar(sessionId: String, path: String) {
        NIMClient.getService(TeamService::class.java).updateTeam(sessionId, TeamFieldEnum.ICON, path)
                .setCallback(object : RequestCallback<Void> {
                    override fun onSuccess(p0: Void?) {
                        view.showSuccess("修改群头像成功")
                    }

                    override fun onFailed(p0: Int) {
                        if (p0 == 802) {
                            view.showError("您没有权限")
                        } else
                            view.showError("修改群头像失败")
                    }

                    override fun onException(p0: Throwable?) {
                        view.showError("修改群头像失败")
                    }
                })
    }

    fun inviteTeamMember(sessionId: String, accounts: List<User>) {
        // Members are invited by accid, taken from each User.
        NIMClient.getService(TeamService::class.java).addMembers(sessionId, accounts.map { it.accid }).setCallback(
                object : RequestCallback<List<String>> {
                    override fun onSuccess(p0: List<String>?) {
                        // A null or empty result list counts as full success; a non-empty list is
                        // passed with the view to TeamHelper.onMemberTeamNumOverrun.
                        if (p0.isNullOrEmpty()) {
                            view.showSuccess("邀请成功")
                            val tip = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.Team)
                            // Names are joined with joinToString's default ", " separator, so
                            // users Ann and Bo give a tip reading 欢迎Ann, Bo加入, built from every
                            // requested user.
                            tip.content = "欢迎${accounts.joinToString(transform = {
                                it.name
                            })}加入"
                            val config = CustomMessageConfig()
                            // The tip is set not to add to unread counts, and is then sent with
                            // the resend flag false.
                            config.enableUnreadCount = false
                            tip.config = config
                            NIMClient.getService(MsgService::class.java).sendMessage(tip, false)
                        } else {
                            // 通知邀请结果
                            TeamHelper.onMemberTeamNumOverrun(p0, view)
                        }
                    }

                    override fun onFailed(p0: Int) {
                        // Code 408 shows the network check message; every other failure code shows
                        // the owner-and-admin-only message.
                        if (p0 == 408) {
                            view.showError("请检查网络")
                        } else {
                            view.showError("只有团主和管理员可以邀请")
                        }
                    }

                    override fun onException(p0: Throwable?) {
                    }

                }
        )
    }

    /**
     * callback receives isOk from the response; with no onError handler, a transport failure never
     * calls it.
     */
    fun saveOpenStatus(sessionId: String, callback: (Boolean) -> Unit) {
        UberApi.getInstance().create(ContactService::class.java).setOpen(sessionId).execute {
            onNext {
                val status = it.isOk
                callback.invoke(status)
            }
        }
    }
}
