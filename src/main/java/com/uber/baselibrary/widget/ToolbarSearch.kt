/*
 * A toolbar search bar that works in one of two modes chosen by jumpSearch: a tappable hint that
 * reports taps through searchClick, or an editable field. In edit mode every text change shows or
 * hides the clear button and passes the text to searchBack. The keyboard's search action sends
 * non-empty text to doSearch. The XML attributes are read before visibility is set, so the mode
 * follows the layout attributes.
 */
package com.uber.baselibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.uber.baselibrary.R
import com.uber.baselibrary.expansion.setVisible
import com.uber.baselibrary.expansion.textStr
import com.uber.baselibrary.expansion.yes

import org.jetbrains.anko.sdk27.coroutines.textChangedListener

class ToolbarSearch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    //用于输入搜索
    var doSearch:((str:String)->Unit)?=null

    //输入框内容变更
    var searchBack:((str:String)->Unit)?=null
    //跳转布局
    var jumpSearch:Boolean=true
    //跳转搜索内容
    var searchHintStr:String?=null
    //搜索显示跳转
    var searchClick:(()->Unit)?=null

    /**
     * 初始化
     **/
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_toolbar_search, this)
        attrs?.let{
            val tarr = context.obtainStyledAttributes(it, R.styleable.ToolbarSearch)
            tarr?.apply {
                searchHintStr=getString(R.styleable.ToolbarSearch_searchHint)
                // Defaults to true, so a view without the attribute shows the hint and hides the
                // edit field.
                jumpSearch=getBoolean(R.styleable.ToolbarSearch_jumpSearch,true)
                recycle()
            }
        }

        //初始化
        findViewById<TextView>(R.id.searchHint).setVisible(jumpSearch)
        // Visibility is decided once, here; setting jumpSearch later does not swap the two views.
        findViewById<EditText>(R.id.searchEdit).setVisible(!jumpSearch)
        findViewById<EditText>(R.id.searchEdit).textChangedListener {
            // Also fires for the empty text set by the clear button, so clearing calls searchBack
            // with the emptied text.
            onTextChanged { s, start, before, count ->
                findViewById<ImageView>(R.id.clearSearch).setVisible(findViewById<EditText>(R.id.searchEdit).textStr.isNotEmpty())
                searchBack?.invoke(findViewById<EditText>(R.id.searchEdit).textStr)
            }
        }
        findViewById<EditText>(R.id.searchEdit).setOnEditorActionListener { v, actionId, event ->
            when(actionId){
                EditorInfo.IME_ACTION_SEARCH->{ //系统软键盘的搜索按钮
                    // Empty input shows a toast instead of calling doSearch; returning true
                    // consumes the action in both cases.
                    if (findViewById<EditText>(R.id.searchEdit).textStr.isEmpty()) {
                        Toast.makeText(v.context,"请输入搜索内容",Toast.LENGTH_SHORT).show()
                    }else{
                        doSearch?.invoke(findViewById<EditText>(R.id.searchEdit).textStr)
                    }
                    true
                }
                else->false
            }
        }
        findViewById<TextView>(R.id.searchHint).setOnClickListener {
            // Uses jumpSearch as it is at tap time, not its value at construction.
            jumpSearch.yes{
                searchClick?.invoke()
            }
        }
        findViewById<ImageView>(R.id.clearSearch).setOnClickListener {
            findViewById<EditText>(R.id.searchEdit).setText("")
        }
    }
}
