/*
 * Loads and changes the data shown on a user's profile screen, and sends each result back to the
 * screen or to a callback the caller passes in. Each method builds a service from
 * UberApi.instance, passes the request to execute, and handles the response in onNext and, for
 * some methods, onError. Responses are acted on only when isOk is true, and most branches also
 * skip a null data field. Two methods start further loads: addFriend calls checkIsFriend again,
 * and doReward reloads the wallet through getUserAmount.
 */
package com.milavex.presenter.dynamic

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.expansion.otherWise
import com.uber.baselibrary.expansion.whitData
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.bean.plaza.PayMent
import com.milavex.http.UberApi
import com.milavex.http.UserUtils
import com.milavex.http.service.ContactService
import com.milavex.http.service.DynamicService
import com.milavex.http.service.MyServiceService
import com.milavex.http.service.OtherService
import com.milavex.http.service.PlazaService
import com.milavex.module.dynamic.userCenter.UserCenterActivity

class UserPresenter : BasePresenter<UserCenterActivity>() {


    /**
     * 获取人脉详情
     */
    fun getUserDetail(userId: Int, teamId: Int) {
        execute(UberApi.instance.create(DynamicService::class.java).getUserDetail(userId, teamId),
                view) {
            onNext {
                // A not-ok response, or an ok one with null data, reaches the view through no path
                // here, so the screen keeps its previous state.
                if (it.isOk) {
                    it.data?.run {
                        view.getDetailSuccess(this)
                    }
                }
            }
            onError {
                (it as java.lang.Throwable).printStackTrace()
            }
        }
    }

    /**
     * 用户热情统计
     */
    fun getUserDataStatistics(userId: Int) {
        execute(UberApi.instance.create(DynamicService::class.java).userDataStatistics(userId),
                view) {
            onNext {
                (it.isOk).whitData({
                    it.data?.run {
                        view.showUserDataStatistics(this)
                    }
                }, {
                    view.showError(it.msg)
                })
            }
        }
    }


    /**
     * 验证是否有好友关系
     */
    fun checkIsFriend(user_id: Int) {
        execute(UberApi.instance.create(DynamicService::class.java).checkIsFriend(user_id), view) {
            onNext {
                if (it.isOk) {
                    it.data?.run {
                        view.checkIsFriend(this)
                    }
                }
            }
        }
    }

    /**
     * 获取个人钱包
     */
    fun getUserAmount() {
        // This is the only call here that does not pass view to execute.
        execute(UberApi.instance.create(ContactService::class.java).getRemain()) {
            onNext {
                (it.isOk).whitData({
                    it.data?.run {
                        // A null amount is shown as 0, and so are a not-ok response and a request
                        // error. On failure the wallet shows 0 instead of a stale value; only an
                        // ok response with null data leaves it unchanged.
                        view.setAmount(amount ?: 0)
                    }
                }, {
                    view.setAmount(0)
                })
            }
            onError {
                view.setAmount(0)
            }
        }
    }

    /**
     * 关注
     */

    fun doFollow(userId: Int) {
        execute(UberApi.instance.create(MyServiceService::class.java).follow(userId), view) {

            onNext {
                (it.isOk).whitData({
                    // The follow state comes from the exact msg text rather than a flag. An
                    // unfollow-success message sets the label back to "关注+", a follow-success
                    // message sets "已关注", and any other text, even on an ok response, is shown as
                    // an error. If the server changes its wording, every reply falls into the
                    // error branch.
                    when (it.msg) {
                        "取消关注成功!" -> view.refreshFanStatus("关注+")
                        "关注成功!" -> view.refreshFanStatus("已关注")
                        else -> view.showError(it.msg)
                    }
                }, {
                    view.showError(it.msg)
                })
            }
            onError {
                view.showError(it.message)
            }
        }
    }

    /**
     * 获取他人对应的群列表
     */
    fun getRecommendedGroup(userId: Int) {
        execute(UberApi.instance.create(ContactService::class.java).getGroupListForRecommend(userId),
                view) {
            onNext {
                it.isOk.whitData { view.getRecommendedGroup(it.data) }
            }
        }
    }

    /**
     * 获取他人对应的开放的群列表
     */
    fun getOpenGroup(userId: Int) {
        execute(UberApi.instance.create(ContactService::class.java).getOpenGroupList(userId),
                view) {
            onNext {
                it.isOk.whitData { view.getOpenGroup(it.data) }
            }
        }
    }

    /**
     * 人脉列表
     */
    fun getRenMai(userId: Int) {
        execute(UberApi.instance.create(ContactService::class.java).getRenMaiList(userId), view) {
            onNext {
                it.isOk.whitData { view.getRenMai(it.data) }
            }
        }
    }

