/*
 * Response envelope: isOk is true on code 200 or the "request succeeded" message, and reLogin is
 * true on code 401 or the "credentials rejected" message.
 */
package com.milavex.http

class Payload<T> {
    var code = 0
        private set
    var msg :String?= null
        private set
    var time :Long= 0
        private set
    var data: T?= null

    val isOk: Boolean
        get() = code == 200||msg=="请求成功"

    @JvmName("isOkCall") fun isOk(): Boolean = isOk

    val reLogin: Boolean
        get() = code == 401||msg=="凭据无效被拒绝访问"

}
