/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Android-PullToRefresh),
 * written from this app's calls: a vertical LinearLayout holding a header and the refreshable view.
 * Dragging down while the refreshable view is at its top pulls the header open; letting go past
 * the header's full height shows "正在刷新" and calls OnRefreshListener.onRefresh, and
 * onRefreshComplete() closes the header again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout whose header grows in height as the finger drags down over the refreshable
 * view, and which refreshes when released past the full height. Unlike the library, it pulls only
 * from the top: there are no modes, no pull from the end and no setRefreshing.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Finger travel per pixel of header. */
    private static final float FRICTION = 2f;

    private final LoadingLayout header;
    private final T refreshableView;
    private final int touchSlop;
    /** Full header height: the pull needed to refresh, and the height while refreshing. */
    private final int headerHeight;
    private OnRefreshListener<T> onRefreshListener;
    private float downX, downY;
    private boolean pulling;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new LoadingLayout(context);
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context);
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Makes the view that is pulled; it must not take this layout's id. */
    protected abstract T createRefreshableView(Context context);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Hands out the header view itself, where the library returns an ILoadingLayout proxy.
     */
    public LoadingLayout getLoadingLayoutProxy() {
        return header;
    }

    /** Ends the refresh: the header closes. */
    public void onRefreshComplete() {
        // The header closes at once even when no refresh is running, whereas the library resets
        // only while refreshing and scrolls back smoothly.
        refreshing = false;
        pulling = false;
        header.setState(LoadingLayout.PULL);
        setHeaderHeight(0);
    }

    /** True when the refreshable view cannot scroll further up. */
    private boolean isReadyForPull() {
        return refreshableView.getVisibility() != VISIBLE || !refreshableView.canScrollVertically(-1);
    }

    private boolean startsPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        return !refreshing && dy > touchSlop && dy > Math.abs(ev.getX() - downX) && isReadyForPull();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && startsPull(ev)) {
                    pulling = true;
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch, e.g. over an empty list.
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !startsPull(ev)) {
                    return true;
                }
                pulling = true;
                int h = (int) Math.max(0, (ev.getY() - downY) / FRICTION);
                setHeaderHeight(h);
                header.setState(h >= headerHeight ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && header.getLayoutParams().height >= headerHeight) {
                        refreshing = true;
                        setHeaderHeight(headerHeight);
                        header.setState(LoadingLayout.REFRESHING);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int h) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp.height != h) {
            lp.height = h;
            header.setLayoutParams(lp);
        }
    }

    /** The header: a state line and, once set, the last-updated line. */
    public static class LoadingLayout extends LinearLayout {
        static final int PULL = 0, RELEASE = 1, REFRESHING = 2;
        private final TextView stateText;
        private final TextView labelText;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            setPadding(0, 0, 0, pad);
            stateText = new TextView(context);
            stateText.setTextColor(Color.GRAY);
            stateText.setTextSize(14);
            addView(stateText);
            labelText = new TextView(context);
            labelText.setTextColor(Color.GRAY);
            labelText.setTextSize(12);
            labelText.setVisibility(GONE);
            addView(labelText);
            setState(PULL);
        }

        void setState(int state) {
            // Fixed Chinese texts with no arrow or spinner image, where the library's header takes
            // its labels from string resources.
            stateText.setText(state == REFRESHING ? "正在刷新..." : state == RELEASE ? "松开刷新" : "下拉刷新");
        }

        public void setLastUpdatedLabel(CharSequence label) {
            labelText.setText(label);
            labelText.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        }
    }
}
