/*
 * Carries three non-null counts as a Parcelable value for Intents or Bundles.
 */
package com.milavex.bean.dynamic

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DynamicDataCount(val comment_count: Int, val zan_count: Int, val zhuanfa_count: Int) : Parcelable
