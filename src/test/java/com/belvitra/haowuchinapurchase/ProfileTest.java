/*
 * Exercises the My tab, the profile detail and the name, password, avatar and QR screens against
 * Backend's consultant row for PHONE. Helpers reach screens along the app's own path: myPage opens
 * the tab, detail clicks its head row, and pwdScreen goes one step further. Other helpers click
 * dialog items by their text and read what Backend stored. held and release delay one endpoint's
 * answer behind a latch, so a test can leave a screen before the answer arrives. Tests put values
 * into me() to set up cases and read it back to check what the app sent.
 */
package com.belvitra.haowuchinapurchase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.control.IMUtils;
import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.GroupActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.MyAchievementActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.OtherLoginWayActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.purchase.PurchaseManageActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityMyQRCode;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityUpdateName;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityUpdatePwd;
import com.belvitra.haowuchinapurchase.ui.my.activity.user.ActivityUserDetail;
import com.belvitra.haowuchinapurchase.ui.my.activity.wallet.MyWalletActivity;
import com.belvitra.haowuchinapurchase.utils.UserBiz;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** The My page, the profile detail, name, password and QR code. */
public class ProfileTest extends AppTest {

    /**
     * Tests edit the returned row directly, and later requests answer from those edits, as the My
     * page tests rely on.
     */
    private static JSONObject me() {
        return Backend.state.find("consultants", "phone", PHONE);
    }

    /** Logs in and opens the My tab; returns its view once the profile has loaded. */
    private static View myPage() {
        MainActivity main = logIn();
        main.findViewById(R.id.main_tab_my).performClick();
        // The fragment's view is taken once; the wait below reads it again on each poll.
        View my = main.getSupportFragmentManager().findFragmentByTag("main_my").getView();
        // Waits until the shown name equals Backend's userName, which means the profile request
        // has been answered.
        waitUntil("profile", () -> text(my, R.id.txt_name).equals(me().getString("userName")));
        return my;
    }

    /** The profile detail, opened from the My page's head row. */
    private static ActivityUserDetail detail() {
        myPage().findViewById(R.id.rl_userinfo).performClick();
        return follow(ActivityUserDetail.class);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static void save(Activity a) {
        a.findViewById(R.id.txt_right_title).performClick();
    }

    /** The class name of the next activity started. */
    private static String started() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each call consumes one started intent and returns null when none are left.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Clicks the item of the latest dialog (an action sheet) that reads text. */
    private static void sheetItem(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View item = find(d.getWindow().getDecorView(), text);
        assertNotNull(text, item);
        item.performClick();
    }

    private static View find(View v, String text) {
        // contentEquals compares with any CharSequence, such as styled text, and needs an exact
        // match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The search is depth-first and returns the first match in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void myPageShowsProfileAndOpensRows() {
        View my = myPage();
        assertEquals("中级置业", text(my, R.id.txt_level));
        assertEquals("示例家园", text(my, R.id.txt_house_address));
        // The wallet amount is shown with a currency sign and two decimals.
        assertEquals("￥3560.50", text(my, R.id.txt_right_wdqb));
        assertEquals("再成交6套升级为高级置业", text(my, R.id.txt_right_wdcz));
        assertEquals("￥13121.00", text(my, R.id.txt_right_wdyj));
        assertTrue(my.findViewById(R.id.lly_zygl).isShown());
        assertFalse(my.findViewById(R.id.btn_login).isShown());

        int[] rows = {R.id.rl_wdqb, R.id.rl_wdcz, R.id.rl_wdyj, R.id.rl_zygl};
        Class<?>[] opens = {MyWalletActivity.class, GroupActivity.class, MyAchievementActivity.class, PurchaseManageActivity.class};
        // rows and opens are paired by index. started() consumes each intent, so every row is
        // checked against its own activity only.
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            assertEquals(opens[i].getName(), started());
        }
    }

