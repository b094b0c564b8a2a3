/*
 * Groups an order's details: an OrderInfo header, its OrderStep list, task info, button codes and
 * a separate floor step.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class OrderDetailItem: Serializable{
    var is_last_floor   : Boolean?= null  //--------  是不是最后一个流程
    var order_info      : OrderInfo?= null   //-------- order返回数据
    var order_step      : List<OrderStep>?= null  // -------- step返回数据
    var task_info       : TaskInfo?= null
    var button          : List<Int>?= null
    /**
     * floor reuses the OrderStep type, so it carries the same fields as the entries in order_step.
     */
    var floor           : OrderStep?= null
}
