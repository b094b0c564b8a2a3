package com.uber.baselibrary.util

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

/**
 * 汉字转拼音
 */
object PinyinUtils {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
        vCharType = HanyuPinyinVCharType.WITH_V
    }

    /**
     * Each Chinese character becomes its lower-case pinyin without tone (the first reading of a
     * character with several); other characters are kept. For example "张三a" gives "zhangsana".
     * null gives "".
     */
    fun getPingYin(s: String?): String {
        if (s == null) return ""
        val sb = StringBuilder()
        for (c in s) {
            val pinyin = try {
                PinyinHelper.toHanyuPinyinStringArray(c, format)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            sb.append(pinyin ?: c.toString())
        }
        return sb.toString()
    }
}
