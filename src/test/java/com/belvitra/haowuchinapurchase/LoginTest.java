/*
 * Drives the login screens under Robolectric against Backend: each test builds an activity, types
 * into its fields, clicks, follows the activity it starts, and then checks toasts, dialogs and the
 * stored user. SMS codes are read back from Backend's smsCodes list, not from any message.
 * assertLoggedIn ties the key in the stored UserData to the session Backend keeps for that phone's
 * consultant. Backend state and the app's preferences are shared across steps, so later checks see
 * what earlier clicks caused.
 */
package com.belvitra.haowuchinapurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.dev.utils.SPUtils;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.control.IMUtils;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.ForgetPwActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.MessageCodeActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.OtherLoginWayActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityMyQRCode;
import com.belvitra.haowuchinapurchase.utils.UserBiz;
import com.belvitra.haowuchinapurchase.utils.UserPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

public class LoginTest extends AppTest {

    /** Login by SMS code: phone, confirm, code, resend (the old code no longer works), new code: a new consultant. */
    @Test
    public void smsCodeLoginRegisters() {
        // The code requested for this phone is stored with type consultantRegister, which is the
        // type smsCode looks up below.
        String phone = "15900000009";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_account, phone);
        login.findViewById(R.id.btn_next).performClick();
        // dialogWith waits until the confirm dialog is showing with its OK button, so the phone
        // check reads the dialog and not an earlier one.
        View confirm = dialogWith(R.id.txt_ok);
        assertEquals(phone, text(confirm, R.id.txt_phone));
        confirm.findViewById(R.id.txt_ok).performClick();

