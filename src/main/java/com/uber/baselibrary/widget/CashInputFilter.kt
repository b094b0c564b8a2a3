package com.uber.baselibrary.widget

import android.text.InputFilter
import android.text.Spanned

/**
 * 金额输入过滤: digits with at most one point and two decimals, e.g. "12.34"; a leading point
 * becomes "0.".
 */
class CashInputFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val input = source.subSequence(start, end).toString()
        val result = dest.substring(0, dstart) + input + dest.substring(dend)
        return when {
            input.isEmpty() -> null
            result.matches(Regex("\\d*(\\.\\d{0,2})?")) -> if (result.startsWith(".") && dstart == 0) "0$input" else null
            else -> ""
        }
    }
}
