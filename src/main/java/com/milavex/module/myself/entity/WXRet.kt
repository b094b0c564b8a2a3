/*
 * Holds seven nullable string values that Gson fills in.
 */
package com.milavex.module.myself.entity

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class WXRet : Serializable {

    var appid: String? = null
    var noncestr: String? = null
    /**
     * Gson maps the JSON key package, which is a Kotlin keyword, onto packageValue.
     */
    @SerializedName("package")
    var packageValue: String? = null
    var partnerid: String? = null
    var prepayid: String? = null
    var sign: String? = null
    var timestamp: String? = null
}
