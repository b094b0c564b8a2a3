// Stand-in for BRVAH 2.x (com.chad.library.adapter.base), written from this app's callers (not the real library).
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
