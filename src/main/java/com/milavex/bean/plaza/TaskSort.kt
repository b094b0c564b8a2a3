/*
 * Holds an id, pid, text fields and a non-null Child list; unlike TaskDetail it is not Parcelable.
 */
package com.milavex.bean.plaza

data class TaskSort(
    val child: List<Child>,
    val create_time: String,
    val id: Int,
    val info: String,
    val pic: String,
    val pid: Int
)
