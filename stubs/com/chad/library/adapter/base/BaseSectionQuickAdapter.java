// Stand-in for BRVAH 2.x (com.chad.library.adapter.base), written from this app's callers (not the real library).
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity<?>, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final int layoutResId;
    private final int sectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(data);
        this.layoutResId = layoutResId;
        this.sectionHeadResId = sectionHeadResId;
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).isHeader ? SectionSpans.SECTION_HEADER_VIEW : 0;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == SectionSpans.SECTION_HEADER_VIEW ? sectionHeadResId : layoutResId;
    }

    @Override
    protected void bind(K holder, T item) {
        if (item.isHeader) convertHead(holder, item);
        else convert(holder, item);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Under a StaggeredGridLayoutManager, headers stay one column wide here, while BRVAH 2.x
        // gives them the full span.
        SectionSpans.attach(recyclerView, this);
    }

    protected abstract void convertHead(K helper, T item);

    protected abstract void convert(K helper, T item);
}
