/*
 * Android helpers for screens built on the base activity and fragment classes: status bar
 * colouring, screen size in dp, showing, hiding and toggling the soft keyboard, an input filter
 * for characters outside the Basic Multilingual Plane, Chinese ID-card and bank-card number
 * checks, and mirroring an EditText into a TextView. The functions are independent and share no
 * state. All keyboard helpers except showSoftInputFromWindow get InputMethodManager from
 * AndroidKtxConfig.context, so that context must be initialised before they run. isQualifiedIDCard
 * checks only the format and the birth date, while getVerifyCode separately computes the 18th
 * check character.
 */
package com.uber.baselibrary.util

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

import com.lxj.androidktx.AndroidKtxConfig
import com.uber.baselibrary.R
import com.uber.baselibrary.common.BaseActivity
import com.uber.baselibrary.common.BaseFragment
import com.uber.baselibrary.expansion.textStr

import java.util.Calendar
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 设置状态栏颜色，白色时使用浅色模式
 */

fun BaseActivity.SetStatusBarColor(@ColorRes color: Int) {
    // Only the exact resource id R.color.white selects light mode; any other id, even one whose
    // colour value is also white, selects dark mode.
    if (color == R.color.white)
        StatusBarUtil.setLightMode(this)
    else
        StatusBarUtil.setDarkMode(this)
    StatusBarUtil.setColor(this, ContextCompat.getColor(this, color), 0)
}

fun BaseFragment.SetStatusBarColor(@ColorRes color: Int) {
    // Delegates to the activity version through baseActivity.
    this.baseActivity.SetStatusBarColor(color)
}

// Two-argument forms: SetStatusBarColor(this, R.color.white).
@JvmName("setStatusBarColorOf")
fun SetStatusBarColor(activity: BaseActivity, @ColorRes color: Int) = activity.SetStatusBarColor(color)

@JvmName("setStatusBarColorOf")
fun SetStatusBarColor(fragment: BaseFragment, @ColorRes color: Int) = fragment.SetStatusBarColor(color)

/**
 * 获取当前手机屏幕的分辨率
 * @param context context
 * @return int[] 分辨率int数组 宽 高
 */
fun getAndroidScreenProperty(context: Context): IntArray {

    val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val dm = DisplayMetrics()
    wm.defaultDisplay.getMetrics(dm)
    val width = dm.widthPixels         // 屏幕宽度（像素）
    val height = dm.heightPixels       // 屏幕高度（像素）
    val density = dm.density           // 屏幕密度（0.75 / 1.0 / 1.5）
    val densityDpi = dm.densityDpi     // 屏幕密度DPI（120 / 160 / 240）
    // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
    val screenWidth = (width / density).toInt()  // 屏幕宽度(dp)
    val screenHeight = (height / density).toInt()// 屏幕高度(dp)
    // Returns dp, not pixels, with width first and height second, each truncated toward zero; for
    // example, 1080 px at density 3.0 gives 360, and 1080 px at 2.75 gives 392.7, returned as 392.
    return intArrayOf(screenWidth, screenHeight)
}

// 切换软键盘
fun Context.toggleSoftInput(view: View?) {
    // A null view is ignored and the keyboard is left untouched.
    view ?: return
    view.requestFocus()
    // The service comes from AndroidKtxConfig.context, not from the receiver.
    val imm = AndroidKtxConfig.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //显示或者隐藏输入法
    imm.toggleSoftInput(InputMethodManager.RESULT_UNCHANGED_SHOWN, InputMethodManager.HIDE_NOT_ALWAYS)
}

//强制软键盘弹出(只对输入框有用，非输入框不知道)
fun Context.showInput(view: View?) {
    view ?: return
    view.requestFocus()
    val imm = AndroidKtxConfig.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Passes the view itself rather than its window token.
    imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
}

//强制隐藏软键盘(所有控件都起作用)
/**
 * Context 的扩展函数，用于隐藏输入法。
 * @param view 控件对象。
 */
