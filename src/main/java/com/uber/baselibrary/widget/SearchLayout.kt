/*
 * Wraps an inflated search layout holding an input field and a delete icon, and turns user actions
 * into calls on an optional listener. Touching the field shows the keyboard and reports search
 * mode on, the delete icon clears the text, hides the keyboard and reports search mode off, and
 * each text change reports the current text. Events before a listener is set are dropped.
 */
package com.uber.baselibrary.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import com.uber.baselibrary.R
import com.uber.baselibrary.util.closeInput
import com.uber.baselibrary.util.showInput

/**
 *
 * 输入框布局封装
 *
 * @property mListener ModeSwitchListener?
 * @property mEdit EditText
 * @property mDelete ImageView
 */
class SearchLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttrs: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttrs) {

    private var mListener: ModeSwitchListener? = null
    private val mEdit: EditText
    private val mDelete: ImageView

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_search, this)
        mEdit = findViewById(R.id.input)
        mDelete = findViewById(R.id.delete)
        mDelete.setOnClickListener {
            // Clearing the text also fires afterTextChanged, so the listener gets isInSearch with
            // an empty string before isInSearchMode(false).
            mEdit.setText("")
            closeInput(context, mEdit)
            mListener?.isInSearchMode(false)
        }
        // Runs on every touch event of a gesture, so search mode on may be reported several times;
        // returning false leaves focus and cursor handling to the field.
        mEdit.setOnTouchListener { _: View?, _: MotionEvent? ->
            showInput(context, mEdit)
            mListener?.isInSearchMode(true)
            false
        }
        mEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mListener?.isInSearch(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    fun setModeSwitchListener(listener: ModeSwitchListener?) {
        mListener = listener
    }

    interface ModeSwitchListener {
        /**
         * 当前是否处于搜索模式中
         *
         * @param searchMode
         */
        fun isInSearchMode(searchMode: Boolean)

        /**
         * 正在搜索
         *
         * @param search
         */
        fun isInSearch(search: String)
    }
}
