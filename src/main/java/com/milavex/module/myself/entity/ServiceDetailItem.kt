/*
 * Serializable service record whose step_info list of ProcedureItem holds the steps, alongside
 * title, price, picture, phone and several Int flags.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class ServiceDetailItem: Serializable{
    var id: Int?= null              // -----流程服务id
    var task_type_id: Int?= null    // -----流程服务类型
    var task_type_name: String?= null    // -----流程服务类型名称
    var user_id: Int?= null         // -----userId
    var title: String?= null        // ------title
    var add_time: String?= null     // -------添加时间
    var pic: String?= null          // -------图片
    var info: String?= null         // -------文字
    var price: Int?= null           // -------开店上架价
    /**
     * is_interview, is_meet and is_step are Ints rather than Booleans, so what each value means is
     * left to the code that reads them.
     */
    var is_interview: Int?= null    // -------是否问过
    var is_meet: Int?= null         // --------是否见面
    /**
     * Each ProcedureItem in this list has floor 1 unless it is set otherwise.
     */
    var step_info: List<ProcedureItem>?= null         // --------流程
    var type: Int?= null            // --------模板类型
    var is_step: Int?= null         // --------是否有流程
    var order_count: Int?= null     // --------订单数量
    /**
     * phone is a nullable string like the other text fields and has no default besides null.
     */
    var phone: String?= null
}
