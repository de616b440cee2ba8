/*
 * Stand-in for com.yydcdut.sdlv.SlideAndDragListView (SlideAndDragListView): a DragListView whose
 * rows carry the buttons of a Menu. Sliding a row sideways past half its buttons' width opens it
 * (OnSlideListener.onSlideOpen); tapping a button calls OnMenuItemClickListener with (row position,
 * button index on its side, side) and the ITEM_* answer says whether the row stays open, closes or
 * is deleted. A touch anywhere else closes the open row. A long press calls
 * OnListItemLongClickListener and, with dragging on (setCan), starts a drag. All positions are
 * ListView positions, header rows counted.
 */
package com.yydcdut.sdlv;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

public class SlideAndDragListView<T> extends DragListView<T> {

    public interface OnListItemLongClickListener {
        void onListItemLongClick(View view, int position);
    }

    public interface OnListItemClickListener {
        void onListItemClick(View v, int position);
    }

    public interface OnSlideListener {
        /** view is the row's own view, parentView the row holding it and its buttons. */
        void onSlideOpen(View view, View parentView, int position, int direction);

        void onSlideClose(View view, View parentView, int position, int direction);
    }

    public interface OnMenuItemClickListener {
        /** Returns one of Menu.ITEM_NOTHING, ITEM_SCROLL_BACK, ITEM_DELETE_FROM_BOTTOM_TO_TOP. */
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    public interface OnItemDeleteListener {
        void onItemDelete(View view, int position);
    }

    private Menu menu;
    private OnListItemLongClickListener onListItemLongClickListener;
    private OnListItemClickListener onListItemClickListener;
    private OnSlideListener onSlideListener;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnItemDeleteListener onItemDeleteListener;
    private SlideAdapter slideAdapter;

    private final int touchSlop;
    private ItemLayout openItem;
    private int openPosition = INVALID_POSITION;
    private int openDirection;
    private ItemLayout slideItem;
    private int slidePosition;
    private float downX, downY;
    private boolean sliding;
    /** The gesture only closed the open row; the rest of it is eaten. */
    private boolean swallowing;

