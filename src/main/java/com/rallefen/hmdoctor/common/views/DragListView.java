/*
 * A RecyclerView that always uses a vertical LinearLayoutManager; any drag reordering has to be
 * attached by the adapter or caller.
 */
package com.rallefen.hmdoctor.common.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可拖动排序的列表（拖动由适配器的 ItemTouchHelper 处理，如 GroupListAdapter）
 */
public class DragListView extends RecyclerView {

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout manager is set in the constructor, so a layout manager named in XML is
        // replaced.
        setLayoutManager(new LinearLayoutManager(context));
    }
}
