/*
 * Holds one store entry that combines user fields with task fields; every property is nullable and
 * defaults to null.
 */
package com.milavex.module.myself.entity

import java.io.Serializable

class StoreItem : Serializable {
    var up_task_id: Int? = null
    var user_id: Int? = null
    var user_name: String? = null
    var user_pic: String? = null
    var task_title: String? = null
    var task_count: Int? = null
    var task_pic: String? = null
}
