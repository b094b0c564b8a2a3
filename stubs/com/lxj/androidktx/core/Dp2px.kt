// Stand-in for AndroidKTX (com.lxj.androidktx), written from this app's callers (not the real library).
// Kept apart from Context.dp2px(Int): both compile to dp2px(Context, int).
package com.lxj.androidktx.core

import android.content.Context

fun dp2px(context: Context, dp: Int): Int = dpToPx(context.resources, dp)
