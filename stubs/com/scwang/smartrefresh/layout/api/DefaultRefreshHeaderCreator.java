// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written from this app's callers (not the real library).
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