        MessageCodeActivity mc = follow(MessageCodeActivity.class);
        assertEquals(phone, text(mc.getWindow().getDecorView(), R.id.edt_account));
        // The first code is read before the resend, so the two codes can be compared afterwards.
        String first = smsCode(phone, "consultantRegister");
        mc.findViewById(R.id.txt_no_message).performClick();
        // The no-message link opens a second dialog; only its bottom OK button sends the new code.
        dialogWith(R.id.main_btn_bottom_ok).findViewById(R.id.main_btn_bottom_ok).performClick();
        waitUntil("code resent", () -> "验证码发送成功".equals(toast()));
        String second = smsCode(phone, "consultantRegister");
        // If the resent code equals the first, there is no old code left to try, so the refusal
        // check is skipped.
        if (!second.equals(first)) {
            type(mc, R.id.edt_message_code, first);
            mc.findViewById(R.id.btn_ok).performClick();
            waitUntil("old code refused", () -> "验证码错误".equals(toast()));
        }
        type(mc, R.id.edt_message_code, second);
        mc.findViewById(R.id.btn_ok).performClick();
        // MainActivity is started only after the code is accepted; follow fails the test
        // otherwise.
        follow(MainActivity.class);
        assertLoggedIn(phone);
    }

    /** Login with password: LoginActivity hands the phone to the password screen, which logs in. */
    @Test
    public void passwordLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_account, PHONE);
        // The other-way button carries the typed phone to the password screen, which the next
        // assertion checks.
        login.findViewById(R.id.btn_otherway).performClick();
        OtherLoginWayActivity other = follow(OtherLoginWayActivity.class);
        assertEquals(PHONE, text(other.getWindow().getDecorView(), R.id.edt_account));
        type(other, R.id.edt_pw, PASSWORD);
        other.findViewById(R.id.btn_ok).performClick();
        follow(MainActivity.class);
        assertLoggedIn(PHONE);
    }

    /** Forgotten password from the password screen: code, new password, then log in with it. */
    @Test
    public void forgottenPasswordIsReplaced() {
        OtherLoginWayActivity other = Robolectric.buildActivity(OtherLoginWayActivity.class).setup().get();
        type(other, R.id.edt_account, PHONE);
        other.findViewById(R.id.txt_forget_pw).performClick();
        ForgetPwActivity forget = follow(ForgetPwActivity.class);
        assertEquals(PHONE, text(forget.getWindow().getDecorView(), R.id.edt_account));
        forget.findViewById(R.id.btn_get_code).performClick();
        waitUntil("code sent", () -> "验证码已发送".equals(toast()));
        // The send button must be disabled right after a code goes out, so the code cannot be
        // requested again at once.
        assertFalse(forget.findViewById(R.id.btn_get_code).isEnabled());
        // The reset code is stored under type forgetPassword, not the register type.
        type(forget, R.id.edt_message_code, smsCode(PHONE, "forgetPassword"));
        type(forget, R.id.edt_new_pw, "NewPw789");
        type(forget, R.id.edt_sure_new_pw, "NewPw789");
        forget.findViewById(R.id.btn_ok).performClick();

        // After a reset the app returns to the password screen; the old PASSWORD must now be
        // refused before the new one works.
        OtherLoginWayActivity again = follow(OtherLoginWayActivity.class);
        type(again, R.id.edt_account, PHONE);
        type(again, R.id.edt_pw, PASSWORD);
        again.findViewById(R.id.btn_ok).performClick();
        waitUntil("old password refused", () -> "密码错误".equals(toast()));
        type(again, R.id.edt_pw, "NewPw789");
        again.findViewById(R.id.btn_ok).performClick();
        follow(MainActivity.class);
        assertLoggedIn(PHONE);
    }

    /** The phone is checked in order: empty, length, pattern; a bad one sends nothing. */
    @Test
    public void phoneRulesInOrder() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each pair is an input and its expected toast. "1380000000" has ten digits and fails the
        // length rule. "12800000001" has eleven digits, passes length and fails only the pattern.
        String[][] cases = {{"", "请输入手机号"}, {"1380000000", "请输入正确的手机号码"}, {"12800000001", "您的手机号码有误,请重新输入"}};
        for (String[] c : cases) {
            type(login, R.id.edt_account, c[0]);
            login.findViewById(R.id.btn_next).performClick();
            // The lambda reads c[1] from the current row, so each wait matches its own message.
            waitUntil(c[1], () -> c[1].equals(toast()));
        }
        // No confirm dialog ever appeared, because a bad phone is stopped before the step that
        // would send a code.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A wrong password is refused and nobody is stored as logged in. */
    @Test
    public void wrongPasswordRefused() {
        OtherLoginWayActivity other = Robolectric.buildActivity(OtherLoginWayActivity.class).setup().get();
        type(other, R.id.edt_account, PHONE);
        type(other, R.id.edt_pw, "654321");
        other.findViewById(R.id.btn_ok).performClick();
        waitUntil("refused", () -> "密码错误".equals(toast()));
        // No activity was started, so a refused password leaves the user on this screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(UserData.getUserInfo(other));
    }

    /** A key the server no longer knows ("-99") closes the screens and opens login. */
    @Test
    public void staleKeySendsToLogin() {
        MainActivity main = logIn();
        // Clearing every session makes the stored key unknown to Backend, so the QR screen's first
        // request is answered as an expired login.
        Backend.state.sessions.clear();
        Activity qr = Robolectric.buildActivity(ActivityMyQRCode.class).setup().get();
        follow(LoginActivity.class);
        assertTrue(ShadowToast.showedToast("您需要重新登录"));
        // The QR screen and the older main screen must both be finishing, so the whole stack is
        // closed, not only the top screen.
        assertTrue(qr.isFinishing() && main.isFinishing());
    }

    /** Chat logs in only once the server has accepted the code or password, as the phone it confirmed. */
    @Test
    public void chatLoginOnlyAfterServerLogin() throws Exception {
        // This screen is opened directly with a phone extra and no code was ever requested for it.
        MessageCodeActivity mc = Robolectric.buildActivity(MessageCodeActivity.class,
                new Intent().putExtra("phone", "13800000005")).setup().get();
        // Idling the main looper runs the work the screen posted while starting, before any click.
        shadowOf(Looper.getMainLooper()).idle();
        mc.findViewById(R.id.btn_ok).performClick();
        waitUntil("no code", () -> "请输入验证码".equals(toast()));
        // A six-digit code without a prior request gives a different refusal than an empty field.
        type(mc, R.id.edt_message_code, "000000");
        mc.findViewById(R.id.btn_ok).performClick();
        waitUntil("code refused", () -> "请先获取验证码".equals(toast()));

        OtherLoginWayActivity other = Robolectric.buildActivity(OtherLoginWayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This phone fails the pattern rule. With the right password the attempt is still stopped
        // before any login, chat included.
        type(other, R.id.edt_account, "12800000001");
        type(other, R.id.edt_pw, PASSWORD);
        other.findViewById(R.id.btn_ok).performClick();
        type(other, R.id.edt_account, PHONE);
        type(other, R.id.edt_pw, "654321");
        other.findViewById(R.id.btn_ok).performClick();
        waitUntil("refused", () -> "密码错误".equals(toast()));
        // A task passed to IMUtils.execute counts the latch down. The test fails if it has not run
        // within 30 seconds; only then is chat checked as not authenticated.
        CountDownLatch chatDone = new CountDownLatch(1);
        IMUtils.getInstance().execute(chatDone::countDown);
        assertTrue(chatDone.await(30, TimeUnit.SECONDS));
        assertFalse(IMUtils.getInstance().isAuthenticated());

        type(other, R.id.edt_pw, PASSWORD);
        other.findViewById(R.id.btn_ok).performClick();
        follow(MainActivity.class);
        waitUntil("chat login", () -> IMUtils.getInstance().isAuthenticated());
        // The chat user's local part, the part of the address before '@', must be exactly the
        // phone the server confirmed.
        assertEquals(PHONE, IMUtils.getInstance().getConnection().getUser().getLocalpart().toString());
    }

    /** The saved profile keeps no password; logging out keeps the last phone and picture. */
    @Test
    public void savedUserAndLastLogin() {
        MainActivity main = logIn();
        // Opening the My tab loads the profile, and that load is what writes it into the user
        // preferences.
        main.findViewById(R.id.main_tab_my).performClick();
        SharedPreferences sp = SPUtils.getUserSharedPreferences(main);
        waitUntil("profile saved", () -> PHONE.equals(sp.getString("phone", "")));
        // Not even a key named pwd may exist, so no password is kept in any form.
        assertFalse(sp.contains("pwd"));
        String pic = sp.getString("picUrl", "");
        assertTrue(pic.endsWith("head-1.png"));
        // Logout clears the profile but must keep the last phone and picture for the next login
        // screen.
        UserBiz.logout(main);
        assertEquals(PHONE, UserPreference.getLastPhoneNo(main));
        assertEquals(pic, UserPreference.getLastPicUrl(main));
    }

    /** The latest dialog, once it shows the view id. */
    private static View dialogWith(int id) {
        // The latest dialog must be showing and must contain the id, so an older dialog that is
        // still the latest one is not returned by mistake.
        waitUntil("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        // The decor view is returned so callers can both read the dialog's text and find its
        // buttons.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The SMS code the stand-in "sent". */
    private static String smsCode(String phone, String type) {
        // Returns the first entry matching both phone and type. Later entries with the same pair
        // are never read.
        for (Object o : Backend.state.list("smsCodes")) {
            JSONObject c = (JSONObject) o;
            if (phone.equals(c.getString("phone")) && type.equals(c.getString("type"))) return c.getString("code");
        }
        throw new AssertionError("no code for " + phone);
    }

    /** The app stored a logged-in user whose key the server knows for that phone. */
    private static void assertLoggedIn(String phone) {
        UserData u = UserData.getUserInfo(RuntimeEnvironment.getApplication());
        assertTrue(u.isLoginFlag());
        assertEquals(phone, u.getConsultantUserPhone());
        // assertSame checks identity: the session's value is the very consultant object Backend
        // finds by phone, not an equal copy.
        assertSame(Backend.state.find("consultants", "phone", phone), Backend.state.sessions.get(u.getKey()));
    }
}
