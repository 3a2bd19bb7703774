package com.cyvivio.app.widget.drag;

import android.graphics.Point;
import android.view.View;
import android.widget.ListView;

import com.mobeta.android.dslv.SimpleFloatViewManager;

/**
 * Float-view side of a DragSortListView controller: the drag-sort-listview library's
 * SimpleFloatViewManager, whose drag callback subclasses receive as onFloatViewDrag.
 */
public class DragTouchBase extends SimpleFloatViewManager {

    public DragTouchBase(ListView listView) {
        super(listView);
    }

    @Override
    public final void onDragFloatView(View floatView, Point position, Point touch) {
        onFloatViewDrag(floatView, position, touch);
    }

    /**
     * Called on every move of the floating row; position is the float view's top-left corner.
     */
    public void onFloatViewDrag(View floatView, Point position, Point touch) {
    }
}
