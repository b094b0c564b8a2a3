/*
 * Immutable payload holding banner and choice string lists, the task types and several integer
 * counts.
 */
package com.milavex.bean.plaza

data class HomeBean(
    val able_person_count: Int,
    val banner: List<String>,
    val choice: List<String>,
    val is_person_count: Int,
    val is_person_task_count: Int,
    val task_type: List<TaskType>,
    val team_count: Int,
    val group_count: Int,
    val organization_count: Int
)
