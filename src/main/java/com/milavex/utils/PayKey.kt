package com.milavex.utils

object  PayKey{
   const val  WX_KEY = "YOUR_WX_APP_ID"//微信支付 APP_ID
}
