/*
 * Restricts the drag-sort list's gestures on the favorites screen. Drag and fling starts pass
 * through movable, which turns any row that is not a group or favorite into MISS so it cannot be
 * picked up. onCreateFloatView remembers where the drag began. onDragFloatView then clamps the
 * floating row against the favorites header, on the side it started from.
 */
package com.elvaza.cta.utils;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.elvaza.cta.R;
import com.elvaza.cta.adapters.FavoritesAdapter;
import com.elvaza.cta.adapters.FavoritesAdapter.ViewType;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

/**
 * Drag-sort controller of the favorites list. A row is dragged up or down, or flung sideways to
 * remove it, by its handle; only group and favorite rows move, and a dragged row stays in its own
 * section: groups above the favorites header, favorites below it.
 */
public class FavoritesController extends DragSortController {

    private final DragSortListView list;
    private final FavoritesAdapter adapter;
    /**
     * Adapter position of the favorites header; a negative value turns off the clamp.
     */
    private int dividerPosition;
    /**
     * Set when the float view is created, because onDragFloatView is not given the position.
     */
    private int dragPosition;

    public FavoritesController(DragSortListView list, FavoritesAdapter adapter) {
        super(list, R.id.favorites_handle, DragSortController.ON_DRAG, DragSortController.FLING_REMOVE);
        this.list = list;
        this.adapter = adapter;
        updateDividerPosition();
    }

    /**
     * Takes the favorites header position from the adapter; called whenever its rows change.
     */
    public void updateDividerPosition() {
        dividerPosition = adapter.getFavoritesHeaderPosition();
    }

    @Override
    public int startDragPosition(MotionEvent ev) {
        return movable(super.startDragPosition(ev));
    }

    @Override
    public int startFlingPosition(MotionEvent ev) {
        return movable(super.startFlingPosition(ev));
    }

    private int movable(int position) {
        if (position == MISS)
            return MISS;
        ViewType type = adapter.getItemViewTypeEnum(position);
        return (type == ViewType.GROUP || type == ViewType.FAVORITE) ? position : MISS;
    }

    @Override
    public View onCreateFloatView(int position) {
        dragPosition = position;
        return super.onCreateFloatView(position);
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        super.onDragFloatView(floatView, floatPoint, touchPoint);
        // the header, when it is on screen, bounds the dragged row
        View divider = list.getChildAt(dividerPosition - list.getFirstVisiblePosition());
        if (dividerPosition < 0 || divider == null)
            return;
        if (dragPosition > dividerPosition) {
            // A row from below stays below. With the header's bottom at 300 and a 2 px divider,
            // the row's top is held at 302 or further down.
            int limit = divider.getBottom() + list.getDividerHeight();
            floatPoint.y = Math.max(floatPoint.y, limit);
        } else {
            int limit = divider.getTop() - list.getDividerHeight() - floatView.getHeight();
            floatPoint.y = Math.min(floatPoint.y, limit);
        }
    }
}
