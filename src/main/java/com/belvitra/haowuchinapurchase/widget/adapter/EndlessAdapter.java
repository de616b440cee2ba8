package com.belvitra.haowuchinapurchase.widget.adapter;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and, while more data may come, appends one pending row (the loading
 * footer) after its rows. When that row is first shown, mycacheInBackground() is asked for the
 * next page; the subclass answers later through setKeepOnAppending(more) and onDataReady(), which
 * drops the pending row or makes a fresh one ready for the next page. Changes of the wrapped
 * adapter are passed on to the list.
 */
public abstract class EndlessAdapter extends BaseAdapter {

	/**
	 * What a screen calls once a page has arrived: true if another page may follow.
	 */
	public interface IEndLessAdapterListener {
		void appendDataEnd(boolean cacheInBackground);
	}

	private final ListAdapter wrapped;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private View pendingView = null;
	private boolean keepOnAppending = true;
	/** True while mycacheInBackground runs. */
	private boolean inLoadCall = false;
	/** The page was answered (onDataReady) before mycacheInBackground returned. */
	private boolean answeredInLoadCall = false;

	/** Asks for the next page for one loading row. */
	private final class LoadNext implements Runnable {
		private final View row;

		LoadNext(View row) {
			this.row = row;
		}

		@Override
		public void run() {
			// A page came in since the row asked: that row is gone, and a new one asks if it shows.
			if (row != pendingView) {
				return;
			}
			inLoadCall = true;
			answeredInLoadCall = false;
			try {
				mycacheInBackground();
			} finally {
				inLoadCall = false;
			}
		}
	}

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * The row shown while the next page loads.
	 */
	protected abstract View getPendingView(ViewGroup parent);

	/**
	 * Starts loading the next page. Runs on the main thread, after the pending row was shown; the
	 * result comes back through setKeepOnAppending and onDataReady.
	 */
	protected abstract void mycacheInBackground();

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	/**
	 * Whether the pending row is shown, so that reaching it loads another page.
	 */
	public void setKeepOnAppending(boolean newValue) {
		keepOnAppending = newValue;
	}

	/**
	 * Shows the pending row again (if it was gone) so that paging goes on. Inside
	 * mycacheInBackground it gives way to an answer that already came back there.
	 */
	public void restartAppending() {
		if (inLoadCall && answeredInLoadCall) {
			return;
		}
		if (!keepOnAppending) {
			keepOnAppending = true;
			notifyDataSetChanged();
		}
	}

	/**
	 * The page asked for has been handled: the next time the pending row shows, the next page is
	 * asked for.
	 */
	public void onDataReady() {
		if (inLoadCall) {
			answeredInLoadCall = true;
		}
		pendingView = null;
		notifyDataSetChanged();
	}

	private boolean isPendingRow(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (position >= wrapped.getCount()) {
			return null;
		}
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		if (position >= wrapped.getCount()) {
			return -1;
		}
		return wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getItemViewType(int position) {
		if (isPendingRow(position)) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		if (isPendingRow(position)) {
			return false;
		}
		return wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isPendingRow(position)) {
			if (pendingView == null) {
				pendingView = getPendingView(parent);
				// Not from inside the list's layout pass: the load may change the data.
				handler.post(new LoadNext(pendingView));
			}
			return pendingView;
		}
		return wrapped.getView(position, convertView, parent);
	}
}