    /**
     * 组织架构
     */
    fun getOrgTeam(userId: Int) {
        execute(UberApi.instance.create(ContactService::class.java).getOrgTeam(userId), view) {
            onNext {
                it.isOk.whitData { view.getOrgTeam(it.data) }
            }
        }
    }


    /**
     * 加入群或好友
     */
    fun addFriend(userId: Int, teamId: Int? = null) {
        // When UserUtils.user is null the whole request is skipped, and the view gets no feedback.
        UserUtils.user?.run {
            execute(UberApi.instance.create(PlazaService::class.java).addFriend(userId,
                    this.id,
                    if (teamId == null) 6 else 1,
                    teamId),
                    view) {
                onNext {
                    (it.isOk).whitData({
                        // Checking the friendship again after a successful request lets the view
                        // refresh its relation state.
                        checkIsFriend(userId)
                        view.showSuccess("操作成功,等待对方同意!")
                    }, {
                        view.showError(it.msg)
                    })

                }
                onError {
                    (it as java.lang.Throwable).printStackTrace()
                }
            }
        }
    }

    /**
     *产品服务
     */
    fun getUserShops(userId: Int) {
        execute(UberApi.instance.create(DynamicService::class.java).getUserShops(userId), view) {
            onNext {
                it.isOk.whitData {
                    // The shop list sits one level deeper, inside data.data. If either level is
                    // null, nothing is sent to the view.
                    it.data?.data?.let {
                        view.getUserShops(it)
                    }
                }
            }
        }
    }

    /**
     * 获取粉丝数
     */
    fun getUserFuns(userId: Int, block: ((Int) -> Unit)? = null) {
        execute(UberApi.instance.create(DynamicService::class.java).getUserFunsCount(userId), view) {
            onNext {
                if (it.isOk) {
                    // data is read by the "fans_number" key, and a missing key gives 0. block is
                    // optional, so calling getUserFuns(id) with no block makes the request and
                    // discards the count.
                    it.data?.run { block?.invoke(this["fans_number"] ?: 0) }
                }
            }
            onError {
                (it as java.lang.Throwable).printStackTrace()
            }
        }
    }

    /**
     * 充值余额
     */
    fun doPay(money: String, mType: Int, payReslut: (String) -> Unit) {
        execute(UberApi.instance.create(MyServiceService::class.java).charge(money, mType), view) {
            // The progress shown here is hidden by the not-ok branch, by onError and by
            // onComplete; the success branch itself does not hide it.
            onSubscribe {
                view.showProgress()
            }
            onNext {
                (it.isOk).whitData({
                    // The String data is passed to payReslut unchanged. If data is null on an ok
                    // response, the callback is not called.
                    it.data?.let {
                        payReslut(it)
                    }
                }, {
                    view.hideProgress()
                })
            }
            onError {
                view.hideProgress()
            }
            onComplete {
                view.hideProgress()
            }
        }
    }

    /**
     * 打赏
     */
    fun doReward(userId: Int, price: Int) {

        execute(UberApi.instance.create(DynamicService::class.java).doReward(userId, price), view) {

            onNext {
                // A successful reward reloads the wallet, so the amount on screen reflects the
                // deduction.
                it.isOk.whitData { getUserAmount() }.otherWise { view.showError(it.msg) }
            }
            onError {
                view.showError(it.message)
            }
        }
    }

    /**
     * 约见
     */
    fun doMeet(time: Long, userId: Int, address: String, phone: String, info: String) {
        execute(UberApi.instance.create(DynamicService::class.java)
                .doMeet(time, userId, address, phone, info), view) {
            onNext {
                it.isOk.whitData { view.showSuccess("约见成功") }.otherWise { view.showError(it.msg) }
            }
            onError {
                view.showError(it.message)
            }
        }

    }

    /**
     * 用户保护
     */
    fun payProtection(price: Int, type: Int, user_id: Int, teamId: Int, success: (PayMent) -> Unit) {
        execute(UberApi.instance.create(OtherService::class.java)
                .protectionPay(price, type, user_id, teamId), view) {
            onNext {
                if (it.isOk) {
                    // success receives the PayMent object only when data is non-null. A not-ok
                    // response shows msg, and a request error shows the exception message.
                    it.data?.run { success(this) }
                } else {
                    view.showError(it.msg)
                }
            }

            onError {
                (it as java.lang.Throwable).printStackTrace()
                view.showError(it.message)
            }
        }
    }
}
