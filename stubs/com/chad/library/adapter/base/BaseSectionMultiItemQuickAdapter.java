// Stand-in for BRVAH 2.x (com.chad.library.adapter.base), written from this app's callers (not the real library).
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.SectionMultiEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseSectionMultiItemQuickAdapter<T extends SectionMultiEntity<?>, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final int sectionHeadResId;
    private final Map<Integer, Integer> layouts = new HashMap<>();

    public BaseSectionMultiItemQuickAdapter(int sectionHeadResId, List<T> data) {
        super(data);
        this.sectionHeadResId = sectionHeadResId;
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        T item = mData.get(position);
        return item.isHeader ? SectionSpans.SECTION_HEADER_VIEW : item.getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        if (viewType == SectionSpans.SECTION_HEADER_VIEW) return sectionHeadResId;
        Integer layout = layouts.get(viewType);
        if (layout == null) throw new IllegalStateException("no layout added for item type " + viewType);
        return layout;
    }

    @Override
    protected void bind(K holder, T item) {
        if (item.isHeader) convertHead(holder, item);
        else convert(holder, item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        SectionSpans.attach(recyclerView, this);
    }

    protected abstract void convertHead(K helper, T item);

    protected abstract void convert(K helper, T item);
}