    public SlideAndDragListView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onListItemClickListener != null && position >= getHeaderViewsCount()) {
                    onListItemClickListener.onListItemClick(contentOf(view), position);
                }
            }
        });
        super.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isDataRow(position) || sliding) {
                    return false;
                }
                if (onListItemLongClickListener != null) {
                    onListItemLongClickListener.onListItemLongClick(contentOf(view), position);
                }
                startDrag(position);
                return true;
            }
        });
    }

    /**
     * One Menu serves every row here; the library can also take several menus, chosen by each
     * row's view type.
     */
    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setOnListItemLongClickListener(OnListItemLongClickListener l) {
        onListItemLongClickListener = l;
    }

    public void setOnListItemClickListener(OnListItemClickListener l) {
        onListItemClickListener = l;
    }

    public void setOnSlideListener(OnSlideListener l) {
        onSlideListener = l;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener l) {
        onMenuItemClickListener = l;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener l) {
        onItemDeleteListener = l;
    }

    /** Each row the adapter makes is put into an ItemLayout with the menu's buttons. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        closeOpen();
        if (slideAdapter != null) {
            slideAdapter.detach();
        }
        slideAdapter = adapter == null ? null : new SlideAdapter(adapter);
        super.setAdapter(slideAdapter);
    }

    private static View contentOf(View row) {
        return row instanceof ItemLayout && ((ItemLayout) row).getContent() != null
                ? ((ItemLayout) row).getContent() : row;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            swallowing = beginGesture(ev);
        }
        if (swallowing) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A new touch; true when it only closes the open row (the rest of the gesture is eaten). */
    private boolean beginGesture(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        sliding = false;
        slideItem = null;
        int pos = pointToPosition((int) downX, (int) downY);
        if (openItem != null) {
            if (pos == openPosition && openItem.isOnMenu(downX - openItem.getLeft())) {
                return false; // the button takes it
            }
            closeOpen();
            return true;
        }
        View child = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
        if (child instanceof ItemLayout && ((ItemLayout) child).hasMenu() && isDataRow(pos)) {
            slideItem = (ItemLayout) child;
            slidePosition = pos;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSlide(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return trackSlide(ev) || super.onTouchEvent(ev);
    }

    /** The slide gesture after its DOWN; true when it takes the event. */
    private boolean trackSlide(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (sliding) {
                    slideItem.setOffset(dx);
                    return true;
                }
                if (slideItem != null && !isDragging() && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    sliding = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    // the list forgets the press (no tap, no long press)
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    slideItem.setOffset(dx);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (sliding) {
                    sliding = false;
                    settle();
                    return true;
                }
                slideItem = null;
                return false;
        }
        return false;
    }

    /** At the end of a slide the row opens if it went past half its buttons, else closes. */
    private void settle() {
        ItemLayout item = slideItem;
        slideItem = null;
        float x = item.getOffset();
        int direction = 0;
        // The row jumps to its open or closed offset at once, where the library scrolls it there
        // with an animation.
        if (x < 0 && item.rightWidth > 0 && -x > item.rightWidth / 2f) {
            direction = MenuItem.DIRECTION_RIGHT;
            item.setOffset(-item.rightWidth);
        } else if (x > 0 && item.leftWidth > 0 && x > item.leftWidth / 2f) {
            direction = MenuItem.DIRECTION_LEFT;
            item.setOffset(item.leftWidth);
        } else {
            item.setOffset(0);
            return;
        }
        openItem = item;
        openPosition = slidePosition;
        openDirection = direction;
        if (onSlideListener != null) {
            onSlideListener.onSlideOpen(item.getContent(), item, slidePosition, direction);
        }
    }

    private void closeOpen() {
        if (openItem == null) {
            return;
        }
        ItemLayout item = openItem;
        int position = openPosition;
        openItem = null;
        openPosition = INVALID_POSITION;
        // Closing snaps the row back at once, with no scroll-back animation as in the library.
        item.setOffset(0);
        if (onSlideListener != null) {
            onSlideListener.onSlideClose(item.getContent(), item, position, openDirection);
        }
    }

    /** A button of an open row was tapped. */
    void onMenuButtonClick(ItemLayout item, View button, int buttonPosition, int direction) {
        int position = getPositionForView(item);
        if (position == INVALID_POSITION) {
            return;
        }
        int result = onMenuItemClickListener == null ? Menu.ITEM_NOTHING
                : onMenuItemClickListener.onMenuItemClick(button, position, buttonPosition, direction);
        if (result == Menu.ITEM_SCROLL_BACK) {
            closeOpen();
        } else if (result == Menu.ITEM_DELETE_FROM_BOTTOM_TO_TOP) {
            // The row closes and onItemDelete is called right away, with no animation of the row
            // collapsing first as the library plays before deleting.
            closeOpen();
            if (onItemDeleteListener != null) {
                onItemDeleteListener.onItemDelete(item.getContent(), position);
            }
        }
    }

    /** Wraps the caller's adapter: each row goes into an ItemLayout, everything else is passed on. */
    private class SlideAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter inner;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        SlideAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(observer);
        }

        void detach() {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemLayout row = convertView instanceof ItemLayout ? (ItemLayout) convertView
                    : new ItemLayout(getContext(), menu, SlideAndDragListView.this);
            row.setContent(inner.getView(position, row.getContent(), row));
            int listPosition = position + getHeaderViewsCount();
            if (row == openItem && listPosition != openPosition) {
                // the open row's view now shows another item
                openItem = null;
                openPosition = INVALID_POSITION;
            }
            if (row != openItem) {
                row.setOffset(0);
            }
            return row;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }
}
