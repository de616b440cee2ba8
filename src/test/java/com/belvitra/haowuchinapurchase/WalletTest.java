/*
 * Drives the app's wallet screens under Robolectric against the in-process back end in package
 * backend, whose state (Backend.state) the tests both seed and inspect, so each test acts through
 * taps and typed text and then checks the screens and the stored records. Every test starts from
 * openWallet, which logs in and waits for the first page of records. Screens opened along the way
 * are picked up with follow, or with followController where the screen must later be brought back
 * with comeBack. Picker results are handed to the caller by hand through receiveResult. List rows
 * are compared as single strings built by rows and shown from each row's visible texts.
 */
package com.belvitra.haowuchinapurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.AlreadySetAdvanceForgetNewPwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.AlreadySetAdvanceForgetPwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.AlreadySetAdvanceForgetSurePwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.AlreadySetAdvanceInputNewPwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.AlreadySetAdvanceInputOldPwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.AlreadySetAdvanceInputSurePwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.AlreadySetAdvancePwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.BandCardHasWithDrawPasswdActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.BindingBandCardActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.MyBandCardActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.MyBandCardDetailActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.MyWalletActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.MyWalletDetailActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.NoSetAdvancePwInputNewPwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.NoSetAdvancePwInputPwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.NoSetAdvancePwInputSurePwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.OpenAccountBandActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.SelCityActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.SelProvinceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The wallet: records, their detail, bank cards, binding a card, the wallet password. */
public class WalletTest extends AppTest {

    /**
     * Both the toast of the card screens and the refusal dialog of the old-password screen show
     * this exact text, so tests compare with equals.
     */
    private static final String WRONG_WALLET_PW = "钱包密码错误，请重新输入";

    @Test
    public void walletListsRecordsByTypeInPagesOfTen() {
        MyWalletActivity w = openWallet();
        ListView lv = w.findViewById(android.R.id.list);
        // Consultant 1's balance is the total shown at the top; at 83 the balance "4060.5" is
        // shown as "4060.50", so the screen always formats to two decimals.
        assertEquals("3560.50", text(w.getWindow().getDecorView(), R.id.txt_total));
        // Row 0 is the newest record: a pay-out, signed with a minus and dated in the long Chinese
        // form.
        assertEquals("结佣明细 2024年04月10日 08:55 -1060.50", rows(lv).get(0));
        // Reaching the loading row asks for page 2, the last: all 12 records, and no loading row after.
        scroll(lv, 1);
        // With ten per page, 12 records make page 2 the last page with 2 records, so reaching 12
        // rows means both pages were appended.
        waitUntil("page 2", () -> rows(lv).size() == 12);
        assertEquals("成交佣金 2024年01月25日 09:00 +1500.00", rows(lv).get(11));
        // rows skips items whose getItem is null, so an adapter count equal to the 12 rows means
        // no loading item remains after the last page.
        assertEquals(12, lv.getAdapter().getCount());

        // Pulling the list down loads page 1 again, with what changed meanwhile.
        JSONObject rec = new JSONObject();
        // Id 99 is dated 2024-05-01, later than every seeded record, so after the refresh it must
        // come first.
        rec.put("id", 99);
        rec.put("consultantId", 1);
        rec.put("type", "dealBrokerage");
        rec.put("dealId", 4);
        rec.put("amount", "500");
        rec.put("time", "2024-05-01 09:00:00");
        Backend.state.list("walletRecords").add(rec);
        Backend.state.find("consultants", "id", 1).put("myMoney", "4060.5");
        // Scrolls back to the top so the drag made at 85 starts with the list at its top.
        scroll(lv, -1);
        pull(w.findViewById(R.id.pull_refresh_list));
        waitUntil("refreshed", () -> text(w.getWindow().getDecorView(), R.id.txt_total).equals("4060.50"));
        assertEquals("成交佣金 2024年05月01日 09:00 +500.00", rows(lv).get(0));

        // The type picked in the pop-up filters the records.
        pickType(w, R.id.txt_type1);
        // The 13 stored records (12 seeded plus id 99) split into 8 commissions here and 5
        // pay-outs at 95, each commission signed "+" and each pay-out "-".
        waitUntil("commissions", () -> rows(lv).size() == 8);
        for (String r : rows(lv)) assertTrue(r, r.startsWith("成交佣金 ") && r.contains(" +"));
        // The header label takes the name of the type that was picked.
        assertEquals("成交佣金", text(w.getWindow().getDecorView(), R.id.txt_type));
        pickType(w, R.id.txt_type2);
        waitUntil("pay-outs", () -> rows(lv).size() == 5);
        for (String r : rows(lv)) assertTrue(r, r.startsWith("结佣明细 ") && r.contains(" -"));

        // A first page that comes with no content list at all shows an empty list.
        answer("wallet/dealList.do", r -> {
            // The page carries pageNumber and totalPage but no list key at all, and cashAmount "0"
            // must show as "0.00".
            Map<String, Object> m = Backend.ok("{\"pageNumber\":\"1\",\"totalPage\":\"1\"}");
            m.put("cashAmount", "0");
            return m;
        });
        // Picking a type again asks for page 1 afresh, which this replaced answer now serves.
        pickType(w, R.id.txt_type1);
        waitUntil("empty list", () -> rows(lv).isEmpty() && text(w.getWindow().getDecorView(), R.id.txt_total).equals("0.00"));
    }

