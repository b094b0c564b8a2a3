/*
 * Declares the contact, team and organization endpoints as a Retrofit interface. Every method is a
 * POST whose relative path is resolved against the client's base URL. Each returns an RxJava
 * Observable of Payload wrapping the typed result (for example a list of ContactItem or
 * GroupListItem, OrgInfo, Tops or PayMent), or Any where only success or failure matters. Methods
 * marked FormUrlEncoded send each Field parameter as a form field in the request body, and
 * Retrofit leaves out any Field whose value is null. Because of that, nullable parameters that
 * default to null, as in editUser, createOrg or setTeamProperty, send only the fields a caller
 * actually fills in. Non-null defaults such as is_open = 2 are always sent unless the caller
 * overrides them.
 */
package com.milavex.http.service

import com.milavex.bean.message.TeamGroup
import com.milavex.bean.myself.Tops
import com.milavex.bean.plaza.OrgInfo
import com.milavex.bean.plaza.OrgItem
import com.milavex.bean.plaza.PayMent
import com.milavex.bean.plaza.UberTemItem
import com.milavex.http.Payload
import com.milavex.module.friend.entity.AssessItem
import com.milavex.module.friend.entity.ContactItem
import com.milavex.module.friend.entity.GroupListItem
import com.milavex.module.friend.entity.GroupSettingItem
import com.milavex.module.friend.entity.PinItem
import com.milavex.module.friend.entity.Remain

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 联系人/群组
 */
interface ContactService {

    /**
     * Sends only the team_id form field to the isShowInTeam endpoint. The body type is Any, so no
     * bean is mapped from the response, and a caller can only react to the outcome carried by
     * Payload. Unlike most methods here, it has no doc comment. Its meaning has to come from the
     * endpoint path and from how callers use the result.
     */
    @POST("a/my/isShowInTeam")
    @FormUrlEncoded
    fun changeQualify(@Field("team_id") team_id: Int): Observable<Payload<Any>>
    /**
     * 搜索联系人 & 获取联系人列表
     */
    @POST("a/friend/list")
    @FormUrlEncoded
    fun getContactList(@Field("like") like: String? = null,
                       @Field("is_nearby") is_nearby: Int): Observable<Payload<List<ContactItem>>>

    /**
     * Has no Field parameters, so it also has no FormUrlEncoded annotation. Retrofit rejects a
     * form-encoded method that declares no fields, so adding that annotation without a field would
     * make the call fail when the service method is built. It returns the same ContactItem list
     * type as getContactList. That method posts to a different path, a/friend/list, and adds the
     * optional like filter and the is_nearby flag.
     */
    @POST("a/friend/friendList")
    fun getFriendList(): Observable<Payload<List<ContactItem>>>

    /**
     * 添加成联系人
     */
    @POST("a/friend/add")
    @FormUrlEncoded
    fun addFriend(
            @Field("user_id") user_id: Int,
            @Field("owner_id") owner_id: Int,
            @Field("is_invite") is_invite: Int
    )
            : Observable<Payload<Any>>

    /**
     * 添加团队
     */
    @POST("a/friend/addGroup")
    @FormUrlEncoded
    fun addTeam(@Field("tid") tid: String): Observable<Payload<Any>>

    /**
     * 根据用户id获取分组
     */
    @POST("a/friend/assembleGroup")
    @FormUrlEncoded
    fun getTeamerGroup(@Field("tid") tid: String): Observable<Payload<MutableList<TeamGroup>>>

    /**
     * 根据名称搜索团队
     */
    @POST("a/friend/searchList")
    @FormUrlEncoded
    fun getTeamGroup(@Field("search") search_key: String): Observable<Payload<List<UberTemItem>>>

    /**
     * 置顶合作伙伴
     */
    @POST("a/friend/isTops")
    @FormUrlEncoded
    fun topTeam(@Field("tid") tid: String): Observable<Payload<Tops>>

    /**
     * 解散团队
     */
    @POST("a/friend/AssTeamDelete")
    @FormUrlEncoded
    fun deleteGroup(@Field("team_id") team_id: Int): Observable<Payload<Any>>

    /**
     * 删除联系人
     */
    @POST("a/friend/delete")
    @FormUrlEncoded
    fun deleteFriend(
            @Field("user_id") user_id: Int
    ): Observable<Payload<Any>>

