// Stand-in for BRVAH 2.x (com.chad.library.adapter.base), written from this app's callers (not the real library).
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** In a grid, section headers take the whole row. */
final class SectionSpans {
    static final int SECTION_HEADER_VIEW = 0x00000444;

    private SectionSpans() {
    }

    static void attach(final RecyclerView recyclerView, final RecyclerView.Adapter<?> adapter) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) return;
        final GridLayoutManager grid = (GridLayoutManager) manager;
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == SECTION_HEADER_VIEW ? grid.getSpanCount() : 1;
            }
        });
    }
}