    @Test
    public void tappedRecordShowsItsDetail() {
        MyWalletActivity w = openWallet();
        ListView lv = w.findViewById(android.R.id.list);
        // child waits until row 0 is laid out with its adapter data, so the click lands on the
        // pay-out and not on a stale view.
        lv.performItemClick(child(lv, 0), 0, 0);
        View d = follow(MyWalletDetailActivity.class).getWindow().getDecorView();
        waitUntil("pay-out detail", () -> text(d, R.id.txt_time).equals("2024-04-10 08:55:00"));
        // A pay-out's detail shows its transaction number, its state, and the bank with the card's
        // last four digits as the object.
        assertEquals("结佣明细 TX20240410000012 提现成功 -1060.50 中国工商银行(尾号0123)",
                text(d, R.id.txt_type) + " " + text(d, R.id.txt_num) + " " + text(d, R.id.txt_state) + " "
                        + text(d, R.id.txt_money) + " " + text(d, R.id.txt_object));
        lv.performItemClick(child(lv, 1), 1, 1);
        View c = follow(MyWalletDetailActivity.class).getWindow().getDecorView();
        waitUntil("commission detail", () -> text(c, R.id.txt_time).equals("2024-04-08 09:00:00"));
        // A commission's detail has no transaction number; it shows a name and a unit as the
        // object in its place.
        assertEquals("成交佣金 已到账 +2000.00 示例家园 邓文 7幢3单元0601",
                text(c, R.id.txt_type) + " " + text(c, R.id.txt_state) + " " + text(c, R.id.txt_money) + " "
                        + text(c, R.id.txt_name) + " " + text(c, R.id.txt_object));
    }

