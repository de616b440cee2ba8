package com.belvitra.haowuchinapurchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IMService;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.OtherLoginWayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Base of the app's tests: the back-end stand-in runs in-process, fresh from its seed each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "123456";

    private IMService im;
    private final Map<String, Backend.Endpoint> replaced = new HashMap<String, Backend.Endpoint>();

    @Before
    public void startBackend() throws Exception {
        Backend.start(Integer.getInteger("backend.port", 18765));
        Backend.reset();
        // EventBus's default instance is a static: without this, screens of earlier tests still
        // get this test's events.
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // A phone hands bound screens the chat service's binder; Robolectric does once told to.
        android.app.Application app = RuntimeEnvironment.getApplication();
        im = Robolectric.setupService(IMService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), im.onBind(null));
    }

    /** The chat connection is one for the process: a test's login must not outlive it. */
    @After
    public void stopChat() {
        im.logout();
        im.onDestroy();
        replaced.forEach(Backend::route);
    }

    /**
     * Serves path (e.g. "account/login.do") with e for this test alone. e may answer a String, sent
     * as it is (e.g. "" for a body that parses to null), or throw (HTTP 500, the app's onError).
     */
    protected void answer(String path, Backend.Endpoint e) {
        replaced.putIfAbsent(path, Backend.route(path, e));
    }

    /** Runs the main looper (where HTTP answers arrive) until cond holds, for 10 s at most. */
    protected static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the app starts an activity of cls, and starts it as the system would. */
    protected static <T extends Activity> T follow(Class<T> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " started", () -> {
            for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    /** Logs the seed consultant in through the password login screen; returns the main screen. */
    protected static MainActivity logIn() {
        OtherLoginWayActivity login = Robolectric.buildActivity(OtherLoginWayActivity.class).setup().get();
        type(login, R.id.edt_account, PHONE);
        type(login, R.id.edt_pw, PASSWORD);
        login.findViewById(R.id.btn_ok).performClick();
        return follow(MainActivity.class);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every visible text under the view, one a line. */
    protected static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (!v.isShown()) return "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0) t = ((TextView) v).getHint();
            if (t != null && t.length() > 0) out.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
