/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshListView (Android-PullToRefresh):
 * a PullToRefreshBase around a plain ListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gets no attrs here; the library's createRefreshableView takes (Context, AttributeSet).
     */
    @Override
    protected ListView createRefreshableView(Context context) {
        ListView lv = new ListView(context);
        lv.setId(android.R.id.list);
        return lv;
    }
}