    @Test
    public void cardsSetDefaultAndUnbindOnlyWithTheWalletPassword() {
        MyWalletActivity w = openWallet();
        menu(w).findViewById(R.id.btn_mycard).performClick();
        // The controller is kept so the card list can be resumed with comeBack after each detail
        // screen finishes.
        ActivityController<MyBandCardActivity> cards = followController(MyBandCardActivity.class);
        ListView lv = cards.get().findViewById(R.id.lVi_open_account_band);
        waitUntil("cards", () -> rows(lv).size() == 2);
        // Only the default card carries the "默认" mark; the number is masked down to its last four
        // digits.
        assertEquals("中国工商银行 默认 张伟 **** **** **** 0123", rows(lv).get(0));
        assertEquals("招商银行 张伟 **** **** **** 7890", rows(lv).get(1));

        // The row view's own click handler opens the detail; the list's item click is not used
        // here.
        child(lv, 1).performClick();
        MyBandCardDetailActivity d = follow(MyBandCardDetailActivity.class);
        d.findViewById(R.id.btn_setdefault).performClick();
        // Setting the default needs no password: the detail screen finishes by itself.
        waitUntil("set default", d::isFinishing);
        comeBack(cards);
        // The list reloads on resume, so the card picked at 136 moves to row 0 with the mark.
        waitUntil("new default", () -> rows(lv).get(0).equals("招商银行 默认 张伟 **** **** **** 7890"));

        child(lv, 0).performClick();
        MyBandCardDetailActivity d2 = follow(MyBandCardDetailActivity.class);
        // Unbinding opens a password pop-up window and not an Activity, so typeInWindow writes
        // into the newest window.
        d2.findViewById(R.id.btn_Unbundling).performClick();
        // No confirm button is tapped: six typed digits are enough to send the password.
        typeInWindow(R.id.password_text, "000000");
        waitUntil("wrong password refused", () -> WRONG_WALLET_PW.equals(toast()));
        assertFalse(d2.isFinishing());
        // The back end still holds both cards, so the refused password changed nothing.
        assertEquals(2, Backend.state.all("cards", "consultantId", 1).size());
        // The refusal closed the pop-up, so a second tap is needed to open a new one.
        d2.findViewById(R.id.btn_Unbundling).performClick();
        typeInWindow(R.id.password_text, "123456");
        waitUntil("unbound", d2::isFinishing);
        comeBack(cards);
        waitUntil("one card left", () -> rows(lv).size() == 1);
        // The card unbound was the new default from 141; the one left shows as default again.
        assertEquals("中国工商银行 默认 张伟 **** **** **** 0123", rows(lv).get(0));
    }

    @Test
    public void boundCardIsListed() {
        MyWalletActivity w = openWallet();
        menu(w).findViewById(R.id.btn_mycard).performClick();
        addCard(follow(MyBandCardActivity.class));
        // With a wallet password already set, adding a card first asks for that password.
        BandCardHasWithDrawPasswdActivity pw = follow(BandCardHasWithDrawPasswdActivity.class);
        type(pw, R.id.password_text, "000000");
        waitUntil("wrong password refused", () -> WRONG_WALLET_PW.equals(toast()));
        type(pw, R.id.password_text, "123456");
        BindingBandCardActivity b = follow(BindingBandCardActivity.class);
        type(b, R.id.edt_name, "张伟");
        type(b, R.id.edt_card_num, "6217000011112222");
        // The card-number field regroups the typed digits in blocks of four.
        assertEquals("6217 0000 1111 2222", text(b.getWindow().getDecorView(), R.id.edt_card_num));
        b.findViewById(R.id.lineLay_open_band).performClick();
        pick(b, OpenAccountBandActivity.class, R.id.lVi_open_account_band, "中国建设银行");
        // A picker that closes without setting a result changes nothing.
        b.findViewById(R.id.lineLay_open_province).performClick();
        Activity closed = follow(SelProvinceActivity.class);
        // The picker is finished without setResult, so the code handed back is Activity's default
        // RESULT_CANCELED with a null intent.
        closed.finish();
        shadowOf(b).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        // The bank chosen at 172 is unchanged, so a cancelled picker does not clear an earlier
        // choice.
        assertEquals("中国建设银行", text(b.getWindow().getDecorView(), R.id.txt_bank));
        b.findViewById(R.id.lineLay_open_province).performClick();
        pick(b, SelProvinceActivity.class, R.id.lVi_city, "浙江省");
        b.findViewById(R.id.lineLay_open_city).performClick();
        pick(b, SelCityActivity.class, R.id.lVi_city, "宁波市");
        b.findViewById(R.id.btn_bundling).performClick();

        ListView lv = follow(MyBandCardActivity.class).findViewById(R.id.lVi_open_account_band);
        waitUntil("three cards", () -> rows(lv).size() == 3);
        // The new card comes last and without the default mark, masked to the last four digits of
        // 6217000011112222.
        assertEquals("中国建设银行 张伟 **** **** **** 2222", rows(lv).get(2));
        JSONObject card = Backend.state.find("cards", "cardNo", "6217000011112222");
        // The back end stores the ids carried by the picked rows, not the labels shown at 172, 180
        // and 182.
        assertEquals("2 330000 330200", card.getString("bankId") + " " + card.getString("provinceId") + " " + card.getString("cityId"));
    }

