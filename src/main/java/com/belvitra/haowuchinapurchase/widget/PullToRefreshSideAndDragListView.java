package com.belvitra.haowuchinapurchase.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.yydcdut.sdlv.SlideAndDragListView;

/**
 * Pull-to-refresh around a SlideAndDragListView (rows with slide menus, drag to sort).
 * Row 0 of the list is an empty header, as in the other pull-to-refresh lists, so item i is at
 * list position i + 1; PurchaseManageActivity subtracts 1 from the positions it is given.
 */
public class PullToRefreshSideAndDragListView<T> extends PullToRefreshBase<SlideAndDragListView<T>> {

    public PullToRefreshSideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SlideAndDragListView<T> createRefreshableView(Context context) {
        SlideAndDragListView<T> lv = new SlideAndDragListView<T>(context);
        lv.setId(android.R.id.list);
        lv.addHeaderView(new View(context), null, false);
        return lv;
    }

    /** Shown instead of the list while its adapter is missing or empty. */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }
}
