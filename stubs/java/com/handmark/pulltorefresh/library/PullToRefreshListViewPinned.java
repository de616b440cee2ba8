/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListViewPinned (Android-PullToRefresh
 * with pinned sections): a PullToRefreshBase around a PinnedSectionListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.extras.PinnedSectionListView;

public class PullToRefreshListViewPinned extends PullToRefreshBase<PinnedSectionListView> {

    public PullToRefreshListViewPinned(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gets no attrs, unlike PullToRefreshBase's createRefreshableView(Context, AttributeSet) in
     * the library.
     */
    @Override
    protected PinnedSectionListView createRefreshableView(Context context) {
        PinnedSectionListView lv = new PinnedSectionListView(context);
        lv.setId(android.R.id.list);
        return lv;
    }
}
