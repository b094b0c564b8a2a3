/*
 * Callback contract for list loads: success with refresh flag, failure, or empty.
 */
package com.milavex.module.friend

interface LoadDataContract<T> {

    fun loadSuccess(list: List<T>, isRefresh: Boolean)
    fun loadFail()
    fun loadEmpty()
}
