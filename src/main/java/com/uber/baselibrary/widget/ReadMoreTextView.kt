package com.uber.baselibrary.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/**
 * 可展开的文本: shows at most collapsedLines lines, ending in an ellipsis. Only while the text is
 * cut short (or expanded) does a click on it toggle between all of it and the short form; other
 * clicks pass on to the parent, e.g. the list row.
 */
class ReadMoreTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    var collapsedLines = 4
        set(value) {
            field = value
            if (!expanded) collapse()
        }

    private var expanded = false

    init {
        collapse()
        setOnClickListener {
            expanded = !expanded
            if (expanded) {
                maxLines = Int.MAX_VALUE
                ellipsize = null
            } else {
                collapse()
            }
        }
        isClickable = false
    }

    /**
     * New text starts collapsed, e.g. when a list row is reused for another item.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        if (expanded) {
            expanded = false
            collapse()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        isClickable = expanded || isTruncated()
    }

    private fun isTruncated(): Boolean {
        val layout = layout ?: return false
        return layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0
    }

    private fun collapse() {
        maxLines = collapsedLines
        ellipsize = TextUtils.TruncateAt.END
    }
}