    @Test
    public void walletPasswordIsSetAfterTheLoginPasswordAndAConfirmation() {
        // Removing consultant 1's entry leaves the account with no wallet password.
        Backend.state.root.getJSONObject("withdrawPasswords").remove("1");
        MyWalletActivity w = openWallet();
        menu(w).findViewById(R.id.btn_advance_pw).performClick();
        // With no password set, the menu item opens this entry screen; it is only followed, to
        // take its start off the queue.
        follow(NoSetAdvancePwInputPwActivity.class);
        // Adding a card with no wallet password yet leads to setting one first.
        menu(w).findViewById(R.id.btn_mycard).performClick();
        addCard(follow(MyBandCardActivity.class));
        // The latest dialog starts as the menu, which has no txt_ok, so the wait ends only once
        // the offer dialog is shown.
        waitUntil("offer to set one", () -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        NoSetAdvancePwInputPwActivity login = follow(NoSetAdvancePwInputPwActivity.class);
        // The login password is sent as typed, capitals included.
        Backend.state.find("consultants", "id", 1).put("password", "Zm2024ab");
        // Differs from the stored value only in case and must be refused, so the app may not fold
        // case.
        type(login, R.id.edt_pw, "zm2024ab");
        login.findViewById(R.id.btn_next).performClick();
        waitUntil("wrong login password refused", () -> "登录密码错误，请重新输入".equals(toast()));
        type(login, R.id.edt_pw, "Zm2024ab");
        login.findViewById(R.id.btn_next).performClick();
        NoSetAdvancePwInputNewPwActivity newPw = follow(NoSetAdvancePwInputNewPwActivity.class);
        type(newPw, R.id.password_text, "246810");
        NoSetAdvancePwInputSurePwActivity sure = follow(NoSetAdvancePwInputSurePwActivity.class);
        type(sure, R.id.password_text, "246811");
        assertEquals("密码不一致", toast());
        // A mismatched confirmation stores nothing for consultant 1.
        assertNull(Backend.state.root.getJSONObject("withdrawPasswords").getString("1"));
        type(sure, R.id.password_text, "246810");

        // The flow began at adding a card, so it ends back on the card list with all three
        // password screens closed.
        MyBandCardActivity cards = follow(MyBandCardActivity.class);
        assertTrue(login.isFinishing() && newPw.isFinishing() && sure.isFinishing());
        assertEquals("246810", Backend.state.root.getJSONObject("withdrawPasswords").getString("1"));
        addCard(cards);
        type(follow(BandCardHasWithDrawPasswdActivity.class), R.id.password_text, "246810");
        // The password set here now opens the binding form.
        follow(BindingBandCardActivity.class);
    }

    @Test
    public void changedOrForgottenWalletPasswordIsReplaced() {
        MyWalletActivity w = openWallet();
        // The menu dialog is kept so that 237 can tell when a newer dialog appears.
        Dialog menu = menu(w);
        menu.findViewById(R.id.btn_advance_pw).performClick();
        AlreadySetAdvancePwActivity set = follow(AlreadySetAdvancePwActivity.class);

        set.findViewById(R.id.lineLay_alter_pw).performClick();
        AlreadySetAdvanceInputOldPwActivity old = follow(AlreadySetAdvanceInputOldPwActivity.class);
        type(old, R.id.password_text, "000000");
        waitUntil("wrong password refused", () -> ShadowDialog.getLatestDialog() != menu);
        Dialog refused = ShadowDialog.getLatestDialog();
        // The old-password screen refuses in a dialog, whose text sits in txt_phone, and not in a
        // toast.
        assertEquals(WRONG_WALLET_PW, ((TextView) refused.findViewById(R.id.txt_phone)).getText().toString());
        // Cancelling closes the dialog so the old password can be typed again.
        refused.findViewById(R.id.txt_cancle).performClick();
        type(old, R.id.password_text, "123456");
        AlreadySetAdvanceInputNewPwActivity newPw = follow(AlreadySetAdvanceInputNewPwActivity.class);
        type(newPw, R.id.password_text, "135790");
        type(follow(AlreadySetAdvanceInputSurePwActivity.class), R.id.password_text, "135790");
        // After the confirmation the flow returns to the password screen, and the old- and
        // new-password screens have finished.
        follow(AlreadySetAdvancePwActivity.class);
        assertTrue(old.isFinishing() && newPw.isFinishing());
        assertEquals("135790", Backend.state.root.getJSONObject("withdrawPasswords").getString("1"));

        set.findViewById(R.id.lineLay_forget_pw).performClick();
        AlreadySetAdvanceForgetPwActivity forget = follow(AlreadySetAdvanceForgetPwActivity.class);
        // A forgotten wallet password is replaced after the login password (PASSWORD) is given.
        type(forget, R.id.edt_text, PASSWORD);
        forget.findViewById(R.id.btn_ok).performClick();
        type(follow(AlreadySetAdvanceForgetNewPwActivity.class), R.id.password_text, "975310");
        type(follow(AlreadySetAdvanceForgetSurePwActivity.class), R.id.password_text, "975310");
        follow(AlreadySetAdvancePwActivity.class);
        assertTrue(forget.isFinishing());

        // Only the newest password opens the card screens.
        menu(w).findViewById(R.id.btn_mycard).performClick();
        addCard(follow(MyBandCardActivity.class));
        BandCardHasWithDrawPasswdActivity pw = follow(BandCardHasWithDrawPasswdActivity.class);
        type(pw, R.id.password_text, "135790");
        // 135790 was replaced at 254, so only 975310 opens the binding form.
        waitUntil("old password refused", () -> WRONG_WALLET_PW.equals(toast()));
        type(pw, R.id.password_text, "975310");
        follow(BindingBandCardActivity.class);
    }

    // ---- helpers ----

    /** Logs in and opens the My tab's "我的钱包" row; returns the wallet once its first page is in. */
    private static MyWalletActivity openWallet() {
        MainActivity main = logIn();
        main.findViewById(R.id.main_tab_my).performClick();
        // The My tab fills in after the tap, so the wallet row may not exist yet.
        waitUntil("My page", () -> main.findViewById(R.id.rl_wdqb) != null);
        main.findViewById(R.id.rl_wdqb).performClick();
        MyWalletActivity w = follow(MyWalletActivity.class);
        ListView lv = w.findViewById(android.R.id.list);
        // Ten rows is one full first page.
        waitUntil("first page", () -> rows(lv).size() == 10);
        return w;
    }

    /** The wallet title's menu. */
    private static Dialog menu(Activity wallet) {
        wallet.findViewById(R.id.img_right).performClick();
        // The menu is taken to be the newest dialog as soon as the click returns.
        return ShadowDialog.getLatestDialog();
    }

    private static void pickType(MyWalletActivity w, int option) {
        w.findViewById(R.id.layout_wallet).performClick();
        // The type chooser is a pop-up window and not a Dialog, so its option is found in the
        // newest window view.
        topWindow().findViewById(option).performClick();
    }

    /** The card list's "+ 添加银行卡" row. */
    private static void addCard(MyBandCardActivity cards) {
        ListView lv = cards.findViewById(R.id.lVi_open_account_band);
        // The footer is only reachable once the list has an adapter, that is, after the cards have
        // loaded.
        waitUntil("card list", () -> lv.getAdapter() != null);
        // The add-card row sits in the list's first footer view.
        shadowOf(lv).getFooterViews().get(0).findViewById(R.id.relLay_add_bandcard).performClick();
    }

    /** Follows a picker started for a result, taps the row showing label and hands the result back. */
    private static void pick(Activity caller, Class<? extends Activity> cls, int listId, String label) {
        Activity picker = follow(cls);
        ListView lv = picker.findViewById(listId);
        waitUntil(label + " listed", () -> rows(lv).contains(label));
        int i = rows(lv).indexOf(label);
        // The picker must finish itself on the tap; its result is then handed to the caller by
        // hand at 308, since Robolectric does not deliver it.
        lv.performItemClick(child(lv, i), i, i);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Like follow, but keeps the controller to bring the screen back later. */
    private static <T extends Activity> ActivityController<T> followController(Class<T> cls) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " started", () -> {
            // Drains the queue of started activities, so intents started for other classes before
            // the match are taken off and dropped.
            for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) {
                    // A one-element array is the holder the lambda can write to, since a captured
                    // local must be effectively final.
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // A new instance of the screen is built from the found intent and taken through setup to
        // resumed.
        return Robolectric.buildActivity(cls, found[0]).setup();
    }

    /** The screen shows again, as when the one opened over it closes. */
    private static void comeBack(ActivityController<?> c) {
        // Runs the same callbacks as a screen uncovered when the one above it closes, so onRestart
        // and onResume both run.
        c.pause().stop().restart().start().resume();
    }

    /** The newest window: a pop-up over the screen. */
    private static View topWindow() {
        List<View> views = WindowManagerGlobal.getInstance().getWindowViews();
        // Views are listed in the order their windows were added, so the last is the newest pop-up
        // or dialog.
        return views.get(views.size() - 1);
    }

    private static void typeInWindow(int id, String text) {
        ((TextView) topWindow().findViewById(id)).setText(text);
    }

    /** Scrolls the list to its end (1) or its top (-1). */
    private static void scroll(ListView lv, int direction) {
        // Moves half a height per step and stops when no further scroll is possible, or after 100
        // steps; a list of height 0 makes no progress and uses all 100.
        for (int i = 0; i < 100 && lv.canScrollVertically(direction); i++) lv.scrollListBy(direction * lv.getHeight() / 2);
    }

    /** A pull down the view's whole height and back. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        // Every event shares the one timestamp t; the drag goes from y 5 to 450 in nine moves of
        // 50 pixels and is released at 450.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int y = 50; y <= 450; y += 50) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 450, 0));
    }

    /** Row i of the list once it is laid out showing what its adapter holds. */
    private static View child(ListView lv, int i) {
        // Child index equals adapter position only while the list shows its first row at the top,
        // so for any other row this wait cannot succeed.
        waitUntil("row " + i + " laid out", () -> lv.getChildCount() > i && shown(lv.getChildAt(i)).trim().equals(rows(lv).get(i)));
        return lv.getChildAt(i);
    }

    /** Each data row of the list as the adapter draws it: its shown texts, joined by spaces. */
    private static List<String> rows(ListView lv) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, leaving the rows on screen
            // untouched; items whose getItem is null, such as a loading row, are skipped, and a
            // null adapter gives an empty list.
            if (a.getItem(i) != null) out.add(shown(a.getView(i, null, lv)).trim());
        }
        return out;
    }

    private static String shown(View v) {
        // A view that is not VISIBLE, together with everything below it, adds no text.
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView ? ((TextView) v).getText() + " " : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += shown(((ViewGroup) v).getChildAt(i));
        }
        // An empty TextView adds only a space, and the doubled space that leaves is folded here:
        // children "A", "" and "B" give "A  B ", then "A B ".
        return s.replace("  ", " ");
    }
}
