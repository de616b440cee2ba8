/*
 * Walks every activity the package manager lists for the app. Each one is built with the extras
 * its callers give, its first HTTP answers are allowed to run, and then it is torn down. Failures
 * are collected into one message instead of stopping at the first. A thrown exception or error
 * counts as a failure, and so does any start of LoginActivity seen after the screen ran.
 * callerIntent supplies extras by simple class name, while userDetailIntent captures the intent
 * the My tab's profile row really starts.
 */
package com.belvitra.haowuchinapurchase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityUserDetail;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/**
 * Every activity of the manifest opens, logged in, with the extras its callers give, and lives
 * through its first server answers without a crash, a missing resource or a trip to login.
 */
public class ManifestActivitiesTest extends AppTest {

    /**
     * Logs in once before the loop, so every activity starts with a stored user; main is finished
     * only at the end.
     */
    @Test
    public void everyActivityOpens() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES fills the activities array from the manifest's declared activities.
        ActivityInfo[] all = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        MainActivity main = logIn();
        List<String> broken = new ArrayList<String>();
        for (ActivityInfo info : all) {
            // Keeps the text after the last dot, e.g. "com.x.ui.main.MainActivity" becomes
            // "MainActivity", which is the key callerIntent switches on.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            try {
                Intent intent = name.equals("ActivityUserDetail") ? userDetailIntent() : callerIntent(name);
                // Setting the class name makes the intent explicit for the activity under test,
                // while any extras or data stay as given.
                intent.setClassName(app, info.name);
                ActivityController<? extends Activity> c =
                        Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                settle();
                // Each screen is destroyed before the next one starts, so screens do not pile up
                // or answer into later iterations.
                c.pause().stop().destroy();
                // Every started intent is drained, so later iterations see only their own starts;
                // any start of LoginActivity marks the screen.
                for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                        broken.add(name + ": sent to login");
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
                broken.add(name + ": " + t);
            }
        }
        main.finish();
        // Comparing with "" puts every failure, one per line, into the assertion message.
        assertEquals("", String.join("\n", broken));
    }

    /** The extras the activity's callers put (values from the seed). */
    private static Intent callerIntent(String name) {
        Intent i = new Intent();
        // Names not listed here get an empty intent.
        switch (name) {
            case "MainActivity":
                i.putExtra("tag", 2);
                break;
            case "MessageCodeActivity":
            case "OtherLoginWayActivity":
            case "ForgetPwActivity":
                i.putExtra("phone", PHONE);
                break;
            case "ActivityChat": // ClientsAdapter
                // The chat screen reads its peer as a data URI of the form phone@server, built
                // from the chat host constant.
                i.setData(Uri.parse("13900000001@" + HttpAddress.CHARTIP));
                i.putExtra(com.belvitra.haowuchinapurchase.ui.message.activity.ActivityChat.INTENT_EXTRA_USERNAME, "刘洋");
                break;
            case "IndividualAchievementActivity": // PurchaseManageActivity
                i.putExtra("consultantId", "2");
                i.putExtra("consultantName", "李娜");
                break;
            case "MyWalletDetailActivity": // MyWalletActivity
                i.putExtra("RecordId", "1");
                i.putExtra("BussinessId", "1");
                i.putExtra("RecordType", "dealBrokerage");
                break;
            case "MyBandCardDetailActivity": // MyBandCardActivity
                i.putExtra("bankId", "1");
                i.putExtra("BankName", "中国工商银行");
                i.putExtra("BankUrl", Backend.fileUrl("bank-1.png"));
                i.putExtra("CardNo", "**** **** **** 0123");
                i.putExtra("IsDefaut", "on");
                i.putExtra("OwerName", "张伟");
                break;
            case "OpenAccountBandActivity": // BindingBandCardActivity
            case "SelProvinceActivity":
            case "SelCityActivity":
                i.putExtra("name", "张伟");
                i.putExtra("cardNum", "6222020000000000000");
                i.putExtra("bankId", "1");
                i.putExtra("bankName", "中国工商银行");
                // Only the province and city screens also get the region extras.
                if (!name.equals("OpenAccountBandActivity")) {
                    i.putExtra("ProvinceId", "330000");
                    i.putExtra("ProvinceName", "浙江省");
                    i.putExtra("cityId", "330100");
                    i.putExtra("CityName", "杭州市");
                }
                break;
            // Falls into the next cases, so this screen gets both the bank card marker and the
            // password.
            case "NoSetAdvancePwInputSurePwActivity":
                i.putExtra("MyBandCardActivity", "MyBandCardActivity");
                // fall through
            case "AlreadySetAdvanceInputSurePwActivity":
            case "AlreadySetAdvanceForgetSurePwActivity":
                i.putExtra("password", "654321");
                break;
            case "NoSetAdvancePwInputPwActivity":
            case "NoSetAdvancePwInputNewPwActivity":
                i.putExtra("MyBandCardActivity", "MyBandCardActivity");
                break;
        }
        return i;
    }

    /** MyFragment hands the profile it loaded to the detail screen: take that intent. */
    private static Intent userDetailIntent() {
        Intent tag = new Intent().putExtra("tag", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tag).setup().get();
        Intent[] started = new Intent[1];
        // The click repeats on each poll because nothing may start before the profile loads. Each
        // poll takes one started intent, and the first one naming ActivityUserDetail ends the
        // wait.
        waitUntil("profile loaded", () -> {
            main.findViewById(R.id.rl_userinfo).performClick();
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null && started[0].getComponent().getClassName().equals(ActivityUserDetail.class.getName());
        });
        // The helper's own MainActivity is finished, so it does not outlive the capture.
        main.finish();
        return started[0];
    }

    /** Lets the screen's HTTP calls come back and their answers run. */
    private static void settle() throws Exception {
        // Runs the main looper every 20 ms for a fixed 500 ms with no early exit, so each screen
        // costs at least half a second.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
