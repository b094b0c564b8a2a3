/*
 * Keeps the user and token in memory and in MMKV under two keys. Saves write to both, and reads go
 * to storage only when memory is empty. A user read from storage is cached, but a token read from
 * storage is not, so getToken() reads storage on every call until saveToken(). hasLogged is
 * computed once, when the companion first loads, and does not change after saving or clearing.
 */
package com.milavex.http

import com.google.gson.Gson
import com.lxj.androidktx.core.mmkv
import com.lxj.androidktx.core.toJson
import com.milavex.bean.myself.User

class UserUtils {
    companion object {
        @get:JvmName("currentUser")
        var user: User?= null
            private set
        private var token: String?= null
        val hasLogged: Boolean

        init {
            val user = getUser()
            hasLogged = user != null || !getToken().isNullOrEmpty()
        }

        fun saveUser(user: User) {
            this.user = user
            mmkv().putString("Uber_user", user.toJson())
        }

        fun getUser(): User? {
            return if (user != null) {
                user
            } else {
                val userJson = mmkv().getString("Uber_user", null)
                if (userJson != null) Gson().fromJson<User>(userJson, UserTypeToken().type).also { user = it } else null
            }
        }

        fun saveToken(token: String) {
            this.token = token
            mmkv().putString("Uber_user_token", token)
        }

        fun getToken(): String? {
            return token ?: mmkv().getString("Uber_user_token", null)
        }

        /**
         * 清除登录信息
         */
        fun clear() {
            user = null
            token = null
            mmkv().putString("Uber_user", null)
            mmkv().putString("Uber_user_token", null)
        }

        fun updateHeadUrl(url: String) {
            val user = getUser()
            user?.let {
                it.pic = (url)
                saveUser(it)
            }
        }

        fun isIdent(): Boolean {
            // Throws if no user is stored; returns true only when iden_pass is 1.
            return getUser()!!.iden_pass == 1
        }
    }
}
