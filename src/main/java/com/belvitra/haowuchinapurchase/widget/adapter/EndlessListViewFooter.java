package com.belvitra.haowuchinapurchase.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belvitra.haowuchinapurchase.R;

/**
 * The pending row of an EndlessAdapter: a spinner and "加载中..." in a content area whose height
 * is set with setVisiableHeight.
 */
public class EndlessListViewFooter extends LinearLayout {

	private View mContentView;

	public EndlessListViewFooter(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.widget_endless_list_footer, this, true);
		mContentView = findViewById(R.id.main_footer_content);
	}

	/**
	 * Height in pixels of the footer's content; 0 or less collapses it.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
		lp.height = height;
		mContentView.setLayoutParams(lp);
	}
}
