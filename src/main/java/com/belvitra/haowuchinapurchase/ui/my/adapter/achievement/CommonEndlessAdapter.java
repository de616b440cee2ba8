/*
 * Wraps any BaseAdapter in EndlessAdapter to add a loading footer for page-by-page lists, without
 * pinned sections. A load request is passed to the listener, and the owner reports back through
 * appendDataEnd whether appending should continue.
 */
package com.belvitra.haowuchinapurchase.ui.my.adapter.achievement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvitra.haowuchinapurchase.widget.adapter.EndlessAdapter;
import com.belvitra.haowuchinapurchase.widget.adapter.EndlessListViewFooter;

public class CommonEndlessAdapter extends EndlessAdapter implements EndlessAdapter.IEndLessAdapterListener {

    private EndlessListViewFooter endlessListViewFooter;
    private ILoadNextListener ilListener;
    private float density;

    public CommonEndlessAdapter(Context ctxt, BaseAdapter nCAdapter, ILoadNextListener ilListener) {
        super(nCAdapter);
        this.ilListener = ilListener;
        // Density is read once from the given context and sets the footer's pixel height.
        density = ctxt.getResources().getDisplayMetrics().density;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        endlessListViewFooter = new EndlessListViewFooter(parent.getContext());
        // 60 dp in pixels, truncated: a density of 2.0 gives 120.
        endlessListViewFooter.setVisiableHeight((int) (60 * density));
        return endlessListViewFooter;
    }

    @Override
    protected void mycacheInBackground() {
        // Only triggers the listener. The loaded page is reported later through appendDataEnd.
        ilListener.endlessLoadNextPage();
        restartAppending();
    }

    @Override
    public void appendDataEnd(boolean cacheInBackground) {
        // The owner calls this once a page is in. The flag goes to setKeepOnAppending before
        // onDataReady.
        setKeepOnAppending(cacheInBackground);
        onDataReady();
    }

    /**
     * Implemented by the owner and called from mycacheInBackground to fetch the next page.
     */
    public static interface ILoadNextListener {
        public void endlessLoadNextPage();
    }

}