fun Context.closeInput(view: View?) {
    view ?: return
    val im = AndroidKtxConfig.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Hides the keyboard only while the input method is active; otherwise nothing happens.
    if (im.isActive) {
        //隐藏输入法
        im.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

// Forms with the context as first argument: closeInput(this, editText).
@JvmName("showInputOf")
fun showInput(context: Context, view: View?) = context.showInput(view)

@JvmName("closeInputOf")
fun closeInput(context: Context, view: View?) = context.closeInput(view)

/**
 * 显示输入法，给EditText设置初始焦点之后弹出输入法
 */
fun Context.showSoftInputFromWindow(editText: EditText?) {
    editText ?: return
    // Focusability is switched on before requesting focus, so even an EditText that was not
    // focusable can take focus and receive the keyboard.
    editText.isFocusable = true
    editText.isFocusableInTouchMode = true
    editText.requestFocus()
    // Unlike the other keyboard helpers, this one asks the receiver Context for the service.
    val inputManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    //此方法两个参数，第一个们EditText控件，第二个付SHOW_FORCED和SHOW_IMPLICIT
    inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
}

/**
 * 名字EditText过滤
 * 过滤表情等超出基本多文种平面的字符，并提示错误
 */
fun getFilter(context: Context): Array<InputFilter> {
    return arrayOf(object : InputFilter {
        // Java regex matches by code point, so a surrogate pair such as most emoji counts as one
        // character above U+FFFF and matches, while BMP characters never match.
        internal var pattern = Pattern.compile("[^\\u0000-\\uFFFF]")
        override fun filter(charSequence: CharSequence, i: Int, i1: Int, spanned: Spanned, i2: Int, i3: Int): CharSequence? {
            var str: CharSequence? = ""
            if (charSequence === "") {
                return null
            }
            val matcher = pattern.matcher(charSequence)
            // If any inserted character matches, an error toast is shown and the whole inserted
            // chunk is dropped by returning an empty replacement; returning null keeps the input
            // unchanged.
            if (matcher.find()) {
                ToastUtils.showErrorToast("只能输入汉字,英文，数字和标点符号", context)
                return str
            }
            return null
        }
    })
}

/**
 * 通过身份证前17位推算获取第18位校验码
 */
fun getVerifyCode(idCardNumber: String): Char {
    // Expects at least 17 leading digit characters; shorter input throws on indexing, and any
    // characters after the 17th are ignored.
    val chars = idCardNumber.toCharArray()
    //加权因子
    val ints = arrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2).asList()
    //校验码
    val verifys = arrayOf('1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2').asList()
    var sum = 0
    // The weighted digit sum mod 11 indexes the check table; for example, seventeen '1's sum to
    // the weight total of 100, and 100 % 11 = 1 gives '0'.
    ints.forEachIndexed { index, weight -> sum += (chars[index] - '0') * weight }
    return verifys[sum % 11]
}


/**
 * 中国公民身份证号码最多18位，其中前1-6位为地址码，7-14位为出生年月日，15-17位为顺序码，第18位为校验码\
 * 地址码（前六位）
 * 出生日期码（第七位到第十四位为出生年份四位数，第十五位到第十六位为月份，第十七位到第十八位为日期）
 * 顺序码（第十七位男为单数，女为双数）
 * 校验码（第十八位数字是校验码：用来检验身份证的正确性，校验码可能是0-9，也可能是X）
 *
 * 校验15位或18位身份证号的格式，以及其中的出生日期是否有效
 */
fun String.isQualifiedIDCard(): Boolean{
    // Accepts exactly 15 or 18 characters made of digits plus one final digit or letter; matches()
    // requires the whole string to fit.
    val regularExpression =  "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])"
    val pattern = Pattern.compile(regularExpression)
    val matcher = pattern.matcher(this)
    if(!matcher.matches()){
        return false
    }

    var cardYear = 0
    var cardMonth = 0
    var cardDay = 0

    // A 15-character number has a two-digit year that is taken to be in the 1900s; for example,
    // digits 7-8 "85" become 1985.
    if (length == 15) {
        var pattern: Pattern? = null
        var myMatcher: Matcher? = null
        pattern = Pattern.compile("\\d{6}(\\d{2})(\\d{2})(\\d{2}).*")
        myMatcher = pattern.matcher(this)

        if (myMatcher.find()) {
            val year = "19" + myMatcher.group(1)
            cardYear = Integer.valueOf(year)
            cardMonth = Integer.valueOf(myMatcher.group(2))
            cardDay = Integer.valueOf(myMatcher.group(3))
        }
    } else if (length == 18) {
        var pattern: Pattern? = null
        var myMatcher: Matcher? = null

        // An 18-character number has a four-digit year at positions 7-10, the month at 11-12 and
        // the day at 13-14.
        pattern = Pattern.compile("\\d{6}(\\d{4})(\\d{2})(\\d{2}).*")
        myMatcher = pattern.matcher(this)

        if (myMatcher != null && myMatcher.find()) {
            cardYear = Integer.valueOf(myMatcher.group(1))
            cardMonth = Integer.valueOf(myMatcher.group(2))
            cardDay = Integer.valueOf(myMatcher.group(3))
        }
    }

    // The accepted window moves with the device clock: the year must be one of the 100 years
    // ending with the current year.
    var year: Int = Calendar.getInstance().get(Calendar.YEAR)

    if (cardYear > year - 100 && cardYear <= year) { //判断年份的范围（100年之内）
        //判断月份
        if (cardMonth < 1 || cardMonth > 12) {
                return false
        }
        //判断日期
        var dayIndex =0
        // dayIndex holds the number of days in cardMonth and is the upper bound for the day check.
        when(cardMonth){
            1 ->  dayIndex = 31
            3 -> dayIndex = 31
            5 -> dayIndex = 31
            7 -> dayIndex = 31
            8 -> dayIndex = 31
            10 -> dayIndex = 31
            12 -> dayIndex = 31
            4 -> dayIndex = 30
            6 -> dayIndex = 30
            9 -> dayIndex = 30
            11 -> dayIndex = 30
            else -> {
                //2月份判断是否为闰年
                    var isLeapYear:Boolean = if(cardYear % 4 == 0 && cardYear % 100 != 0){
                        true
                    } else {
                        cardYear % 400 == 0;
                    }
                    // Gregorian leap rule: a year divisible by 4 but not by 100, or divisible by
                    // 400; for example, 2000 gets 29 days and 1985 gets 28.
                    if(isLeapYear){
                        dayIndex = 29
                    } else {
                        dayIndex = 28
                    }
            }
        }
        // Prints the parsed birth date and the month length to standard output whenever the year
        // and month pass.
        var info = String.format("生日：%d年%d月%d日",cardYear,cardMonth,cardDay)
        println(info)
        info = cardMonth.toString()+"月份有：${dayIndex}天"
        println(info)
        // For example, 1985-02-30 fails because February 1985 has 28 days, and a day of 00 always
        // fails.
        if(cardDay in 1..dayIndex){
            return true
    } else {
            return false
        }

    } else {
        return false
    }

}
//判断银行卡号是否合法
fun String.isQualifiedBankCardNumber(): Boolean {
    var cardNoSize = length

    // Only 16- or 19-character numbers are checked, using the Luhn algorithm.
    if (cardNoSize != 16 && cardNoSize != 19) {
        return false
    }

    // Reversing puts the check digit at index 0, so even indices are added as they are and odd
    // indices are doubled.
    var reverseCardNo = StringBuffer(this).reverse().toString()

    var cardNoArr = reverseCardNo.toCharArray()

    var si = cardNoArr.size
    var s1 = 0 //偶数只和
    var s2 = 0 //奇数和

    for ((index, c) in cardNoArr.iterator().withIndex()) {
        // A non-digit character makes toInt throw NumberFormatException instead of returning
        // false.
        var currentNum = c.toString().toInt()

        if (index % 2 == 0) {
            s1 += currentNum
        } else {
            currentNum *= 2
            // Subtracting 9 from a doubled value above 9 equals adding its two digits; for
            // example, 8*2 = 16 becomes 7.
            if (currentNum > 9) {
                s2 += currentNum - 9
            } else {
                s2 += currentNum
            }
        }
    }

    // For example, with 4111111111111111 reversed, the eight undoubled 1s give 8, the seven
    // doubled 1s give 14 and the doubled 4 gives 8, so the total is 30 and the number passes.
    return (s1 + s2) % 10 == 0

}

/**
 * 判断手机号: 11 digits starting with 1 and then 3 to 9, e.g. "13800138000".
 */
fun String.isPhone(): Boolean = matches(Regex("1[3-9]\\d{9}"))

//点击TextView时切换到EditText输入，并将输入内容同步到TextView
fun switchEdit(textView: TextView, edit: EditText) {
    // Clicking the TextView makes the EditText focusable, focuses it and toggles the keyboard
    // through toggleSoftInput.
    textView.setOnClickListener {
        edit.isFocusable = true
        edit.isFocusableInTouchMode = true
        edit.requestFocus()
        it.context.toggleSoftInput(edit)
    }
    val watcher = object : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        // Every text change copies the EditText's textStr into the TextView, so the TextView
        // mirrors the latest edit; the other two callbacks do nothing.
        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            edit.textStr.run {
                textView.text = this
            }
        }
    }
    // Each call adds another watcher, so calling switchEdit twice on the same EditText registers
    // duplicate listeners.
    edit.addTextChangedListener(watcher)
}
