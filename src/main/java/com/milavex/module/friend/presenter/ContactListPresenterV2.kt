/*
 * Presenter methods for the contact list screen each build a ContactService call through UberApi
 * and run it with execute. Results go either to the attached ContactListActivityV2 view or to
 * callbacks the caller supplies. No state is kept between calls, so they can be made in any order.
 */
package com.milavex.module.friend.presenter

import com.uber.baselibrary.expansion.execute
import com.uber.baselibrary.mvp.BasePresenter
import com.milavex.http.UberApi
import com.milavex.http.service.ContactService
import com.milavex.module.friend.ContactListActivityV2
import com.milavex.module.friend.entity.AssessItem

class ContactListPresenterV2 : BasePresenter<ContactListActivityV2>() {

    /**
     * A team_type of 2 sends null instead of team_id: (5, 2) requests with null, while (5, 1)
     * requests with 5. An ok response with null or empty data goes to loadEmpty, not loadSuccess.
     * isRefresh is passed through unchanged for the view to use.
     */
    fun getCotactList(team_id: Int,team_type:Int,isRefresh:Boolean){
        UberApi.getInstance().create(ContactService::class.java)
                .getGroupMemberList(if (team_type!=2) team_id else null ,team_type)
                .execute {
                    onNext {
                        if (it.isOk){
                            if (it.data.isNullOrEmpty()){
                                view.loadEmpty()
                            }else{
                                it.data?.let { data -> view.loadSuccess(data,isRefresh) }
                            }
                        }else{
                            view.loadFail()
                        }
                    }
                    onError {
                        view.loadFail()
                    }
                }
    }

    /**
     * Exactly one of onSuccess or onFail runs per completed request, and onFail covers both a
     * non-ok response and a transport error.
     */
    fun editProtect(team_id: Int,user_id:Int,add_money:Int,host_money:Int,onSuccess:()->Unit,onFail:()->Unit){
        UberApi.getInstance().create(ContactService::class.java)
                .editProtect(team_id,user_id,add_money,host_money)
                .execute {
                    onNext {
                        if (it.isOk){
                            onSuccess.invoke()
                        }else{
                            onFail.invoke()
                        }
                    }
                    onError {
                        onFail.invoke()
                    }
                }
    }

    /**
     * onSuccess fires only for an ok response with a non-empty list. A failed, empty or erroring
     * request invokes no callback at all.
     */
    fun getAssess(onSuccess:(List<AssessItem>)->Unit){
        UberApi.getInstance().create(ContactService::class.java)
                .getAssessList()
                .execute {
                    onNext {
                        if (it.isOk&&!it.data.isNullOrEmpty()){
                            it.data?.let { data -> onSuccess.invoke(data) }
                        }
                    }
                    onError {  }
                }
    }

    /**
     * The arguments are forwarded to submitComment with a fixed 1 between user_id and team_id. The
     * outcome maps to onSuccess or onFail as in editProtect.
     */
    fun submitCommit(user_id: Int,team_id: Int, info:String, tag_id:String,onSuccess:()->Unit,onFail:()->Unit){
        UberApi.getInstance().create(ContactService::class.java)
                .submitComment(user_id,1,team_id,info,tag_id)
                .execute {
                    onNext {
                        if (it.isOk){
                            onSuccess.invoke()
                        }else{
                            onFail.invoke()
                        }
                    }
                    onError {
                        onFail.invoke()
                    }
                }
    }


}
