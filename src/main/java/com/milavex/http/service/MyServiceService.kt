/*
 * Declares the Retrofit endpoints for the user's own area: notices, wallet balance, withdrawals
 * and recharges, identity and bank details, tasks, check-in display, fans, stores and shops. Each
 * method returns an RxJava Observable wrapping a Payload of the typed result, and the interface
 * keeps no state, so calls can be made in any order. Methods marked @FormUrlEncoded send their
 * @Field arguments as a url-encoded form body; the others POST with an empty body.
 */
package com.milavex.http.service

import com.milavex.bean.myself.PinHistory
import com.milavex.http.Payload
import com.milavex.module.myself.entity.BankItem
import com.milavex.module.myself.entity.BoardCountItem
import com.milavex.module.myself.entity.BoardItem
import com.milavex.module.myself.entity.BoardListItem
import com.milavex.module.myself.entity.DakaItem
import com.milavex.module.myself.entity.MoneyAccountItem
import com.milavex.module.myself.entity.PocketListReturn
import com.milavex.module.myself.entity.RecommendCashItem
import com.milavex.module.myself.entity.ServiceDetailItem
import com.milavex.module.myself.entity.ServiceReturn
import com.milavex.module.myself.entity.ShopItem
import com.milavex.module.myself.entity.ShopReturn
import com.milavex.module.myself.entity.StoreReturn
import com.milavex.module.myself.entity.WithDrawDefaultItem
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Paths without a leading slash resolve against the base URL's path, while those starting with "/"
 * (submitBankInfo, pinHistory, sendMsg) resolve from the host root, so the two forms only reach
 * the same place when the base URL has no path segment.
 */
interface MyServiceService {

    @POST("a/notice/count")
    fun getNoticeCount(): Observable<Payload<BoardCountItem>>

    @POST("a/money/cashOutData")
    fun getWithDrawDefaultData(): Observable<Payload<WithDrawDefaultItem>>

    @FormUrlEncoded
    @POST("a/notice/reply")
    fun submitAsk(@Field("info") info: String,
                  @Field("notice_id") notice_id: Int): Observable<Payload<BoardItem>>


    /**
     * The Kotlin defaults of page 1 and 20 rows apply only to Kotlin callers; Retrofit still puts
     * both fields in the form, e.g. getPocketList() posts page=1&page_size=20.
     */
    @FormUrlEncoded
    @POST("a/money/record")
    fun getPocketList(@Field("page") page: Int = 1,
                      @Field("page_size") page_size: Int = 20): Observable<Payload<PocketListReturn>>

    @FormUrlEncoded
    @POST("a/my/feedback")
    fun submitFeedBack(@Field("info") info: String): Observable<Payload<Any>>

    @POST("a/money/amount")
    fun getMoneyAccount(): Observable<Payload<MoneyAccountItem>>
    @POST("a/money/listBank")
    fun getBankList(): Observable<Payload<List<BankItem>>>

    /**
     * The amount goes as a string, so whatever text the caller formats, such as "12.50", reaches
     * the server unchanged; nothing here checks it.
     */
    @FormUrlEncoded
    @POST("a/money/withdrawCash")
    fun withDraw(@Field("price") price: String): Observable<Payload<Any>>

    /**
     * Takes the same five identity and bank fields as submitBankInfo but posts them to
     * a/money/identification; the annotation makes Kotlin callers get a warning.
     */
    @FormUrlEncoded
    @Deprecated(message = "更换接口")
    @POST("a/money/identification")
    fun identInfo(@Field("iden_name") iden_name: String,
                  @Field("iden_id_number") iden_id_number: String,
                  @Field("iden_bank_name") iden_bank_name: String,
                  @Field("iden_bank_number") iden_bank_number: String,
                  @Field("iden_phone") iden_phone: String): Observable<Payload<Any>>

    @FormUrlEncoded
    @POST("/a/identification/action")
    fun submitBankInfo(@Field("iden_name") iden_name: String,
                  @Field("iden_id_number") iden_id_number: String,
                  @Field("iden_bank_name") iden_bank_name: String,
                  @Field("iden_bank_number") iden_bank_number: String,
                  @Field("iden_phone") iden_phone: String): Observable<Payload<Any>>

    /**
     * The payment method is an Int code and the amount a string; unlike the other money calls, the
     * result is a bare String inside the Payload.
     */
    @FormUrlEncoded
    @POST("a/money/recharge")
    fun charge(@Field("price") price: String,
               @Field("payment") payment: Int): Observable<Payload<String>>


