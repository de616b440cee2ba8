/*
 * Stand-in for me.imid.swipebacklayout.lib.app.SwipeBackActivity (SwipeBackLayout): a plain
 * FragmentActivity. The edge swipe that closes the screen is not done here; only its on/off flag
 * is kept.
 */
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
    private boolean swipeBackEnable = true;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }
}
