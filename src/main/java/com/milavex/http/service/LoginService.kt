/*
 * Declares Retrofit POST endpoints for code and password login, account detail and update,
 * industry and profession lists, version lookup and password reset. Each returns an RxJava
 * Observable of Payload that sends its request on subscription.
 */
package com.milavex.http.service

import com.milavex.bean.UpdateItem
import com.milavex.bean.myself.IndustryItem
import com.milavex.bean.myself.User
import com.milavex.http.Payload

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LoginService {

    @FormUrlEncoded
    @POST("a/api/sendCode")
    fun sendCode(@Field("phoneNumber") phoneNumber: String):Observable<Payload<Any>>


    @FormUrlEncoded
    @POST("a/api/login")
    fun login(@Field("phone") phone: String, @Field("captcha") captcha: String): Observable<Payload<User>>

    @POST("a/personal/detail")
    fun useDetail(): Observable<Payload<User>>

    @FormUrlEncoded
    @POST("a/user/update")
    fun updateUser(@Field("profession_id") profession_id: Int,
                   @Field("industry_id") industry_id: Int,
                   @Field("sex") sex: Int,
                   @Field("nickname") nickname: String,
                   @Field("name") name: String,
                   @Field("professions") professions: String): Observable<Payload<User>>

    @POST("a/industry/list")
    fun getIndustryList(): Observable<Payload<List<IndustryItem>>>

    @FormUrlEncoded
    @POST("a/profession/list")
    fun getProfessionList(@Field("industry_id") industry_id: Int): Observable<Payload<List<IndustryItem>>>

    @FormUrlEncoded
    @POST("a/api/version")
    fun getNewVersion(@Field("client") client: String, @Field("version") version: String): Observable<Payload<UpdateItem>>

    @FormUrlEncoded
    @POST("a/api/pwdLogin")
    fun passlogin(@Field("phone") phone: String, @Field("pwd") pwd: String): Observable<Payload<User>>

    @FormUrlEncoded
    @POST("a/api/updatePwdSendCode")
    fun sendUpdateCode(@Field("phoneNumber") phoneNumber: String):Observable<Payload<Any>>

    /**
     * The Kotlin parameter code is sent under the form name captcha, the same name login uses.
     */
    @FormUrlEncoded
    @POST("a/api/updatePwd")
    fun rePass(@Field("phone") phone: String, @Field("captcha") code: String, @Field("pwd") pwd: String): Observable<Payload<Any>>
}
