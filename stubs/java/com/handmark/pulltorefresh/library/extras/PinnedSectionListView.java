/*
 * Stand-in for com.handmark.pulltorefresh.library.extras.PinnedSectionListView (pinned-section
 * ListView): rows whose view type the adapter calls pinned are section headers; the header of the
 * section at the top is drawn pinned over the list while it scrolls, and the next header pushes it
 * up. The pinned copy is only drawn, it takes no touches.
 */
package com.handmark.pulltorefresh.library.extras;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

public class PinnedSectionListView extends ListView {

    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private ListAdapter observed;
    private View pinnedView;
    private int pinnedPosition = INVALID_POSITION;
    private int pinnedType;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            pinnedPosition = INVALID_POSITION;
        }

        @Override
        public void onInvalidated() {
            pinnedPosition = INVALID_POSITION;
        }
    };

    /**
     * Only this constructor exists here; the library's view also has the (Context, AttributeSet)
     * constructors that XML inflation needs.
     */
    public PinnedSectionListView(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (observed != null) {
            observed.unregisterDataSetObserver(observer);
        }
        observed = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        pinnedPosition = INVALID_POSITION;
        pinnedView = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pinnedPosition = INVALID_POSITION;
    }

    private PinnedSectionListAdapter pinnedAdapter() {
        ListAdapter a = getAdapter();
        while (a != null && !(a instanceof PinnedSectionListAdapter)) {
            a = a instanceof WrapperListAdapter ? ((WrapperListAdapter) a).getWrappedAdapter() : null;
        }
        return (PinnedSectionListAdapter) a;
    }

    private static boolean isPinned(ListAdapter a, PinnedSectionListAdapter p, int position) {
        int type = a.getItemViewType(position);
        return type >= 0 && p.isItemViewTypePinned(type);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        ListAdapter a = getAdapter();
        PinnedSectionListAdapter p = pinnedAdapter();
        int first = getFirstVisiblePosition();
        if (a == null || p == null || getChildCount() == 0 || first >= a.getCount()) {
            return;
        }
        // the section the top row belongs to
        int section = INVALID_POSITION;
        for (int i = first; i >= 0; i--) {
            if (isPinned(a, p, i)) {
                section = i;
                break;
            }
        }
        int top = getPaddingTop();
        if (section == INVALID_POSITION || (section == first && getChildAt(0).getTop() >= top)) {
            return;
        }
        View v = sectionView(a, section);
        int h = v.getMeasuredHeight();
        // the next section header, once it reaches the pinned one, pushes it up
        int offset = 0;
        for (int i = 1; i < getChildCount() && first + i < a.getCount(); i++) {
            int childTop = getChildAt(i).getTop();
            if (childTop >= top + h) {
                break;
            }
            if (isPinned(a, p, first + i)) {
                offset = childTop - top - h;
                break;
            }
        }
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top + offset);
        // Only the header is drawn; the library's PinnedSectionListView also draws a shadow under
        // the pinned header unless it is turned off.
        v.draw(canvas);
        canvas.restoreToCount(save);
    }

    private View sectionView(ListAdapter a, int section) {
        if (pinnedView == null || pinnedPosition != section) {
            int type = a.getItemViewType(section);
            View convert = pinnedView != null && pinnedType == type ? pinnedView : null;
            pinnedView = a.getView(section, convert, this);
            pinnedType = type;
            pinnedPosition = section;
            int w = getWidth() - getPaddingLeft() - getPaddingRight();
            ViewGroup.LayoutParams lp = pinnedView.getLayoutParams();
            int hs = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            pinnedView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
            pinnedView.layout(0, 0, w, pinnedView.getMeasuredHeight());
        }
        return pinnedView;
    }
}
