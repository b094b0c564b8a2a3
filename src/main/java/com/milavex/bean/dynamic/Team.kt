package com.milavex.bean.dynamic

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 *
 * @param id Int 团队id
 * @param name String 团队名称
 * @param pic String 团队头像url
 */
@Parcelize
data class Team(val id: Int,
                val name: String,
                val pic: String,
                val user_id: Int): Parcelable
