package com.belvitra.dev.widget;

/**
 * @category 监听事件
 */
public interface SwipeListViewListener {
	/**
	 * @category 监听事件
	 * @param position
	 */
	public void onOpened(int position, boolean toRight);
	/**
	 * @category 监听事件
	 * @param position
	 */
	public void onClosed(int position, boolean fromRight);
	/**
	 * @category 监听事件
	 */
	public void onListChanged();
	/**
	 * @category 监听事件
	 * @param position
	 */
	public void onMove(int position, float x);
	/**
	 * @category 监听事件
	 * @param position
	 */
	public void onStartOpen(int position, int action, boolean right);
	/**
	 * @category 监听事件
	 * @param position
	 */
	public void onStartClose(int position, boolean right);
	/**
	 * @category 监听事件
	 * @param position
	 */
	public void onClickFrontView(int position);
	/**
	 * @category 监听事件
	 * @param position
	 */
	public void onClickBackView(int position);
	/**
	 * @category 监听事件
	 * @param reverseSortedPositions
	 */
	public void onDismiss(int[] reverseSortedPositions);
	/**
	 * @category 监听事件
	 * @param position
	 */
	public int onChangeSwipeMode(int position);

}
