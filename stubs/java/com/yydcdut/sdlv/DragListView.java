/*
 * Stand-in for com.yydcdut.sdlv.DragListView (SlideAndDragListView): a ListView whose rows can be
 * reordered. Once setCan(true) is on, a drag started on a row (SlideAndDragListView starts it on a
 * long press) moves that row's item inside the list handed to setOnDragListener as the finger moves,
 * and reports ListView positions (header rows counted) to OnDragListener.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

public class DragListView<T> extends ListView {

    public interface OnDragListener {
        /** The row at position was picked up. */
        void onDragViewStart(int position);

        /** The dragged row moved to position. */
        void onDragViewMoving(int position);

        /** The dragged row was let go at position. */
        void onDragViewDown(int position);
    }

    private OnDragListener onDragListener;
    private List<T> dataList;
    private boolean can;
    /** ListView position of the dragged row, or INVALID_POSITION when not dragging. */
    private int dragPosition = INVALID_POSITION;

    public DragListView(Context context) {
        super(context);
    }

    /** data is the list the adapter shows; a drag reorders it. */
    public void setOnDragListener(OnDragListener listener, List<T> data) {
        onDragListener = listener;
        dataList = data;
    }

    /** Turns dragging on or off. */
    public void setCan(boolean can) {
        this.can = can;
    }

    protected boolean isDragging() {
        return dragPosition != INVALID_POSITION;
    }

    /** Whether position (a ListView position) shows an item, not a header, footer or loading row. */
    protected boolean isDataRow(int position) {
        int i = position - getHeaderViewsCount();
        int size = dataList != null ? dataList.size()
                : getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return i >= 0 && i < size;
    }

    /** Starts dragging the row at position; false when dragging is off or the row cannot move. */
    protected boolean startDrag(int position) {
        if (!can || dataList == null || !isDataRow(position)) {
            return false;
        }
        dragPosition = position;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        requestLayout();
        if (onDragListener != null) {
            onDragListener.onDragViewStart(position);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDragging()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY();
                int edge = getHeight() / 8;
                if (y < edge) {
                    scrollListBy(-edge / 4);
                } else if (y > getHeight() - edge) {
                    scrollListBy(edge / 4);
                }
                moveTo(pointToPosition(getWidth() / 2, y));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int end = dragPosition;
                dragPosition = INVALID_POSITION;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                requestLayout();
                if (onDragListener != null) {
                    onDragListener.onDragViewDown(end);
                }
                break;
        }
        return true;
    }

    /** Moves the dragged item to the row under the finger (kept inside the item rows). */
    private void moveTo(int position) {
        if (position == INVALID_POSITION) {
            return;
        }
        int headers = getHeaderViewsCount();
        int to = Math.max(0, Math.min(position - headers, dataList.size() - 1));
        int from = dragPosition - headers;
        if (to == from) {
            return;
        }
        dataList.add(to, dataList.remove(from));
        dragPosition = to + headers;
        notifyChanged();
        if (onDragListener != null) {
            onDragListener.onDragViewMoving(dragPosition);
        }
    }

    /** Tells the innermost reachable adapter that the list changed, so every wrapper hears it. */
    private void notifyChanged() {
        ListAdapter a = getAdapter();
        BaseAdapter base = null;
        while (a != null) {
            if (a instanceof BaseAdapter) {
                base = (BaseAdapter) a;
            }
            a = a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : null;
        }
        if (base != null) {
            base.notifyDataSetChanged();
        }
    }

    /** The dragged row is shown faded. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(first + i == dragPosition ? 0.5f : 1f);
        }
    }
}
