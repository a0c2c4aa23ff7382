// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x (com.chad.library.adapter.base.entity.MultiItemEntity).
package com.chad.library.adapter.base.entity;

/** A row of a multi-type list; its item type picks the layout registered with addItemType. */
public interface MultiItemEntity {
    int getItemType();
}
