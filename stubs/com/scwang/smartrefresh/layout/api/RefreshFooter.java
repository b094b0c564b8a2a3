// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), written from this app's callers (not the real library).
package com.scwang.smartrefresh.layout.api;

/** Marks a footer view made by the default footer creator or given to setRefreshFooter. */
public interface RefreshFooter {
}
