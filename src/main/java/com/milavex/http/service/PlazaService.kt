/*
 * Declares the plaza HTTP endpoints as a Retrofit interface, each method binding a relative path
 * to form or query parameters and a typed response. Nothing runs until a Retrofit instance builds
 * the interface and a caller subscribes to the returned Observable. Every response is wrapped in
 * Payload: list endpoints use either a plain List or the paged DataList, and action endpoints use
 * Payload<Any> where the body is not read. Paged calls default to page 1 with 20 items per page,
 * so callers pass only the page number to load more.
 */
package com.milavex.http.service

import com.milavex.bean.plaza.ChildTask
import com.milavex.bean.plaza.DeployInfoData
import com.milavex.bean.plaza.HomeBean
import com.milavex.bean.plaza.PayMent
import com.milavex.bean.plaza.SeniorityBean
import com.milavex.bean.plaza.SeniorityData
import com.milavex.bean.plaza.TaskComment
import com.milavex.bean.plaza.TaskDetail
import com.milavex.bean.plaza.TaskList
import com.milavex.bean.plaza.TaskSort
import com.milavex.bean.plaza.UberListItem
import com.milavex.http.DataList
import com.milavex.http.Payload

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface PlazaService {
    /**
     * 人脉
     */
    @FormUrlEncoded
    @POST("a/friend/add")
    fun addFriend(
        @Field("user_id") user_id: Int,
        @Field("owner_id") owner_id: Int,
        @Field("form_type") form_type: Int,
        @Field("team_id") team_id:Int?=null//邀请加入的车队
    ): Observable<Payload<Any>>

    /**
     * 广场首页数据
     */
    @GET("a/square/getHome")
    fun getHomeData(
    ): Observable<Payload<HomeBean>>

    /**
     * 车队
     */
    @FormUrlEncoded
    @POST("a/able_person/getTeamlist")
    fun getTeamlist(
        @Field("is_home") is_home: Int?=null,
        @Field("page") page: Int = 1,
        @Field("page_size") page_size: Int = 20
    ): Observable<Payload<List<SeniorityData>>>
    /**
     * 车队
     */
    @FormUrlEncoded
    @POST("a/team/gl_team")
    fun getTeamlistV2(
        @Field("team_id")team_id:Int?=null
    ): Observable<Payload<List<SeniorityData>>>

    /**
     * 资质 获取
     */
    @POST("a/able_person/deploy")
    fun getDeployData(
    ): Observable<Payload<Map<String, List<DeployInfoData>>>>

    /**
     * 筛选资质与等级
     */
    @FormUrlEncoded
    @POST("a/able_person/list")
    fun getMilaVexList(
        @Field("page") page: Int = 1,
        @Field("page_size") page_size: Int = 20,
        @Field("search") search: String? = null,//昵称或手机号
        @Field("task_type_id") task_type_id: Int? = null,//p任务类型
        @Field("is_iden_pass") is_iden_pass: Int? = null//是否业务能人
    ): Observable<Payload<DataList<SeniorityData>>>
    /**
     * 收入排行
     */
    @FormUrlEncoded
    @POST("a/money/countRankingProfit")
    fun incomeRankList(
        @Field("page") page: Int = 1,
        @Field("page_size") page_size: Int = 20
    ): Observable<Payload<DataList<SeniorityData>>>

    /**
     * 求职详情
     */
    @FormUrlEncoded
    @POST("a/task/detail")
    fun getTaskDetail(
        @Field("task_id") task_id: Int
    ): Observable<Payload<TaskDetail>>

    /**
     * 首页收藏
     */
    @FormUrlEncoded
    @POST("a/store/add")
    fun taskCollect(
        @Field("task_id") task_id: Int
    ): Observable<Payload<Any>>

    /**
     * task_id	任务id（未收藏）
     * number	下单数量
     * type	支付方式1；微信；2支付宝
     *
     *address	服务地址
     *user_name	联系人名称
     *user_phone	联系人电话
     */
    @FormUrlEncoded
    @POST("a/order/put")
    fun placeAnOrder(
        @Field("task_id") task_id: Int,
        @Field("number") number: Int,
        @Field("type") type: Int,
        @Field("address") address: String,
        @Field("user_name") user_name: String,
        @Field("user_phone") user_phone: String
    ): Observable<Payload<PayMent>>

    /**
     * 求职列表
     */
    @FormUrlEncoded
    @POST("a/task/list")
    fun getTaskList(
        @Field("page") page: Int = 1,
        @Field("page_size") page_size: Int = 20
    ): Observable<Payload<TaskList>>

    /**
     * 求职列表评论列表
     */
    @FormUrlEncoded
    @POST("a/comment/taskList")
    fun getTaskCommentList(
        @Field("task_id") task_id: Int,
        @Field("page") page: Int = 1,
        @Field("page_size") page_size: Int = 20
    ): Observable<Payload<DataList<TaskComment>>>

    /**
     * 机构排序
     */
    @POST("a/team/orgList")
    fun getOrgList(): Observable<Payload<List<SeniorityData>>>
    /**
     * 资质排序
     */
    @FormUrlEncoded
    @POST("a/order/countRanking")
    fun getCountRanking(
        @Field("page") page: Int = 1,
        @Field("page_size") page_size: Int = 20
    ): Observable<Payload<SeniorityBean>>

    /**
     * 搜索
     */
    @FormUrlEncoded
    fun search(
       @Field("search") search: String
    ): Observable<Payload<Any>>
    /**
     * 服务类型 获取所有排序
     */
    @POST("a/task_type/listAll")
    fun getAllTaskSort(): Observable<Payload<List<TaskSort>>>

    /**
     * 服务类型 获取子排序
     */
    @GET("a/task_type/list")
    fun getAllTaskType(): Observable<Payload<List<ChildTask>>>

    /**
     * Kept only for older callers; new code should use getMilaVexList. It pages the same way,
     * but its items are UberListItem rather than SeniorityData, so switching a caller also changes
     * the item type its adapter binds.
     */
    @Deprecated("被getMilaVexList替换")
    @FormUrlEncoded
    @POST("a/square/getAblePerson")
    fun getAblePerson(
        @Field("page") page: Int = 1,
        @Field("page_size") page_size: Int = 20
    ): Observable<Payload<DataList<UberListItem>>>
}
