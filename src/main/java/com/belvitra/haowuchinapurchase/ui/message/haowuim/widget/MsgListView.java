/*
 * Adds a pull-to-refresh header and an optional load-more footer to a ListView. onTouchEvent
 * tracks the finger in mLastY and grows the header through setVisibleHeight while the list is at
 * its top. On release it either starts refreshing, holding the header at full height and calling
 * onRefresh, or collapses the header. mPullRefreshing blocks further pulls until stopRefresh
 * clears it, so the caller must call stopRefresh when loading ends.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvitra.haowuchinapurchase.R;

/**
 * 聊天消息列表：在顶端下拉出现刷新头，拉过头部高度后松手触发 IXListViewListener.onRefresh，
 * 直到 stopRefresh；setPullLoadEnable(true) 时底部有“加载更多”，点按触发 onLoadMore。
 */
public class MsgListView extends ListView {

	/** 下拉和刷新的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 手指移动距离与头部露出高度之比 */
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListener;
	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	private TextView mFooterView;
	private boolean mPullRefreshing;
	private boolean mPullLoadEnable;
	/**
	 * -1 marks no gesture in progress; if a MOVE arrives first, tracking starts from that MOVE's
	 * own position.
	 */
	private float mLastY = -1;

	public MsgListView(Context context) {
		super(context);
		init(context);
	}

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MsgListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.chat_header_height);
		// 头部套在一层 LinearLayout 里：ListView 把高度 0 当作不限高度来量，LinearLayout 量成 0
		LinearLayout holder = new LinearLayout(context);
		mHeaderView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.chat_list_header, holder, false);
		holder.addView(mHeaderView);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.chat_header_hint);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.chat_header_progress);
		// The header is not selectable and takes list position 0, which is why a pull needs
		// getFirstVisiblePosition() to be 0.
		addHeaderView(holder, null, false);
		setVisibleHeight(0);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 是否显示底部的“加载更多” */
	public void setPullLoadEnable(boolean enable) {
		// A repeated call with the same value does nothing, so the footer is never added twice.
		if (enable == mPullLoadEnable) {
			return;
		}
		mPullLoadEnable = enable;
		if (enable) {
			if (mFooterView == null) {
				// The footer is built once and reused across later enable and disable calls.
				mFooterView = new TextView(getContext());
				mFooterView.setGravity(Gravity.CENTER);
				mFooterView.setMinHeight(mHeaderHeight);
				mFooterView.setText(R.string.chat_load_more);
				mFooterView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onLoadMore();
						}
					}
				});
			}
			addFooterView(mFooterView, null, false);
		} else if (mFooterView != null) {
			removeFooterView(mFooterView);
		}
	}

	/** 结束刷新，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setVisibleHeight(0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// Example: a 90 px finger move adds 90 / 1.8 = 50 px of header; the sum is
				// truncated to int, and an upward move below 0 is floored at 0 by
				// setVisibleHeight.
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RATIO));
				setSelection(0);
				// Returning true consumes the move, so the list does not scroll during the pull.
				return true;
			}
			break;
		default:
			// Any other action, such as UP or CANCEL, ends the gesture.
			mLastY = -1;
			if (!mPullRefreshing && getVisibleHeight() > 0) {
				// Example with a 60 px header: a release at 70 px starts a refresh and snaps the
				// header to 60, while a release at 40 px collapses it to 0.
				if (getVisibleHeight() >= mHeaderHeight) {
					mPullRefreshing = true;
					setVisibleHeight(mHeaderHeight);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int getVisibleHeight() {
		// The layout height records how far the header is pulled; the setVisibleHeight(0) call in
		// init makes it a pixel count.
		return mHeaderView.getLayoutParams().height;
	}

	/** 头部露出的高度，并按高度和状态换提示 */
	private void setVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
		// While refreshing, the hint shows loading with the spinner; otherwise it shows release or
		// pull, depending on whether the full height is reached.
		if (mPullRefreshing) {
			mHeaderHint.setText(R.string.chat_header_loading);
			mHeaderProgress.setVisibility(View.VISIBLE);
		} else {
			mHeaderHint.setText(height >= mHeaderHeight ? R.string.chat_header_release : R.string.chat_header_pull);
			mHeaderProgress.setVisibility(View.GONE);
		}
	}
}