    /**
     * 设置置顶
     */
    @POST("a/friend/setTops")
    @FormUrlEncoded
    fun setTeam(@Field("tid") tid: String): Observable<Payload<Tops>>

    /**
     * 公开设置
     */
    @POST("a/friend/setOpen")
    @FormUrlEncoded
    fun setOpen(@Field("tid") tid: String): Observable<Payload<Any>>

    /**
     * 修改用户信息，包含头像，介绍等
     */
    @POST("a/user/edit")
    @FormUrlEncoded
    fun editUser(
            @Field("type") type: Int,
            @Field("pic") pic: String? = null,
            @Field("real_name") real_name: String? = null,
            @Field("nickname") nickname: String? = null,
            @Field("sex") sex: Int? = null,
            @Field("industry_id") industry_id: Int? = null,
            @Field("industry_name") industry_name: String? = null,
            @Field("profession_id") profession_id: Int? = null,
            @Field("profession_name") profession_name: String? = null,
            @Field("info") info: String? = null,
            @Field("account_type") account_type: Int? = null,
            @Field("image") image: String? = null,
            @Field("certificate") certificate: String? = null,
            @Field("mobile_phone") mobile_phone: String? = null,
            @Field("contact") contact: String? = null,
            @Field("describe") describe: String? = null,
            @Field("professions") professions: String? = null,
            @Field("company") company: String? = null,
            @Field("is_show_contact") is_show_contact: Int? = null,
            @Field("office_address") office_address: String? = null
    ): Observable<Payload<Any>>

    /**
     * 团队推荐/取消推荐
     */
    @POST("a/friend/editRecommend")
    @FormUrlEncoded
    fun changeRecommend(
            @Field("user_id") user_id: Int,
            @Field("team_id") team_id: Int
    ): Observable<Payload<Any>>

    /**
     * 团队保密状态修改
     */
    @POST("a/friend/editSecret")
    @FormUrlEncoded
    fun changeSecret(
            @Field("user_id") user_id: Int
    ): Observable<Payload<Any>>

    /**
     * 获取团队列表
     */
    @POST("a/team/list")
    @FormUrlEncoded
    fun getGroupList(
            @Field("groupType") groupType: Int,
            @Field("user_id") user_id: Int
    )
            : Observable<Payload<List<GroupListItem>>>

    /**
     * 获取优先合作伙伴列表
     */
    @POST("a/options_team/list")
    fun getOptionList(): Observable<Payload<List<GroupListItem>>>

    /**
     * 获取开放团队列表
     */
    @POST("a/user/ownerTeam")
    @FormUrlEncoded
    fun getOpenGroupList(@Field("user_id") user_id: Int): Observable<Payload<List<GroupListItem>>>

    /**
     * 获取成员列表
     */
    @POST("a/team/listMember")
    @FormUrlEncoded
    fun getGroupMemberList(
            @Field("team_id") team_id: Int? = null,
            @Field("team_type") team_type: Int
    ): Observable<Payload<List<ContactItem>>>

    /**
     * 获取人脉列表
     */
    @POST("a/user/getperson")
    @FormUrlEncoded
    fun getRenMaiList(
            @Field("user_id") user_id: Int
    ): Observable<Payload<List<GroupListItem>>>

    /**
     * 获取用户参与的团队列表
     */
    @POST("a/team/ownerOrg")
    @FormUrlEncoded
    fun getOrgTeam(
            @Field("user_id") user_id: Int
    ): Observable<Payload<List<GroupListItem>>>

    /**
     * 注册团队
     */
    @POST("a/team/add")
    @FormUrlEncoded
    fun createUber(
            @Field("team_user") team_user: String,
            @Field("name") name: String,
            @Field("team_member_num") team_member_num: Int,
            @Field("info") info: String,
            @Field("pic") pic: String
    ): Observable<Payload<Any>>

    /**
     * 获取团队管理列表
     */
    @POST("a/team/list")
    @FormUrlEncoded
    fun getManageList(
            @Field("is_create") is_create: Int,
            @Field("user_id") user_id: Int
    ): Observable<Payload<MutableList<GroupListItem>>>

