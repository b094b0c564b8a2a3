/*
 * Share payload. shareUrl may be null, and dataType defaults to 1.
 */
package com.milavex.utils

data class UberShareBean(
        val shareTitle: String,
        val shareContent: String,
        val shareUrl: String? = null,
        val dataType: Int = 1)
