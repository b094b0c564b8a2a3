/*
 * Carries five Double values, each nullable, compared by value as a data class.
 */
package com.milavex.bean.dynamic

data class Statistics(
		val bt_group_value: Double?,
		val group_value: Double?,
		val meet_value: Double?,
		val order_value: Double?,
		val person_value: Double?
)
