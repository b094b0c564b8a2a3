/*
 * Null guards that run a block only when every one of the two or three values is non-null, passing
 * them smart-cast to non-null types. The last variant also returns true if the block ran and false
 * if it did not.
 */
@file:JvmName("ExtKt")

package com.uber.baselibrary.expansion

inline fun <T1: Any, T2: Any, T3: Any> ifNotNull(value1: T1?, value2: T2?, value3: T3?, bothNotNull: (T1, T2, T3) ->Unit) {
    if (value1 != null && value2 != null && value3 != null) {
        bothNotNull(value1, value2, value3)
    }
}
inline fun <T1: Any, T2: Any> ifNotNull(value1: T1?, value2: T2?, bothNotNull: (T1, T2) ->Unit) {
    if (value1 != null && value2 != null) {
        bothNotNull(value1, value2)
    }
}
inline fun <T1: Any, T2: Any> ifNotNullReturnBlo(value1: T1?, value2: T2?, bothNotNull: (T1, T2) ->Unit): Boolean =
   if (value1 != null && value2 != null) {
    bothNotNull(value1, value2)
       true
    }else{
       false
   }
