/*
 * Draws one filled bar, a page wide, whose left edge follows the pager's page plus its scroll
 * offset. It registers itself as the ViewPager's page listener and passes each event on to a
 * listener set with setOnPageChangeListener. onPageScrolled and onPageSelected store mCurrentPage
 * and mPositionOffset, which onDraw reads. The fade is a runnable that reposts itself; scrolling,
 * selection and rebinding either set the line opaque or restart the fade. setCurrentItem throws
 * until a pager with an adapter has been bound, and the TabHost overload stores the tabs before
 * binding so that onPageSelected can move them.
 */
package com.belvitra.haowuchinapurchase.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import com.belvitra.haowuchinapurchase.R;

/**
 * Draws an underline, one page wide, under the selected page and slides it while the ViewPager
 * scrolls. Bound with setViewPager(ViewPager, TabHost) it also keeps the TabHost on the pager's
 * page (the TabHost's own listener moves the pager the other way). With fades on, the line fades
 * out a little after the pager stops and shows again when it moves.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

	private static final int FADE_DELAY = 300;
	private static final int FADE_LENGTH = 400;
	private static final int FADE_FRAME_MS = 30;
	/**
	 * Alpha step per frame: 400 / 30 is 13 in integer division, and 255 / 13 gives 19. A full fade
	 * therefore takes 14 frames, the last one clamping 8 to 0, which is about 420 ms.
	 */
	private static final int FADE_BY = 0xFF / (FADE_LENGTH / FADE_FRAME_MS);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mFades = true;

	private ViewPager mViewPager;
	private TabHost mTabHost;
	private ViewPager.OnPageChangeListener mListener;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private int mCurrentPage;
	private float mPositionOffset;

	/**
	 * Lowers alpha by one step and reposts itself every FADE_FRAME_MS until alpha reaches 0. It
	 * stops at once if fades were switched off in the meantime.
	 */
	private final Runnable mFadeRunnable = new Runnable() {
		@Override
		public void run() {
			if (!mFades) {
				return;
			}
			int alpha = Math.max(mPaint.getAlpha() - FADE_BY, 0);
			mPaint.setAlpha(alpha);
			invalidate();
			if (alpha > 0) {
				postDelayed(this, FADE_FRAME_MS);
			}
		}
	};

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(context.getResources().getColor(R.color.color_orange));
	}

	/**
	 * false keeps the line fully shown all the time.
	 */
	public void setFades(boolean fades) {
		if (fades == mFades) {
			return;
		}
		mFades = fades;
		removeCallbacks(mFadeRunnable);
		if (fades) {
			postDelayed(mFadeRunnable, FADE_DELAY);
		} else {
			mPaint.setAlpha(0xFF);
			invalidate();
		}
	}

	public void setSelectedColor(int selectedColor) {
		// setColor also takes the alpha from the new color, so with fades on the current fade
		// alpha is put back and the line stays as faded as it was.
		int alpha = mPaint.getAlpha();
		mPaint.setColor(selectedColor);
		if (mFades) {
			mPaint.setAlpha(alpha);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// A page index left over from a larger adapter is clamped to the last page. setCurrentItem
		// invalidates, so the bar is drawn on the next pass instead of this one.
		if (mCurrentPage >= count) {
			setCurrentItem(count - 1);
			return;
		}
		int paddingLeft = getPaddingLeft();
		// Example: a view 300 px wide with no padding and 3 pages gives a pageWidth of 100; at
		// page 1 with offset 0.5 the bar spans 150 to 250.
		float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1f * count);
		float left = paddingLeft + pageWidth * (mCurrentPage + mPositionOffset);
		float right = left + pageWidth;
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(left, top, right, bottom, mPaint);
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		// Binding the same pager again returns here, so the TabHost overload called with the same
		// pager only replaces mTabHost.
		if (mViewPager == viewPager) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		// A pager without an adapter is refused before any state changes, but only after the old
		// pager's listener has already been removed.
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = viewPager.getCurrentItem();
		mPositionOffset = 0;
		invalidate();
		if (mFades) {
			removeCallbacks(mFadeRunnable);
			postDelayed(mFadeRunnable, FADE_DELAY);
		}
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	/**
	 * Binds the pager and the tabs: when the pager settles on a page, that tab is selected.
	 */
	public void setViewPager(ViewPager view, TabHost tabHost) {
		mTabHost = tabHost;
		setViewPager(view);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		mPositionOffset = 0;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		if (mFades) {
			// Between pages the line is shown fully and any queued fade is cancelled. At offset 0,
			// unless a finger is still dragging, a fade is queued.
			if (positionOffsetPixels > 0) {
				removeCallbacks(mFadeRunnable);
				mPaint.setAlpha(0xFF);
			} else if (mScrollState != ViewPager.SCROLL_STATE_DRAGGING) {
				postDelayed(mFadeRunnable, FADE_DELAY);
			}
		}
		invalidate();

		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// While a scroll runs, onPageScrolled already tracks the position, so only a selection
		// that arrives while idle moves the bar here and restarts the fade from opaque.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
			if (mFades) {
				removeCallbacks(mFadeRunnable);
				mPaint.setAlpha(0xFF);
				postDelayed(mFadeRunnable, FADE_DELAY);
			}
		}
		// Keep the tabs in step; setCurrentTab on the current tab does nothing.
		if (mTabHost != null && mTabHost.getCurrentTab() != position) {
			mTabHost.setCurrentTab(position);
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops a queued fade frame so that it does not run after the view has left the window.
		removeCallbacks(mFadeRunnable);
		super.onDetachedFromWindow();
	}
}
