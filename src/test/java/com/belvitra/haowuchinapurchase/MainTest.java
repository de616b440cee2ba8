/*
 * Checks MainActivity's two tab fragments, found by the tags main_clients and main_my, and opens
 * screens that no button leads to yet. shown() turns the fragments' visibility into one label, so
 * assertions compare plain strings. The guide test also follows its start button to login.
 */
package com.belvitra.haowuchinapurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentManager;

import com.belvitra.haowuchinapurchase.ui.GuideActivity;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.AdvanceRecordActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.BalanceAdvanceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTest extends AppTest {

    /** Main screen: Clients first, the My tab on a click; extra "tag" 2 opens on My. */
    @Test
    public void tabs() {
        MainActivity main = logIn();
        // Right after login the Clients tab is the default.
        assertEquals("clients", shown(main));
        main.findViewById(R.id.main_tab_my).performClick();
        // The wait needs both the switch to My and the loaded profile name, because the tab can
        // show before its data arrives.
        waitUntil("profile on My", () -> "my".equals(shown(main)) && texts(main.getWindow().getDecorView()).contains("张伟"));
        main.findViewById(R.id.main_tab_clients).performClick();
        waitUntil("clients again", () -> "clients".equals(shown(main)));

        // The extra "tag" 2 picks the My tab while starting, with no click.
        MainActivity my = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tag", 2)).setup().get();
        assertEquals("my", shown(my));
    }

    /** The screens no button opens yet show themselves; the guide's button routes on. */
    @Test
    public void unlinkedScreensOpen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertTrue(texts(guide.getWindow().getDecorView()).contains("欢迎使用置业顾问"));
        guide.findViewById(R.id.guide_btn_start).performClick();
        follow(LoginActivity.class);

        String balance = texts(Robolectric.buildActivity(BalanceAdvanceActivity.class).setup().get().getWindow().getDecorView());
        // balance is passed as the failure message, so a failed check prints every text on the
        // screen.
        assertTrue(balance, balance.contains("余额提现") && balance.contains("确认提现"));
        String record = texts(Robolectric.buildActivity(AdvanceRecordActivity.class).setup().get().getWindow().getDecorView());
        assertTrue(record, record.contains("提现记录"));
    }

    /** Which of the two tab fragments is visible. */
    private static String shown(MainActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        // Both fragments must already be added; if one tag is missing, findFragmentByTag returns
        // null and this line throws.
        boolean clients = fm.findFragmentByTag("main_clients").isVisible();
        boolean my = fm.findFragmentByTag("main_my").isVisible();
        // Equal visibility gives "both or none", so a broken state fails with readable text. For
        // example, clients visible and my hidden gives "clients".
        return clients == my ? "both or none" : clients ? "clients" : "my";
    }
}
