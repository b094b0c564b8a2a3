/*
 * Immutable record of one item's fields; is_iden() returns the is_iden field and is visible to
 * Java as isIdenCall.
 */
package com.milavex.bean.plaza

data class UberTemItem(val name:String,val certificate:String,val ream_info:String,val pic:String,val team_acc_id:String,val add_time:String,val team_id:Int,val is_iden:Int) {
    @JvmName("isIdenCall") fun is_iden() = is_iden
}
