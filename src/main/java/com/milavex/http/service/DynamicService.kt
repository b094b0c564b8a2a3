/*
 * Declares Retrofit endpoints under the forum, answer, comment, reply, praise, relay, user, pic,
 * set, fans, friend, money and shops paths. Each method is a form-encoded POST: its arguments
 * become form fields under the names given in @Field. Its result is an RxJava Observable of
 * Payload, which wraps the parsed body, often a DataList page. Calling a method only builds the
 * Observable; the request goes out when it is subscribed, and each subscription sends its own
 * request. Most paged endpoints take page and page_size, which default to 1 and 20.
 */
package com.milavex.http.service

import androidx.annotation.IntRange

import com.milavex.bean.dynamic.AnswerCommentData
import com.milavex.bean.dynamic.CommentData
import com.milavex.bean.dynamic.DynamicDataCount
import com.milavex.bean.dynamic.DynamicList
import com.milavex.bean.dynamic.PraiseInfoData
import com.milavex.bean.dynamic.QuestionData
import com.milavex.bean.dynamic.SettingBean
import com.milavex.bean.dynamic.ShareData
import com.milavex.bean.dynamic.Statistics
import com.milavex.bean.myself.Praise
import com.milavex.bean.myself.User
import com.milavex.bean.myself.UserImages
import com.milavex.http.DataList
import com.milavex.http.Payload
import com.milavex.module.myself.entity.ShopItem

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface DynamicService {

    /**
     * 动态/问答列表
     */
    @FormUrlEncoded
    @POST("a/forum/getList")
    fun getDynamicList(@Field("page") page: Int = 1,
                   @Field("page_size") page_size: Int = 20,
                   @Field("is_find") is_find: Int = 2,
                   @Field("search") search: String? = null,
                   @Field("user_id") user_id: Int? = null,
                    @Field("imgtype") imagetype:Int? = 0): Observable<Payload<DataList<DynamicList>>>


    /**
     * 设置屏蔽对象
     */
    @FormUrlEncoded
    @POST("a/set/screenForum")
    fun dynamicSetting(@Field("type") type: Int,
                   @Field("user_id") user_id: Int): Observable<Payload<Any>>

    /**
     * 问答列表
     */
    @FormUrlEncoded
    @POST("a/answer/list")
    fun getAnswerList(@Field("page") page: Int = 1,
                      @Field("page_size") page_size: Int = 20,
                      @Field("search") search: String? = null,
                      @Field("user_id") user_id: Int? = null): Observable<Payload<DataList<QuestionData>>>

    /**
     * 发表问答
     */
    @FormUrlEncoded
    @POST("a/answer/add")
    fun publishAnswer(@Field("title") title: String,
                      @Field("info") info: String,
                      @Field("pic") pic: String? = "\"\""): Observable<Payload<Any>>
/////////////////////////////////  个人信息  //////////////////////////
    /**
     * 个人信息详情
     */
    @FormUrlEncoded
    @POST("a/user/index")
    fun getUserDetail(@Field("user_id") user_id: Int,@Field("team_id") team_id:Int?): Observable<Payload<User>>

    /**
     * 获取某人分类能力认证图片
     */
    @FormUrlEncoded
    @POST("a/pic/listUserCertificate")
    fun getUserCertificateList(@Field("page") page: Int = 1,
                        @Field("page_size") page_size: Int = 20,
                        @Field("user_id") user_id: Int): Observable<Payload<DataList<UserImages>>>

    /**
     * 删除公司能力证书
     */
    @FormUrlEncoded
    @POST("a/pic/deleteUserCertificate")
    fun deleteUserCertificate(@Field("img_id") id:String): Observable<Payload<String>>

    /**
     * 获取某人公司形象图片
     */
    @FormUrlEncoded
    @POST("a/pic/listUserImage")
    fun getUserImageList(@Field("page") page: Int = 1,
                               @Field("page_size") page_size: Int = 20,
                               @Field("user_id") user_id: Int): Observable<Payload<DataList<UserImages>>>

    /**
     * 删除公司图片
     */
    @FormUrlEncoded
    @POST("a/pic/deleteUserImage")
    fun deleteUserImage(@Field("img_id") id:String): Observable<Payload<String>>

    /**
     * 获取某人动态
     */
    @FormUrlEncoded
    @POST("a/forum/getList")
    fun getUserForumList(@Field("page") page: Int = 1,
                               @Field("page_size") page_size: Int = 20,
                               @Field("is_find") is_find: Int = 1,
                               @Field("user_id") user_id: Int): Observable<Payload<DataList<DynamicList>>>

    /**
     * 获取某人提问
     */
    @FormUrlEncoded
    @POST("a/answer/list")
    fun getUserAnswerList(@Field("page") page: Int = 1,
                          @Field("page_size") page_size: Int = 20,
                          @Field("user_id") user_id: Int): Observable<Payload<DataList<QuestionData>>>

    /**
     * 获取某人的商铺
     */
    @FormUrlEncoded
    @POST("a/shops/listUser")
    fun getUserShops(@Field("user_id") user_id: Int,@Field("page") page: Int = 1,
                     @Field("page_size") page_size: Int = 20):Observable<Payload<DataList<ShopItem>>>

    /**
     * 获取个人隐私设置
     */
    @FormUrlEncoded
    @POST("a/set/getScreen")
    fun getSetting(@Field("user_id") user_id: Int):Observable<Payload<SettingBean>>

    /**
     * 个人信息统计
     */
    @FormUrlEncoded
    @POST("a/user/counts")
    fun userDataStatistics(@Field("user_id") user_id:Int):Observable<Payload<Statistics>>

    /**
     * 判断是否是好友
     */
    @FormUrlEncoded
    @POST("a/friend/isFriend")
    fun checkIsFriend(@Field("user_id") user_id:Int):Observable<Payload<Map<String,Int>>>

    /**
     * 请求约见TA
     */
    @FormUrlEncoded
    @POST("a/set/meet")
    fun doMeet(@Field("time") time:Long,
                                     @Field("user_id") user_id:Int,
                                    @Field("address") address:String,
                                    @Field("phone") phone:String,
                                    @Field("info") info:String):Observable<Payload<Any>>

    /**
     * 打赏
     */
    @FormUrlEncoded
    @POST("a/money/reward")
    fun doReward(@Field("user_id") user_id: Int,
                 @Field("price") price:Int):Observable<Payload<Any>>


    /*******************************动态评论相关接口*************************************************************/


    /**
     * 查看用户粉丝
     */
    @FormUrlEncoded
    @POST("a/forum/listPraise")
    fun getLikeUserFunsList(@Field("forum_id") forum_id:Int,
                            @Field("page_size") page_size: Int,
                            @Field("page") page: Int):Observable<Payload<Praise>>

    /**
     * 查看用户粉丝数量
     * */
    @FormUrlEncoded
    @POST("a/fans/numUser")
    fun getUserFunsCount(@Field("user_id") user_id:Int):Observable<Payload<Map<String, Int>>>

    /**
     * 获取对动态点赞列表
     */
    @FormUrlEncoded
    @POST("a/forum/listPraise")
    fun getListPraise(@Field("page") page: Int = 1,
                      @Field("page_size") page_size: Int = 20,
                      @Field("forum_id") forum_id: Int):Observable<Payload<DataList<PraiseInfoData>>>


    /**
     * 获取评论动态列表
     */
    @FormUrlEncoded
    @POST("a/comment/forumList")
    fun getListOfComments(@Field("page") page: Int = 1,
                          @Field("page_size") page_size: Int = 20,
                          @Field("forum_id") forum_id: Int):Observable<Payload<DataList<CommentData>>>

    /**
     * 获取问答评论列表
     */
    @FormUrlEncoded
    @POST("a/answer/listComment")
    fun getAnswerComments(@Field("page") page: Int = 1,
                          @Field("page_size") page_size: Int = 20,
                          @Field("answer_id") answer_id: Int):Observable<Payload<DataList<AnswerCommentData>>>

    /**
     * 向动态发表评论
     */
    @FormUrlEncoded
    @POST("a/comment/forumAdd")
    fun addComment(@Field("forum_id") forum_id: Int,@Field("info") info:String):Observable<Payload<Any>>

    /**
     * 向问答发表评论
     */
    @FormUrlEncoded
    @POST("a/comment/add")
    fun addAnswerComment(@Field("type") type: Int=2,
                         @Field("answer_id") answer_id: Int,
                         @Field("info") info: String): Observable<Payload<Any>>

    /**
     * 向动态评论发表回复
     */
    @FormUrlEncoded
    @POST("a/comment/replayAdd")
    fun addReplayComment(@Field("user_id") user_id: Int,
                         @Field("forum_comment_id") forum_comment_id:Int,
                         @Field("info") info:String):Observable<Payload<Any>>

    /**
     * 向问答评论发表回复
     */
    @FormUrlEncoded
    @POST("a/comment/replayAnswerAdd")
    fun replayAnswerAdd(@Field("user_id") user_id: Int,
                         @Field("forum_id") forum_id:Int,
                         @Field("forum_info") info:String):Observable<Payload<Any>>

    /**
     * 删除动态或者问答
     */
    @FormUrlEncoded
    @POST("a/forum/delete")
    fun delDynamicList(@Field("type") type: Int = 1,
                   @Field("forum_id") forum_id: Int? = null,
                   @Field("answer_id") answer_id: Int? = null): Observable<Payload<String>>

    /**
     * 删除评论的回复
     */
    @FormUrlEncoded
    @POST("a/reply/forumDelete")
    fun deleteReply(@Field("reply_id") reply_id: Int):Observable<Payload<Any>>

    /**
     * 发表动态
     */
    @FormUrlEncoded
    @POST("a/forum/forumPublish")
    fun publishDynamic( @Field("imgtype") imagetype: Int = 0,
                        @Field("info") info:String,
                        @Field("img") img:String,
                        @Field("address") address:String): Observable<Payload<Any>>


    /**********************************首页点赞相关***************************************************************/

    /**
     * 点赞接口
     */
    @FormUrlEncoded
    @POST("a/praise/add")
    fun doPraise(@Field("type") @IntRange(from = 1, to = 4) type: Int, @Field("id") id: Int): Observable<Payload<Any>>

    /**
     * 分享
     */
    @FormUrlEncoded
    @POST("a/relay/add")
    fun doShare(@Field("type") type:Int,@Field("it_id") it_id:Int):Observable<Payload<ShareData>>

    /**
     * 统计点赞、评论数量
     */
    @FormUrlEncoded
    @POST("a/praise/refresh")
    fun refreshCount(@Field("type") type: Int, @Field("id") id: Int?): Observable<Payload<DynamicDataCount>>


}
