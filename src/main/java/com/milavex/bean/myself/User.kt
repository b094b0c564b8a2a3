/*
 * Holds one user's profile as a serializable data class, with the editable fields as vars and the
 * rest as vals. Only id, name, sex, token and type must be given, and every other field defaults
 * to null. Integer flags such as is_auth use 0 for no and 1 for yes, per the field notes.
 */
package com.milavex.bean.myself

import java.io.Serializable

/**
 * Every constructor field counts in the generated equals, hashCode and copy, so changing a var
 * changes the hash of a User that is already stored in a hash set or map.
 */
data class User(
        val accid: String? = null,//网易云信账号
        val amount: String? = null,//提现金额
        var contact: String? = null,//电话号码
        val created_at: String? = null,
        val id: Int,
        val imtoken: String? = null,
        var industry_id: String? = null,//行业id
        var industry_name: String? = null,//行业
        var info: String? = null,//简介
        val is_person: Int? = null,//是否个人用户
        var is_show_contact: Int? = null,//是否展示联系方式
        val login_ip: String? = null,
        var name: String,//用户名
        var nickname: String? = null,
        var real_name: String? = null,//会员名字
        val number: String? = null,//支付宝账号
        var office_address: String? = null,//公司地址
        var phone: Long? = null,//手机号码
        var pic: String? = null,//头像地址
        val pid: Int? = null,
        var profession_id: Int? = null,//职业id
        var profession_name: String? = null,//职业名字
        val rate: Int? = null,
        var sex: Int,//性别
        val token: String,//用户参数
        var type: Int,//会员类型
        val updated_at: String? = null,
        val url: String? = null,
        val create_user: Int? = null,
        val fans_number: Int? = null,//粉丝个数
        val is_fans: Int? = null,//是否关注
        val is_friend: Int? = null,//是否好友
        val is_top: Int? = null,//是否置顶
        var is_auth: Int? = null,//是否验证名：0未验证，1已验证
        var iden_pass: Int? = null,//是否验证成功：1为验证成功
        var iden_bank_number: String? = null,//验证银行卡号
        var iden_id_number: String? = null,//验证身份证好
        var iden_bank_name: String? = null,//验证银行名字
        var describe: String? = null,
        var professions: String? = null,//一句话描述
        var company: String? = null,//公司描述
        var is_show_wallet: Int? = null,//是否显示钱包
        val teamnickname: String? = null,
        val is_team_pay: Int? = null,
        val team_pay: Int? = null,
        val user_id: Int? = null,
        var head_pic: String? = null,//公司图片
        var demand_pic: String? = null//资质证书
) : Serializable {
    // Java-style call forms of the properties, e.g. user.is_auth().
    @JvmName("isFriendCall") fun is_friend() = is_friend
    // @JvmName gives each function its own JVM method name, so it cannot clash with the getter
    // that Kotlin generates for the property of the same name.
    @JvmName("isTopCall") fun is_top() = is_top
    // Returns the nullable flag unchanged, so a caller must handle null as well as 0 and 1.
    @JvmName("isAuthCall") fun is_auth() = is_auth
    @JvmName("isShowWalletCall") fun is_show_wallet() = is_show_wallet
}