    /**
     * Unlike the other paged lists here, page and page_size have no defaults, so every caller
     * passes both.
     */
    @FormUrlEncoded
    @POST("/a/team/assembleList")
    fun pinHistory(@Field("page") page: Int,
                  @Field("page_size") page_size: Int): Observable<Payload<List<PinHistory>>>

    @FormUrlEncoded
    @POST("/a/friend/ShortMessageSharing")
    fun sendMsg(@Field("client") client: String,
                @Field("data") data: String): Observable<Payload<Any>>

    @FormUrlEncoded
    @POST("a/notice/list")
    fun getNoticeList(@Field("page") page: Int = 1,
                      @Field("page_size") page_size: Int = 20): Observable<Payload<List<BoardListItem>>>

    /**
     * user_id has no default and follows two defaulted parameters, so a Kotlin caller that keeps
     * the paging defaults must name it, e.g. getServiceList(user_id = 7).
     */
    @FormUrlEncoded
    @POST("a/task/list")
    fun getServiceList(@Field("page") page: Int = 1,
                       @Field("page_size") page_size: Int = 20,
                       @Field("user_id") user_id: Int): Observable<Payload<ServiceReturn>>

    @FormUrlEncoded
    @POST("a/task/publish")
    fun publishService(@Field("task_id") task_id: Int? = null,
                       @Field("title") title: String,
                       @Field("pic") pic: String,
                       @Field("info") info: String,
                       @Field("task_type_id") task_type_id: Int,
                       @Field("is_interview") is_interview: Int,
                       @Field("price") price: Int? = null,
                       @Field("phone") phone: String? = null,
                       @Field("type") type: Int,
                       @Field("is_step") is_step: Int,
                       @Field("step_info") step_info: String): Observable<Payload<ServiceReturn>>

    @FormUrlEncoded
    @POST("a/task/taskInfo")
    fun getTaskInfo(@Field("task_id") task_id: Int): Observable<Payload<ServiceDetailItem>>

    @FormUrlEncoded
    @POST("a/task/delete")
    fun deleteService(@Field("task_id") task_id: Int): Observable<Payload<Any>>

    // 显示打卡设置
    @POST("a/my/isStrangeShow")
    fun showDaka(): Observable<Payload<DakaItem>>

    // 设置是否显示打卡
    @POST("a/my/setStrangeShow")
    fun setDaka(): Observable<Payload<Any>>

    // 必见价
    @FormUrlEncoded
    @POST("a/set/meetPriceEdit")
    fun setMeetPrice(@Field("price") price: Int): Observable<Payload<Any>>

    // 关注or取关
    @FormUrlEncoded
    @POST("a/fans/edit")
    fun follow(@Field("user_id") user_id: Int): Observable<Payload<Any>>

    // 获取店面设置
    @FormUrlEncoded
    @POST("a/store/add")
    fun getStoreSetting(@Field("task_id") task_id: Int): Observable<Payload<Any>>

    // 店面列表
    @FormUrlEncoded
    @POST("a/store/list")
    fun getStoreList(@Field("page") page: Int = 1,
                     @Field("page_size") page_size: Int = 20): Observable<Payload<StoreReturn>>

    // 推荐金币
    @FormUrlEncoded
    @POST("a/my/recommendMoney")
    fun getRecommendMoney(@Field("phones") phones: String): Observable<Payload<RecommendCashItem>>

    // 店铺列表
    @FormUrlEncoded
    @POST("a/shops/list")
    fun getShopList(@Field("page") page: Int = 1,
                    @Field("page_size") page_size: Int = 20,
                    @Field("user_id") user_id: Int? = null): Observable<Payload<ShopReturn>>

    // 添加，修改店铺
    @FormUrlEncoded
    @POST("a/shops/add")
    fun addOrModifyShop(@Field("name") name: String,
                        @Field("url") url: String,
                        @Field("logo") qr_code: String,
                        @Field("shops_id") shops_id: Int? = null,
                        @Field("type") type: Int,
                        @Field("shop_id") shop_id: String? = null,
                        @Field("wechat_app_id") wechat_app_id: String? = null): Observable<Payload<ShopItem>>

    // 删除店铺
    @FormUrlEncoded
    @POST("a/shops/delete")
    fun deleteShop(@Field("shops_id") shops_id: Int): Observable<Payload<Any>>
}
