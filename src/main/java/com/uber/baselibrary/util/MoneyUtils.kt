package com.uber.baselibrary.util

import java.math.BigDecimal

/**
 * 金额换算: amounts are kept in fen (分) and shown in yuan (元).
 */
object MoneyUtils {

    /**
     * 分转元, always with two decimals, e.g. 1234 gives "12.34" and 5 gives "0.05".
     */
    fun FenToYuan(fen: Int): String = BigDecimal(fen).movePointLeft(2).setScale(2).toPlainString()

    /**
     * 元转分, e.g. "12.34" gives 1234; decimals past the second are dropped, and text that is not a
     * number gives 0.
     */
    fun YuanToFen(yuan: String): Int = try {
        BigDecimal(yuan.trim()).movePointRight(2).toInt()
    } catch (e: NumberFormatException) {
        0
    }
}
