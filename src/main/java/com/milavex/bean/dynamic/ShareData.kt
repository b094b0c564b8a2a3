/*
 * Wraps a single non-null url string in a value-compared data class.
 */
package com.milavex.bean.dynamic

data class ShareData(
		val url: String
)
