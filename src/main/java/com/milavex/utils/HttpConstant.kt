/*
 * Holds the server base URL as a compile-time constant.
 */
package com.milavex.utils

object HttpConstant {
    const val  BASE_URL = "https://app.service.example/"
}
