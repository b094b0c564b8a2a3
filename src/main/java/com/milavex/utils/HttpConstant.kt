package com.milavex.utils

object HttpConstant {
    const val  BASE_URL = "http://app.service.example/"
}
