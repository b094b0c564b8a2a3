/*
 * Holds one task's fields alongside user_pic, user_name and task_user_id; every property is
 * nullable, defaults to null and is Serializable.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class TaskInfo : Serializable {
    var task_id: Int? = null
    var task_title: String? = null
    var task_count: Int? = null
    var task_pic: String? = null
    var task_user_id: Int? = null
    var task_phone: String? = null
    var user_pic: String? = null
    var user_name: String? = null
    var task_accid: String? = null
}
