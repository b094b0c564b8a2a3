// Stand-in for BRVAH 2.x (com.chad.library.adapter.base), written from this app's callers (not the real library).
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, K extends BaseViewHolder>
        extends BaseQuickAdapter<T, K> {

    private final Map<Integer, Integer> layouts = new HashMap<>();

    public BaseMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    public int getItemViewType(int position) {
        // A null item throws here, whereas BRVAH 2.x gives such a row its default view type.
        return mData.get(position).getItemType();
    }

    @Override
    protected int getLayoutId(int viewType) {
        Integer layout = layouts.get(viewType);
        if (layout == null) throw new IllegalStateException("no layout added for item type " + viewType);
        return layout;
    }

    @Override
    protected void bind(K holder, T item) {
        convert(holder, item);
    }

    protected abstract void convert(K helper, T item);
}
