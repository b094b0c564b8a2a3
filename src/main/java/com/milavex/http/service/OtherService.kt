/*
 * Declares assorted Retrofit endpoints: storage tokens, location upload, reports, friend requests
 * and pinning, recommendations, relationships and a payment call. All but one return an RxJava
 * Observable of a Payload; getOSSTokenByDeferred is a suspend function on the same a/api/stsToken
 * path that returns the Payload directly, for use from coroutines. Form calls post their @Field
 * arguments as url-encoded fields.
 */
package com.milavex.http.service

import com.milavex.bean.OSSToken
import com.milavex.bean.RelationShipBean
import com.milavex.bean.message.FriendRequest
import com.milavex.bean.plaza.PayMent
import com.milavex.http.DataList
import com.milavex.http.Payload
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface OtherService {

    @POST("a/api/stsToken")
    fun getOSSToken(): Observable<Payload<OSSToken>>

    @POST("a/api/stsToken")
    suspend fun getOSSTokenByDeferred(): Payload<OSSToken>

    /**
     * Coordinates are passed as strings, so their precision is whatever the caller's formatting
     * produces.
     */
    @FormUrlEncoded
    @POST("a/map/upLongitudeAndLatitude")
    fun updataUserLocation(@Field("user_id") user_id: Int,
                           @Field("longitude") longitude: String,
                           @Field("latitude") latitude: String): Observable<Payload<Any>>

    @FormUrlEncoded
    @POST("a/forum/addReport")
    fun report(@Field("anymore") anymore: String,
               @Field("user_id") user_id: Int): Observable<Payload<PayMent>>

    @FormUrlEncoded
    @POST("a/friend/askForList")
    fun friendRequestsList(@Field("page") page: Int = 1,
                           @Field("page_size") page_size: Int = 20,
                           @Field("is_agree") is_agree: Int): Observable<Payload<DataList<FriendRequest>>>

    /**
     * The Kotlin parameter team is sent under the field name is_team.
     */
    @FormUrlEncoded
    @POST("a/friend/allowAskFor")
    fun allowAskFor(@Field("id") id: Int,
                    @Field("is_team") team: Int): Observable<Payload<Any>>

    @FormUrlEncoded
    @POST("a/friend/isTop")
    fun isTopFriend(@Field("user_id") user_id: Int): Observable<Payload<Map<String, Int>>>

    @FormUrlEncoded
    @POST("a/friend/setTop")
    fun setFriendTop(@Field("user_id") user_id: Int): Observable<Payload<Any>>

    @FormUrlEncoded
    @POST("a/friend/ignoreAskFor")
    fun ignoreAskFor(@Field("id") id: Int): Observable<Payload<Any>>

    @FormUrlEncoded
    @POST("a/friend/editRecommend")
    fun editRecommend(@Field("team_id") team_id: Int,
                      @Field("user_id") user_id: Int): Observable<Payload<Any>>

    @FormUrlEncoded
    @POST("a/able_person/relation")
    fun getRelationship(@Field("user_id") user_id: Int): Observable<Payload<RelationShipBean>>

    /**
     * user_id and team_id are nullable with no default, so callers pass both; Retrofit omits a
     * null one from the form, so passing null for one sends only the other.
     */
    @FormUrlEncoded
    @POST("a/user/put")
    fun protectionPay(@Field("price") price: Int,
                      @Field("type") type: Int,
                      @Field("user_id") user_id: Int?,
                      @Field("team_id") team_id: Int?): Observable<Payload<PayMent>>

}