    @Test
    public void myPageRulesManagementRowGrowthHintAndLoggedOut() {
        // Not a manager, at the top level, with an unrounded wallet.
        JSONObject me = me();
        // A value of "0" must hide the management row.
        me.put("isManage", "0");
        // "12.5" must be shown padded to two decimals, as "￥12.50".
        me.put("myMoney", "12.5");
        Backend.state.list("levelRules").getJSONObject(4).put("deals", 4); // 钻石置业 at 4 deals
        View my = myPage();
        assertFalse(my.findViewById(R.id.lly_zygl).isShown());
        assertEquals("钻石置业", text(my, R.id.txt_level));
        // At the top level the growth hint is replaced by a fixed text instead of a count of
        // deals.
        assertEquals("已是最高等级", text(my, R.id.txt_right_wdcz));
        assertEquals("￥12.50", text(my, R.id.txt_right_wdqb));

        // Nobody logged in: the My tab offers the login button.
        UserData.logout(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tag", 2)).setup().get();
        View out = main.getSupportFragmentManager().findFragmentByTag("main_my").getView();
        assertTrue(out.findViewById(R.id.btn_login).isShown());
        assertFalse(out.findViewById(R.id.lly_btm).isShown());
        // Earlier starts are cleared, so started() sees only what the login button starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        out.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), started());

        // Back to My from the other tab: still the login button, as on resume, and no forced login.
        main.findViewById(R.id.main_tab_clients).performClick();
        // Idling after each tab click lets the fragment switch and its resume work run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.main_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Coming back to My while logged out must not start login by itself.
        assertNull(started());
        assertTrue(out.findViewById(R.id.btn_login).isShown());
    }

    /** Answers path only once the latch is released, then as reply does. */
    private CountDownLatch held(String path, Backend.Endpoint reply) {
        // The handler blocks the thread serving the request on the latch for up to 10 seconds and
        // then answers. If the latch is never released, it still answers after the timeout,
        // because the await result is ignored.
        CountDownLatch go = new CountDownLatch(1);
        answer(path, r -> {
            go.await(10, TimeUnit.SECONDS);
            return reply.handle(r);
        });
        return go;
    }

    /** Releases a held answer and runs the main looper for a while, so that it arrives. */
    private static void release(CountDownLatch go) {
        go.countDown();
        // Only time is checked: waitUntil keeps the main looper running for a full 1.5 seconds, so
        // the held answer can arrive and its callbacks run.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("answer", () -> System.currentTimeMillis() > end);
    }

    @Test
    public void answersAfterTheScreenIsLeft() {
        ActivityUserDetail detail = detail();
        // The name's screen closed before the answer: the name is still taken, shown and told.
        CountDownLatch name = held("personalCenter/updateName.do", r -> {
            // The handler stores the sent name in Backend's row before answering OK, as the real
            // update would.
            me().put("userName", r.p("consultantName"));
            return Backend.ok();
        });
        ActivityController<ActivityUpdateName> update = Robolectric.buildActivity(ActivityUpdateName.class).setup();
        type(update.get(), R.id.et_name, "张大伟");
        save(update.get());
        // The screen is destroyed before the answer is released, so the answer arrives for a
        // screen that is gone.
        update.pause().stop().destroy();
        release(name);
        waitUntil("name told", () -> "修改成功".equals(toast()));
        // The name must still reach the stored user and the detail screen, which stayed open.
        assertEquals("张大伟", UserBiz.getUser(detail).getUserName());
        assertEquals("张大伟", text(root(detail), R.id.tv_userName));

        // The My page's profile request fails after its screen is gone.
        CountDownLatch profile = held("personalCenter/queryUserInfo.do", r -> {
            // Throwing makes this request fail after its screen is gone. The test passes if
            // nothing crashes, since no assertion follows.
            throw new Exception("down");
        });
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().destroy();
        release(profile);
    }

    private static boolean chatConnected() {
        // The null check comes first because no chat connection may exist yet.
        return IMUtils.getInstance().getConnection() != null && IMUtils.getInstance().getConnection().isConnected();
    }

    @Test
    public void detailAvatarGenderAndLogout() throws Exception {
        ActivityUserDetail detail = detail();
        // Waits for the chat connection, so the logout below has one to close.
        waitUntil("chat connection", ProfileTest::chatConnected);
        View v = root(detail);
        assertEquals("张伟", text(v, R.id.tv_userName));
        // The phone is masked: the first three and last four digits stay, and the middle four
        // become stars.
        assertEquals("138****0001", text(v, R.id.tv_phone));
        assertEquals("男", text(v, R.id.tv_sex));

        // Avatar from the camera: uploaded, then set as the consultant's picture.
        v.findViewById(R.id.rl_headimg).performClick();
        sheetItem("拍照");
        ShadowActivity.IntentForResult shot = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // A 40 by 40 red bitmap is returned in the "data" extra, the way a camera thumbnail
        // arrives.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(detail).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // A picId starting with "upload-" shows that the upload went through and the picture
        // update used its id.
        waitUntil("picture set", () -> me().getString("picId").startsWith("upload-"));
        String picId = me().getString("picId");
        File[] written = new File(BelvitraApplication.imgPatch).listFiles();
        // Exactly one file was written under imgPatch, and its bytes must equal what Backend
        // received.
        assertEquals(1, written.length);
        assertArrayEquals(Files.readAllBytes(written[0].toPath()), Backend.state.files.get(picId));
        // The saved user's picture URL must be Backend's URL for the new id.
        waitUntil("saved profile", () -> Backend.fileUrl(picId).equals(
                UserBiz.getUser(detail).getPicUrl()));

        // Gender through the sheet: items from 1, 女 second.
        v.findViewById(R.id.rl_update_sex).performClick();
        sheetItem("女");
        waitUntil("gender", () -> "女".equals(text(v, R.id.tv_sex)));
        // Backend stores the gender as the item's number, not its label.
        assertEquals("1", me().getString("gender"));

        // The title's right button logs out of both servers and shows the login screen.
        assertEquals("退出登录", text(v, R.id.txt_right_title));
        save(detail);
        follow(LoginActivity.class);
        assertNull(UserData.getUserInfo(detail));
        waitUntil("chat logout", () -> !chatConnected());
    }

    @Test
    public void avatarFromProviderWithoutOrientationThenPictureRefused() throws Exception {
        ActivityUserDetail detail = detail();
        File picked = new File(detail.getCacheDir(), "picked.jpg");
        // Three bytes make the picked file, so it carries no orientation data for the app to read.
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        // The cursor's DATA column gives the file path, so the app can turn the content URI into a
        // file.
        row.setResults(new Object[][]{{picked.getPath()}});
        Uri uri = Uri.parse("content://pictures/1");
        shadowOf(detail.getContentResolver()).setCursor(uri, row);
        // An empty body for the picture update is what makes the app show its bad-data toast.
        answer("personalCenter/updatePic.do", r -> "");

        root(detail).findViewById(R.id.rl_headimg).performClick();
        sheetItem("从相册选择");
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // The loading dialog is captured right after the result, so the check below looks at that
        // same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil("refused", () -> "数据异常，请稍后重试".equals(toast()));
        // The file upload still happened; only the later picture update was refused.
        assertTrue(Backend.state.files.containsKey("upload-1.jpg"));
        assertFalse(loading.isShowing());
    }

    @Test
    public void updateName() {
        ActivityUserDetail detail = detail();
        root(detail).findViewById(R.id.rl_update_name).performClick();
        ActivityUpdateName update = follow(ActivityUpdateName.class);
        assertEquals("张伟", text(root(update), R.id.et_name));
        type(update, R.id.et_name, "张大伟");
        save(update);
        // The screen finishes only after a successful save; the toast and Backend's name are
        // checked after that.
        waitUntil("saved", update::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("张大伟", me().getString("userName"));
        assertEquals("张大伟", text(root(detail), R.id.tv_userName));
    }

    @Test
    public void nameRefusedEmptyOrWithEmoji() {
        root(detail()).findViewById(R.id.rl_update_name).performClick();
        ActivityUpdateName update = follow(ActivityUpdateName.class);
        type(update, R.id.et_name, "");
        save(update);
        assertEquals("请输入姓名", toast());
        // The escaped surrogate pair forms one character outside the basic plane, which the emoji
        // rule must reject.
        type(update, R.id.et_name, "张\uD83D\uDE00");
        save(update);
        assertEquals("姓名不能包含表情符号", toast());
        // Idling lets any posted finish run before the check, so a late close would be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(update.isFinishing());
        assertEquals("张伟", me().getString("userName"));
    }

    private static ActivityUpdatePwd pwdScreen() {
        root(detail()).findViewById(R.id.rl_update_pwd).performClick();
        return follow(ActivityUpdatePwd.class);
    }

    private static void passwords(ActivityUpdatePwd a, String old, String new1, String new2) {
        type(a, R.id.et_oldpwd, old);
        type(a, R.id.et_newpwd, new1);
        type(a, R.id.et_newpwd_two, new2);
        save(a);
    }

    @Test
    public void updatePasswordThenLogInWithIt() {
        ActivityUpdatePwd pwd = pwdScreen();
        // A wrong old password is refused by the server, not by the local checks.
        passwords(pwd, "000000", "654321", "654321");
        waitUntil("refused", () -> "原密码错误".equals(toast()));
        passwords(pwd, PASSWORD, "654321", "654321");
        follow(LoginActivity.class);
        assertEquals("密码修改成功，请重新登录", toast());
        assertNull(UserData.getUserInfo(pwd));
        // Backend stores the new password as its MD5 under passwordMd5.
        assertEquals(Backend.md5("654321"), me().getString("passwordMd5"));

        OtherLoginWayActivity login = Robolectric.buildActivity(OtherLoginWayActivity.class).setup().get();
        type(login, R.id.edt_account, PHONE);
        type(login, R.id.edt_pw, PASSWORD);
        login.findViewById(R.id.btn_ok).performClick();
        waitUntil("old refused", () -> "密码错误".equals(toast()));
        type(login, R.id.edt_pw, "654321");
        login.findViewById(R.id.btn_ok).performClick();
        follow(MainActivity.class);
    }

    @Test
    public void passwordChecksInOrder() {
        ActivityUpdatePwd pwd = pwdScreen();
        // Each row fills the three fields and names the first rule that fails. "12345" has five
        // characters and fails length before spaces are checked. "123 456" has seven characters,
        // passes length and fails on the space.
        String[][] cases = {
                {"", "", "", "请输入原密码"},
                {PASSWORD, "", "", "请输入新密码"},
                {PASSWORD, "12345", "", "新密码不能少于6位"},
                {PASSWORD, "123 456", "", "新密码不能包含空格"},
                {PASSWORD, "654321", "", "请再次输入新密码"},
                {PASSWORD, "654321", "654322", "两次输入的新密码不一致"},
        };
        for (String[] c : cases) {
            passwords(pwd, c[0], c[1], c[2]);
            // The toast is read right after the click, with no wait, so these checks must run
            // before any request.
            assertEquals(c[3], toast());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pwd.isFinishing());
        // The stored password is unchanged, so no refused case reached the server.
        assertEquals(PASSWORD, me().getString("password"));
    }

    /** The QR image the screen wrote (to external storage where mounted, else to its files). */
    private static File qrFile(Activity a) {
        for (File dir : new File[]{a.getExternalFilesDir(null), a.getFilesDir()}) {
            // listFiles is skipped when the directory is null and returns null when it cannot be
            // read; either gives no match. The external directory is checked first.
            File[] found = dir == null ? null : dir.listFiles((d, n) -> n.startsWith("belvitra_"));
            if (found != null && found.length > 0) return found[0];
        }
        return null;
    }

    @Test
    public void qrLoadingEndsOnRefusalAndAnswerAfterLeaving() {
        logIn();
        String path = "personalCenter/myTwoDimensionCode.do";
        answer(path, r -> Backend.fail("暂无二维码"));
        Robolectric.buildActivity(ActivityMyQRCode.class).setup();
        waitUntil("refused", () -> "暂无二维码".equals(toast()));
        // The loading dialog must be dismissed after a refusal too, not only after success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // An empty body takes the bad-data path instead of the refusal path.
        answer(path, r -> "");
        Robolectric.buildActivity(ActivityMyQRCode.class).setup();
        waitUntil("bad answer", () -> "数据异常，请稍后重试".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Left before the answer: the code is still drawn, without a crash.
        CountDownLatch code = held(path, r -> Backend.ok(Collections.singletonMap("url", "http://example.com/card")));
        ActivityController<ActivityMyQRCode> left = Robolectric.buildActivity(ActivityMyQRCode.class).setup();
        // The screen is destroyed before the answer, and the image must still be written.
        left.pause().stop().destroy();
        release(code);
        waitUntil("code drawn", () -> qrFile(left.get()) != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeCarriesUrlAndIcon() throws Exception {
        root(detail()).findViewById(R.id.rl_my_qr_code).performClick();
        ActivityMyQRCode qr = follow(ActivityMyQRCode.class);
        ImageView shown = (ImageView) qr.findViewById(R.id.img_qr_code);
        File[] file = new File[1];
        // The assignment inside the condition keeps the found file for reading after the wait.
        waitUntil("QR shown", () -> shown.getDrawable() instanceof BitmapDrawable && (file[0] = qrFile(qr)) != null);
        byte[] jpeg = Files.readAllBytes(file[0].toPath());
        Bitmap code = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int w = code.getWidth(), h = code.getHeight();
        int[] px = new int[w * h];
        code.getPixels(px, 0, w, 0, 0, w, h);
        // Decodes the saved JPEG's pixels as a barcode; RGBLuminanceSource takes the ARGB ints
        // that getPixels filled.
        String url = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
        // The code must carry the consultant's card page with consultantId 1.
        assertEquals(Backend.url("customer-app-web/consultant/card.do?consultantId=1"), url);

        // The launcher icon sits in the middle.
        Bitmap icon = BitmapFactory.decodeResource(qr.getResources(), R.mipmap.ic_launcher);
        // Compares the centre pixel of the code with the centre of the launcher icon.
        int want = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), got = code.getPixel(w / 2, h / 2);
        // Each channel may differ by less than 24, which leaves room for JPEG loss. For example, a
        // red of 200 against 215 passes, and 200 against 230 fails.
        assertTrue(Integer.toHexString(got) + " vs " + Integer.toHexString(want),
                Math.abs(Color.red(got) - Color.red(want)) < 24 && Math.abs(Color.green(got) - Color.green(want)) < 24
                        && Math.abs(Color.blue(got) - Color.blue(want)) < 24);
    }
}
