/*
 * Holds temporary access credentials, their expiration text and a status code.
 */
package com.milavex.bean

data class OSSToken(val AccessKeyId: String, val AccessKeySecret: String, val Expiration: String, val SecurityToken: String, val StatusCode: Int)
