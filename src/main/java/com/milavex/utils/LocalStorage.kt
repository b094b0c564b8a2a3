/*
 * Saves and reads the NIM account and token in MMKV; nulls are stored, and missing values read
 * back, as empty strings.
 */
package com.milavex.utils

import com.lxj.androidktx.core.mmkv

class LocalStorage {
    companion object {

        fun saveNIMUserInfo(account: String?, token: String?) {
            mmkv().putString(Constant.NIMACCOUNT, account ?: "").putString(Constant.NIMTOKEN, token ?: "").apply()
        }


        fun takeOutNimAccount(): String? = mmkv().getString(Constant.NIMACCOUNT, "")

        fun takeOutNimToken(): String? = mmkv().getString(Constant.NIMTOKEN, "")


    }
}
