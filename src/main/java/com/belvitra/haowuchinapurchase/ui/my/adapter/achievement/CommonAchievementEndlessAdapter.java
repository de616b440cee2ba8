/*
 * Wraps a BaseAdapter in EndlessAdapter so the list gets a loading footer and pages of achievement
 * rows. When more data is wanted, the listener is told to load the next page. The owner then calls
 * appendDataEnd with a flag for whether to keep appending. Pinning decisions are handed to the
 * wrapped adapter.
 */
package com.belvitra.haowuchinapurchase.ui.my.adapter.achievement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.handmark.pulltorefresh.library.extras.PinnedSectionListView;
import com.belvitra.haowuchinapurchase.widget.adapter.EndlessAdapter;
import com.belvitra.haowuchinapurchase.widget.adapter.EndlessListViewFooter;

public class CommonAchievementEndlessAdapter extends EndlessAdapter implements EndlessAdapter.IEndLessAdapterListener,PinnedSectionListView.PinnedSectionListAdapter {

	private EndlessListViewFooter endlessListViewFooter;
	private ILoadNextListener ilListener;
	private float density;

	public CommonAchievementEndlessAdapter(Context ctxt, BaseAdapter nCAdapter, ILoadNextListener ilListener) {
		super(nCAdapter);
		this.ilListener = ilListener;
		// Screen density, used to convert the footer height from dp to pixels.
		density = ctxt.getResources().getDisplayMetrics().density;
	}

	@Override
	protected View getPendingView(ViewGroup parent) {
		endlessListViewFooter = new EndlessListViewFooter(parent.getContext());
		// 60 dp in pixels, truncated by the cast: a density of 2.0 gives 120 and 2.625 gives 157.
		endlessListViewFooter.setVisiableHeight((int) (60 * density));
		return endlessListViewFooter;
	}

	@Override
	protected void mycacheInBackground() {
		// Only starts the load through the listener. The result comes back later through
		// appendDataEnd.
		ilListener.endlessLoadNextPage();
		restartAppending();
	}

	@Override
	public void appendDataEnd(boolean cacheInBackground) {
		// The caller's flag is handed to setKeepOnAppending before onDataReady is called.
		setKeepOnAppending(cacheInBackground);
		onDataReady();
	}

	public static interface ILoadNextListener {
        public void endlessLoadNextPage();
    }

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// The wrapped adapter must be an AchievementAdapter. Any other BaseAdapter passed to the
		// constructor makes this cast throw ClassCastException.
		return ((AchievementAdapter) getWrappedAdapter()).isItemViewTypePinned(viewType);
	}
}
