/*
 * Builds the library's drag-sort list and, unless use_default_controller is false, installs a
 * DragSortTouchListener set up from the same styled attributes. That listener then serves as both
 * the float-view manager and the touch listener.
 */
package com.cyvivio.app.widget.drag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.mobeta.android.dslv.R;

/**
 * The drag-sort-listview library's list, driven by this package's DragSortTouchListener instead
 * of the library's own controller. The list reads the library's DragSortListView attributes.
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    /** Receives a finished drag: the row moved from one adapter position to another. */
    public interface DropListener extends com.mobeta.android.dslv.DragSortListView.DropListener {
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Absent attributes fall back to no handle ids (0), start mode 0, remove mode 1, sorting
        // on, fling removal off and a black float background.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView, 0, 0);
        try {
            if (a.getBoolean(R.styleable.DragSortListView_use_default_controller, true)) {
                DragSortTouchListener controller = new DragSortTouchListener(this,
                        a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0),
                        a.getInt(R.styleable.DragSortListView_drag_start_mode, 0),
                        a.getInt(R.styleable.DragSortListView_remove_mode, 1),
                        a.getResourceId(R.styleable.DragSortListView_click_remove_id, 0),
                        a.getResourceId(R.styleable.DragSortListView_fling_handle_id, 0));
                controller.setFlingEnabled(a.getBoolean(R.styleable.DragSortListView_remove_enabled, false));
                controller.setDragEnabled(a.getBoolean(R.styleable.DragSortListView_sort_enabled, true));
                controller.setBackgroundColor(a.getColor(R.styleable.DragSortListView_float_background_color, Color.BLACK));
                // Registering the one controller in both roles lets its touch handling and its
                // float-view callbacks act on the same drag.
                setFloatViewManager(controller);
                setOnTouchListener(controller);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if building the controller throws.
            a.recycle();
        }
    }
}
