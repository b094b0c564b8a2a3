/*
 * An ExpandableListView that ignores its parent's height limit and measures itself tall enough for
 * every row, so a scrolling parent can scroll it as one block.
 */
package com.milavex.module.friend.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView {

    public CustomExpandableListView(Context context) {
        super(context);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 以最大高度 AT_MOST 测量，使列表展开显示全部条目
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits, because a MeasureSpec keeps its mode in
        // the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height is replaced; the width spec passes through unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
