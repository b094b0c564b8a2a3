/*
 * Holds string keys for intent extras and stored values, a page size of 20, and numeric request
 * and result codes.
 */
package com.milavex.utils

object Constant {

    const val TEAM_ID = "team_id_param"
    const val USER_ID = "user_id_param"
    const val TOKEN = "Uber_user_token"
    const val USER = "Uber_user"
    const val ISME = "ISME"
    const val PAGE_SIZE = 20
    /**
     * Keys LocalStorage uses for the NIM account and token.
     */
    const val NIMACCOUNT = "Nim_Account"
    const val NIMTOKEN = "Nim_Token"
    const val ADDRESS_BOOK = "address_Book_data"

    const val REQUEST_CODE_1 = 1001
    const val REQUEST_CODE_2 = 1002
    const val RESULT_CODE = 1000

}