    /**
     * 同城住所 创建组织
     */
    @POST("a/team/orgcreate")
    @FormUrlEncoded
    fun createOrg(
            @Field("name") name: String,
            @Field("pic") pic: String,
            @Field("is_open") is_open: Int? = 2,
            @Field("info") info: String,
            @Field("tids") tids: String? = null
    )
            : Observable<Payload<Any>>

    /**
     * 同城住所 组织详情
     */
    @POST("a/team/orgsetlist")
    @FormUrlEncoded
    fun getOrgDetail(
            @Field("org_id") org_id: Int
    )
            : Observable<Payload<OrgInfo>>

    /**
     * 邀请团队
     */
    @POST("a/team/inviteTeam")
    @FormUrlEncoded
    fun inviteTeam(
            @Field("org_id") org_id: Int,
            @Field("tids") tids: String
    )
            : Observable<Payload<Any>>

    /**
     * 添加团队身份
     */
    @FormUrlEncoded
    @POST("a/team/invite_gl_team")
    fun inviteTeamV2(
            @Field("team_id") team_id: Int,
            @Field("team_ids") team_ids: String
    )
            : Observable<Payload<Any>>

    /**
     * 移出团队
     */
    @POST("a/team/removeTeam")
    @FormUrlEncoded
    fun removeTeam(
            @Field("org_id") org_id: Int,
            @Field("team_id") team_id: String
    )
            : Observable<Payload<Any>>

    /**
     *  移除团队身份
     */
    @POST("a/team/delete_gl_team")
    @FormUrlEncoded
    fun removeTeamV2(
            @Field("team_id") team_id: Int,
            @Field("team_ids") team_ids: String
    )
            : Observable<Payload<Any>>

    /**
     * 邀请成员
     */
    @POST("a/team/inviteUser")
    @FormUrlEncoded
    fun inviteUser(
            @Field("org_id") org_id: Int,
            @Field("user_ids") user_ids: String
    )
            : Observable<Payload<Any>>

    /**
     * 移出用户
     */
    @POST("a/team/removeUser")
    @FormUrlEncoded
    fun removeUser(
            @Field("org_id") org_id: Int,
            @Field("user_id") user_id: String
    )
            : Observable<Payload<Any>>

    /**
     * 获取收到的邀请信息
     */
    @POST("a/team/orgagreeList")
    fun getOrgList()
            : Observable<Payload<List<OrgItem>>>

    /**
     * 同意加入组织
     */
    @POST("a/team/orgagree")
    @FormUrlEncoded
    fun agreeOrg(
            @Field("agree_id") agree_id: Int
    )
            : Observable<Payload<Any>>

    /**
     * 忽略加入组织
     */
    @POST("a/team/orgIgnore")
    @FormUrlEncoded
    fun ignoreOrg(
            @Field("nore_id") nore_id: Int
    )
            : Observable<Payload<Any>>

    /**
     * 更新组织信息
     */
    @POST("a/team/orgSet")
    @FormUrlEncoded
    fun updateOrgDetail(
            @Field("org_id") org_id: Int,
            @Field("type") type: Int,
            @Field("pic") pic: String?,
            @Field("name") name: String?,
            @Field("info") info: String?,
            @Field("is_open") is_open: Int?
    )
            : Observable<Payload<OrgInfo>>

    /**
     * 注册团队协作身份
     */
    @POST("a/friend/newAssTeam")
    @FormUrlEncoded
    fun createAssTeam(
            @Field("team_user") team_user: String,
            @Field("team_name") team_name: String,
            @Field("team_info") team_info: String,
            @Field("pic") pic: String,
            @Field("is_open") is_open: Int? = 2,
            @Field("certificate") certificate: String? = null,
            @Field("team_id") team_id: Int? = null,
            @Field("team_ids") team_ids: String? = null,
            @Field("nature") nature: String? = null
    )
            : Observable<Payload<Any>>

    /**
     * 获取团队协作身份列表
     */
    @POST("a/friend/AssTeamList")
    fun getGroupListForCooperate()
            : Observable<Payload<MutableList<GroupListItem>>>

    /**
     * 团队推荐列表
     */
    @POST("a/team/listRecommend")
    @FormUrlEncoded
    fun getGroupListForRecommend(
            @Field("user_id") user_id: Int
    ): Observable<Payload<List<GroupListItem>>>

