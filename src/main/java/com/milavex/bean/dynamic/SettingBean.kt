/*
 * Holds three Int settings, compared by value as a data class.
 */
package com.milavex.bean.dynamic

data class SettingBean(
    val screen1: Int,
    val screen2: Int,
    val set_to_home: Int
)
