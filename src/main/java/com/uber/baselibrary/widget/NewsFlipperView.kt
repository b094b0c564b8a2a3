/*
 * Runs a rotating notice banner. The constructor inflates the flipper layout and sets its enter
 * and exit animations. setData then adds one text view per string and starts auto-flipping. A
 * click passes the index of the currently shown child to the listener set through initListener.
 */
package com.uber.baselibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.uber.baselibrary.R

import kotlinx.android.synthetic.main.item_main_news.view.*
import kotlinx.android.synthetic.main.layout_filpper.view.*

/**
 * 用于公告的轮播
 */
class NewsFlipperView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    // Stays null until initListener is called, so earlier clicks report nothing.
    private var listener: OnFlipperClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_filpper, this)
        mFlipperView.setInAnimation(context, R.anim.news_bottom_in)
        mFlipperView.setOutAnimation(context, R.anim.news_bottom_out)
        mFlipperView.setOnClickListener {
            if (listener != null)
                listener?.onClick(mFlipperView.getDisplayedChild())
        }
    }

    interface OnFlipperClickListener {
        fun onClick(position: Int)
    }

    fun initListener(listener: OnFlipperClickListener) {
        this.listener = listener
    }

    fun setData(data: Collection<String>) {
        for (d in data) {
            // Views are appended, so calling setData again adds to the existing entries instead of
            // replacing them.
            mFlipperView.addView(buildView(d))
        }
        // With zero or one string nothing flips; a single entry stays shown.
        if (data.size > 1)
            mFlipperView.startFlipping()
    }

    private fun buildView(d: String): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_main_news, null)
        view.task1.text = d
        return view
    }

}
