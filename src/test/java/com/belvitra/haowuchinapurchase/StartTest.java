/*
 * Tests the start screen. It reads the release info, may show an update dialog, and then routes to
 * login or main depending on whether a user is stored. Each test sets the release entry in
 * Backend.state, or replaces the endpoint's answer, before building StartActivity. It then waits
 * for the dialog through ShadowDialog, clicks one of its buttons, and ends by following the
 * activity that was started.
 */
package com.belvitra.haowuchinapurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.haowuchinapurchase.ui.StartActivity;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.Backend;

public class StartTest extends AppTest {

    @Test
    public void startWithNoUserEndsOnLogin() {
        Robolectric.buildActivity(StartActivity.class).setup();
        follow(LoginActivity.class);
    }

    @Test
    public void startWithStoredUserEndsOnMain() {
        logIn();
        Robolectric.buildActivity(StartActivity.class).setup();
        follow(MainActivity.class);
    }

    /** An optional update: the dialog names the release and its notes; cancel goes on to routing. */
    @Test
    public void optionalUpdateCancelGoesOn() {
        // The release must be set before setup so that the request the screen sends while starting
        // sees it.
        release(2, "N");
        Robolectric.buildActivity(StartActivity.class).setup();
        View d = updateDialog();
        assertEquals("发现新版本 2", text(d, R.id.tv_title));
        // release returns the same JSON object held in Backend.state, so calling it again with the
        // same values only reads back the notes that were set.
        assertEquals(release(2, "N").getString("updateMessage"), text(d, R.id.tv_desc));
        d.findViewById(R.id.btn_cancel).performClick();
        follow(LoginActivity.class);
    }

    /** A forced update says so, and its cancel closes the app instead of going on. */
    @Test
    public void forcedUpdateCancelCloses() {
        release(3, "Y");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        View d = updateDialog();
        assertTrue(text(d, R.id.tv_desc).endsWith("(该版本需要强制更新才能正常使用)"));
        d.findViewById(R.id.btn_cancel).performClick();
        // Cancel may finish the activity after the click returns, so the test waits for that.
        // Having no next started activity then shows that routing was skipped.
        waitUntil("start finished", start::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Update downloads the APK; unsigned, it is deleted and the app routes on. */
    @Test
    public void updateDownloadsAndDropsUnsignedApk() {
        release(2, "N");
        Robolectric.buildActivity(StartActivity.class).setup();
        View d = updateDialog();
        d.findViewById(R.id.btn_update).performClick();
        follow(LoginActivity.class);
        // A progress above 0 shows that the download actually ran before the APK was removed.
        assertTrue("download progress shown", ((ProgressBar) d.findViewById(R.id.pb_down)).getProgress() > 0);
        // The APK is looked up under the external storage root by its file name, and it must be
        // gone.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "置业顾问1.apk").exists());
    }

    /** A release answer that does not parse, or is ok without data, goes on to routing. */
    @Test
    public void oddReleaseAnswerGoesOn() {
        // An empty body does not parse. No user is logged in, so the route still ends on login.
        answer("personalCenter/getReleaseInfo.do", r -> "");
        Robolectric.buildActivity(StartActivity.class).setup();
        follow(LoginActivity.class);
        // This replaces the earlier answer for a second launch: status 1 with no data field.
        answer("personalCenter/getReleaseInfo.do", r -> "{\"status\":\"1\"}");
        Robolectric.buildActivity(StartActivity.class).setup();
        follow(LoginActivity.class);
    }

    /** Sets the stand-in's release (the app's own versionCode is 1). */
    private static JSONObject release(int versionCode, String isforce) {
        JSONObject r = Backend.state.root.getJSONObject("release");
        r.put("versionCode", versionCode);
        r.put("isforce", isforce);
        return r;
    }

    private static View updateDialog() {
        // The latest dialog stays null until the release reply arrives, so both the null check and
        // isShowing are needed.
        waitUntil("update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // The decor view lets text() and findViewById reach the dialog's content.
        return d.getWindow().getDecorView();
    }
}
