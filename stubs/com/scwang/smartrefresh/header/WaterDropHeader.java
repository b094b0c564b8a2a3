// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written from this app's callers (not the real library).
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/** Kept by SmartRefreshLayout as its header; it is not drawn. */
public class WaterDropHeader extends View implements RefreshHeader {
    public WaterDropHeader(Context context) {
        this(context, null);
    }

    public WaterDropHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
