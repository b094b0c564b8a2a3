/*
 * Stores the user from an ok payload locally; any other payload is ignored.
 */
package com.milavex.module.myself

import com.milavex.bean.myself.User
import com.milavex.http.Payload
import com.milavex.http.UserUtils

object SaveUserAction : Function1<Payload<User>, Unit> {
    override fun invoke(payload: Payload<User>) {
        if (payload.isOk()) {
            UserUtils.saveUser(payload.data!!)
        }
    }
}