    /**
     * 保护团队
     */
    @POST("a/team/editProtect")
    @FormUrlEncoded
    fun editProtect(
            @Field("team_id") team_id: Int,
            @Field("user_id") user_id: Int,
            @Field("add_money") add_money: Int,
            @Field("host_money") host_money: Int
    ): Observable<Payload<Any>>

    /**
     * 获取评估列表
     */
    @POST("a/team/listAssess")
    fun getAssessList(
    ): Observable<Payload<List<AssessItem>>>

    /**
     * 启动匹配引擎
     */
    @POST("a/team/startAssemble")
    @FormUrlEncoded
    fun startAssemble(
            @Field("package_num") package_num: Int,
            @Field("sum") sum: Int,
            @Field("team_name") team_name: String,
            @Field("end_time") end_time: Int
    ): Observable<Payload<PinItem>>

    /**
     * 钻石余额
     */
    @POST("a/money/amount")
    fun getRemain(): Observable<Payload<Remain>>

    /**
     * 对项目、人脉、活动、等 / 评论
     */
    @POST("a/comment/add")
    @FormUrlEncoded
    fun submitComment(
            @Field("user_id") user_id: Int,
            @Field("type") type: Int = 1,
            @Field("team_id") team_id: Int,
            @Field("info") info: String,
            @Field("tag_id") tag_id: String
    ): Observable<Payload<Any>>

    /**
     * 退出团队
     */
    @POST("a/team/delete")
    @FormUrlEncoded
    fun quitTeam(
            @Field("team_id") team_id: Int
    ): Observable<Payload<Any>>

    /**
     * 匹配充值
     */
    @POST("a/team/put")
    @FormUrlEncoded
    fun pinTeam(
            @Field("team_id") assemble_id: String,
            @Field("price") price: String,
            @Field("type") type: Int
    )
            : Observable<Payload<PayMent>>

    /**
     * 获取团队设置详情
     */
    @POST("a/team/setDetail")
    @FormUrlEncoded
    fun getGroupSetting(
            @Field("team_id") team_id: Int
    ): Observable<Payload<GroupSettingItem>>

    /**
     * 修改团队属性
     */
    @POST("a/team/set")
    @FormUrlEncoded
    fun setTeamProperty(
            @Field("team_id") team_id: Int,
            @Field("type") type: String,
            @Field("info") info: String? = null,
            @Field("member_num") member_num: Int? = null,
            @Field("pic") pic: String? = null
    ): Observable<Payload<Any>>

    /**
     * 从团队中移出群组
     */
    @POST("a/team/cancleMember")
    @FormUrlEncoded
    fun cancelMember(
            @Field("user_id") user_id: Int
    ): Observable<Payload<String>>

    /**
     * Adds users to one team in a single request: team_id names the target team, and user_ids
     * carries every selected user as one string. The caller must join the ids into the format the
     * server expects before calling, because nothing here splits or validates them. An empty
     * string is still sent as a field, since only null values are left out.
     */
    @POST("a/team/addMember")
    @FormUrlEncoded
    fun addGroupMember(
            @Field("team_id") team_id: Int,
            @Field("user_ids") user_ids: String
    ): Observable<Payload<Any>>

    /**
     * Moves users between teams in one call and sends three form fields: origin_team_id,
     * target_team_id and user_ids. As in addGroupMember, the ids arrive already joined into one
     * string. Both team ids are non-null Ints, so all three fields are always part of the request.
     * Any check that the origin and target differ, or that the users belong to the origin team, is
     * left to the caller or the server.
     */
    @POST("a/team/moveMember")
    @FormUrlEncoded
    fun moveMember(
            @Field("origin_team_id") origin_team_id: Int,
            @Field("target_team_id") target_team_id: Int,
            @Field("user_ids") user_ids: String
    ): Observable<Payload<Any>>

    /**
     * The path begins with h/ rather than the a/ prefix used by every other endpoint in this
     * interface, so it resolves to a different section under the same base URL. The two
     * annotations can appear in either order. team_type defaults to 1, but it is declared before
     * the required team_id. Kotlin callers who want that default must therefore pass team_id by
     * name, for example shareUrl(team_id = 42), which sends team_type=1 and team_id=42.
     */
    @FormUrlEncoded
    @POST("h/team/share")
    fun shareUrl(
            @Field("team_type") team_type: Int = 1,
            @Field("team_id") team_id: Int
    )
            : Observable<Payload<Any>>

}
