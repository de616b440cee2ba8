/*
 * Wraps a BaseAdapter in EndlessAdapter, supplying a footer as the pending view and handing the
 * load step to an ILoadNextListener. Once a page has loaded, the caller reports through
 * appendDataEnd whether appending should go on.
 */
package com.belvitra.haowuchinapurchase.ui.my.adapter.purchase;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvitra.haowuchinapurchase.widget.adapter.EndlessAdapter;
import com.belvitra.haowuchinapurchase.widget.adapter.EndlessListViewFooter;

/**
 * 置业顾问的管理-列表
 */
public class CommonPurchaseEndlessAdapter extends EndlessAdapter implements EndlessAdapter.IEndLessAdapterListener {

	private float density;
	private ILoadNextListener ilListener;
	private EndlessListViewFooter endlessListViewFooter;

	public CommonPurchaseEndlessAdapter(Context ctxt, BaseAdapter nCAdapter, ILoadNextListener ilListener) {
		super(nCAdapter);
		this.ilListener = ilListener;
		this.density = ctxt.getResources().getDisplayMetrics().density;
	}
	
	@Override
	protected View getPendingView(ViewGroup parent) {
		endlessListViewFooter = new EndlessListViewFooter(parent.getContext());
		// The footer is 60dp turned into pixels with the screen density, so density 2.0 gives 120
		// px.
		endlessListViewFooter.setVisiableHeight((int)(60 * this.density));
		return endlessListViewFooter;
	}

	@Override
	protected void mycacheInBackground() {
		ilListener.endlessLoadNextPage();
		// The listener is asked for the next page first, and only then is appending restarted.
		restartAppending();
	}
	
	public interface ILoadNextListener{
		void endlessLoadNextPage();
	}
	
	/**
	 *
	 * 刷新数据结束 根据数据多少判断是否继续加载更多（下一页）
	 * @param isContinue 是否继续加载更多（下一页）
	 */
	@Override
	public void appendDataEnd(boolean isContinue) {
		// The flag is set before onDataReady, so the refresh sees whether another page may follow.
		setKeepOnAppending(isContinue);
		onDataReady();
	}
	
}
