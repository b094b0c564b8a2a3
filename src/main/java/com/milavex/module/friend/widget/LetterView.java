/*
 * onDraw and dispatchTouchEvent split the view's height into equal bands, one per entry in
 * mContent, so a band drawn at one place is the band a touch there selects. A touch or slide turns
 * its Y into an index. Only when that index changes does the view report the letter, show it in
 * the overlay and store it in mChoose, which onDraw highlights. Up or cancel clears mChoose and
 * hides the overlay. setContent swaps the list and redraws.
 */
package com.milavex.module.friend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引栏：竖排显示 content 中的字母，按住或滑动时回调当前字母，
 * 并在 textView（若已设置）中放大显示该字母，松手后隐藏。
 *
 * content defaults to A to Z followed by "#"; the contacts screen replaces it with "*", A to Z,
 * "#".
 */
public class LetterView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> mContent = new ArrayList<>();
    private TextView mTextView;
    private OnTouchingLetterChangedListener mListener;
    /** Index of the letter under the finger, -1 when not touched. */
    private int mChoose = -1;

    public LetterView(Context context) {
        this(context, null);
    }

    public LetterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        for (char c = 'A'; c <= 'Z'; c++) {
            mContent.add(String.valueOf(c));
        }
        mContent.add("#");
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public List<String> getContent() {
        return mContent;
    }

    public void setContent(List<String> content) {
        // A null list becomes empty, which both drawing and touch treat as nothing to show. The
        // caller's list is kept as given, so its later changes appear on the next redraw.
        mContent = content == null ? new ArrayList<String>() : content;
        invalidate();
    }

    public TextView getTextView() {
        return mTextView;
    }

    /**
     * The overlay that shows the touched letter; may be null.
     */
    public void setTextView(TextView textView) {
        mTextView = textView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = mContent.size();
        if (size == 0) {
            return;
        }
        // Example: a height of 540 with 27 entries gives bands of 20 each.
        float singleHeight = (float) getHeight() / size;
        float x = getWidth() / 2f;
        for (int i = 0; i < size; i++) {
            mPaint.setColor(i == mChoose ? Color.parseColor("#2E5BFF") : Color.parseColor("#666666"));
            // Subtracting half of ascent plus descent centres the glyph on the band's middle. For
            // example, ascent -10 and descent 3 put the baseline 3.5 below the middle.
            float y = singleHeight * i + singleHeight / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
            canvas.drawText(mContent.get(i), x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int size = mContent.size();
        // With no entries or before layout, default handling runs, so nothing divides by a zero
        // height.
        if (size == 0 || getHeight() == 0) {
            return super.dispatchTouchEvent(event);
        }
        // Example: y 100 over height 540 with 27 entries gives 100/540*27 = 5.0, index 5, "F". A
        // small negative y truncates to 0.
        int index = (int) (event.getY() / getHeight() * size);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the choice makes onDraw paint every entry grey again.
                mChoose = -1;
                if (mTextView != null) {
                    mTextView.setVisibility(View.GONE);
                }
                invalidate();
                break;
            default:
                // A slide within one band does not repeat the callback. Positions past either end
                // are out of range and ignored, so the last letter stays chosen.
                if (index != mChoose && index >= 0 && index < size) {
                    String letter = mContent.get(index);
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(letter);
                    }
                    if (mTextView != null) {
                        mTextView.setText(letter);
                        mTextView.setVisibility(View.VISIBLE);
                    }
                    mChoose = index;
                    invalidate();
                }
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }
}
