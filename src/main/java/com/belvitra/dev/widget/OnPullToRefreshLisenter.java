package com.belvitra.dev.widget;

/**
 * 刷新监听
 * 
 * @category 刷新监听
 */
public interface OnPullToRefreshLisenter {
	/**
	 * @category 向下刷新
	 */
	void onPullDownToRefresh();

	/**
	 * @category 向上刷新
	 */
	void onPullUpToRefresh();
}
