package com.belvitra.haowuchinapurchase;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup, named in robolectric.properties: Robolectric's own ShadowTabHost and ShadowTabSpec
 * fake TabHost (tab indicators go into the TabHost instead of its TabWidget, and tab specs keep
 * their indicator and content to themselves), so a screen that reads its TabWidget's tabs fails.
 * These two shadows implement nothing, so the framework's real TabHost runs, as on a phone.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
