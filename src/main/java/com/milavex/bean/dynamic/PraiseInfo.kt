/*
 * Pairs a list of praise entries with a separate total count.
 */
package com.milavex.bean.dynamic

data class PraiseInfo(
    val data: List<PraiseInfoData>,
    val total: Int
)
