package com.belvitra.haowuchinapurchase;

import static com.belvitra.haowuchinapurchase.AchievementTest.frozenDialog;
import static com.belvitra.haowuchinapurchase.AchievementTest.gesture;
import static com.belvitra.haowuchinapurchase.AchievementTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.IndividualAchievementActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.purchase.AddPurchaseActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.purchase.PurchaseManageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The team manager's list of consultants, and adding one. */
public class TeamTest extends AppTest {

    /** Row i (from 0) of the team list: the list's y at its middle (row 0 of the list is an empty header). */
    private static float rowY(ListView list, int i) {
        return (list.getChildAt(i + 1).getTop() + list.getChildAt(i + 1).getBottom()) / 2f;
    }

    /** The team's names in the order the list shows them. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (String row : rows(list)) names.add(row.substring(0, row.indexOf(' ')));
        return names;
    }

    private static int sortId(int consultantId) {
        return Backend.state.find("consultants", "id", consultantId).getIntValue("sortId");
    }

    @Test
    public void teamListSlidesToUnbindAndOpensAConsultant() {
        PurchaseManageActivity manage = AchievementTest.team();
        ListView list = AchievementTest.teamList(manage);
        assertEquals(Arrays.asList(
                "李娜 业绩:1720元  成交:1套 余额860.00元",
                "王强 业绩:0元  成交:0套 钱包无余额",
                "赵敏 业绩:430元  成交:1套 余额215.00元"), rows(list));

        // slide 王强's row open to the left and tap its 解绑 button; confirm in the dialog
        float y = rowY(list, 1);
        gesture(list, list.getWidth() - 20, y, 0, 20, y);
        assertTrue(texts(list.getChildAt(2)).contains("解绑"));
        gesture(list, list.getWidth() - 5, y, 0, list.getWidth() - 5, y);
        waitUntil("confirmation", () -> frozenDialog() != null);
        Dialog confirm = frozenDialog();
        assertEquals("该置业顾问钱包已无余额,请选择已下操作", text(confirm.getWindow().getDecorView(), R.id.tv_title));
        confirm.findViewById(R.id.tv_left).performClick();
        waitUntil("list without him", () -> rows(list).size() == 2);
        assertEquals(Arrays.asList("李娜", "赵敏"), names(list));
        assertEquals(0, Backend.state.find("consultants", "id", 3).getIntValue("managerId"));

        // a tap on a row opens that consultant's achievement
        gesture(list, 100, rowY(list, 1), 0, 100, rowY(list, 1));
        IndividualAchievementActivity ind = follow(IndividualAchievementActivity.class);
        assertEquals("4", ind.getIntent().getStringExtra("consultantId"));
        assertEquals("赵敏", ind.getIntent().getStringExtra("consultantName"));
    }

    /** Slides row i open and taps its 解绑 button. */
    private static void unbind(ListView list, int i) {
        float y = rowY(list, i);
        gesture(list, list.getWidth() - 20, y, 0, 20, y);
        gesture(list, list.getWidth() - 5, y, 0, list.getWidth() - 5, y);
    }

    @Test
    public void unreadableUnbindRepliesAreReportedAndTheLastConsultantLeavesTheList() {
        // a team of one: 王强, whose wallet is empty
        Backend.state.find("consultants", "id", 2).put("managerId", 0);
        Backend.state.find("consultants", "id", 4).put("managerId", 0);
        Object[] replies = {"", Backend.fail("canRemove"), "", Backend.fail("canRemove")};
        int[] n = {0};
        answer("counselorManage/removeRelation.do", r -> {
            if (n[0] < replies.length) return replies[n[0]++];
            Backend.state.find("consultants", "id", 3).put("managerId", 0);
            return Backend.ok();
        });
        logIn();
        PurchaseManageActivity manage = Robolectric.buildActivity(PurchaseManageActivity.class).setup().get();
        ListView list = AchievementTest.teamList(manage);
        waitUntil("team", () -> rows(list).size() == 1);
        // the plain unbind's reply does not parse, then the confirmed one's
        unbind(list, 0);
        waitUntil("plain reply", () -> "数据异常，请稍后重试".equals(toast()));
        ShadowToast.reset();
        unbind(list, 0);
        waitUntil("confirmation", () -> frozenDialog() != null);
        frozenDialog().findViewById(R.id.tv_left).performClick();
        waitUntil("confirmed reply", () -> "数据异常，请稍后重试".equals(toast()));
        assertEquals(1, rows(list).size());
        // removed at last: the list is left empty
        unbind(list, 0);
        waitUntil("confirmation", () -> frozenDialog() != null);
        frozenDialog().findViewById(R.id.tv_left).performClick();
        waitUntil("list emptied", () -> rows(list).isEmpty());
        assertTrue(manage.findViewById(R.id.empty_view).isShown());
        assertEquals("暂无数据", text(manage.getWindow().getDecorView(), R.id.text_status));
    }

    @Test
    public void dragAfterTheSortButtonSavesTheShownOrder() {
        PurchaseManageActivity manage = AchievementTest.team();
        ListView list = AchievementTest.teamList(manage);
        long hold = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;
        // before the sort button a long press does not drag
        gesture(list, 100, rowY(list, 0), hold, 100, rowY(list, 2));
        assertEquals(Arrays.asList("李娜", "王强", "赵敏"), names(list));

        // 李娜 (sortId 1) dragged onto 赵敏's row (sortId 3): she takes 3, 王强 and 赵敏 move up to 1 and 2
        manage.findViewById(R.id.img_right).performClick();
        gesture(list, 100, rowY(list, 0), hold, 100, rowY(list, 2));
        assertEquals(Arrays.asList("王强", "赵敏", "李娜"), names(list));
        waitUntil("sorted", () -> sortId(2) == 3);
        assertEquals(1, sortId(3));
        assertEquals(2, sortId(4));
        // and back to the top: the order of before
        gesture(list, 100, rowY(list, 2), hold, 100, rowY(list, 0));
        assertEquals(Arrays.asList("李娜", "王强", "赵敏"), names(list));
        waitUntil("sorted back", () -> sortId(2) == 1);
        assertEquals(2, sortId(3));
        assertEquals(3, sortId(4));
        // the next list comes back in the order shown
        AchievementTest.pull(manage.findViewById(R.id.lv_edit));
        waitUntil("reloaded", () -> names(list).equals(Arrays.asList("李娜", "王强", "赵敏")));

        // a reply to the sort that does not parse is reported
        answer("counselorManage/personnelListSort.do", r -> "");
        gesture(list, 100, rowY(list, 0), hold, 100, rowY(list, 1));
        waitUntil("reported", () -> "数据异常，请稍后重试".equals(toast()));
    }

    @Test
    public void addedConsultantJoinsTheTeamAndTheListReloads() {
        PurchaseManageActivity manage = AchievementTest.team();
        ListView list = AchievementTest.teamList(manage);
        manage.findViewById(R.id.img_right_second).performClick();
        AddPurchaseActivity add = follow(AddPurchaseActivity.class);
        type(add, R.id.et_client_name, "周敏");
        type(add, R.id.et_client_phone, "13800000009");
        add.findViewById(R.id.txt_right_title).performClick();
        waitUntil("added", add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, Backend.state.find("consultants", "phone", "13800000009").getIntValue("managerId"));

        shadowOf(manage).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
        waitUntil("reloaded", () -> rows(list).size() == 4);
        assertEquals(Arrays.asList("李娜", "王强", "赵敏", "周敏"), names(list));
    }

    @Test
    public void addFormChecksNameAndPhone() {
        logIn();
        AddPurchaseActivity add = Robolectric.buildActivity(AddPurchaseActivity.class).setup().get();
        int before = Backend.state.list("consultants").size();
        type(add, R.id.et_client_phone, "13800000009");
        add.findViewById(R.id.txt_right_title).performClick();
        assertEquals("请输入客户姓名", toast());
        type(add, R.id.et_client_name, "周敏");
        type(add, R.id.et_client_phone, "1380000000");
        add.findViewById(R.id.txt_right_title).performClick();
        assertEquals("您输入的客户号码有误", toast());
        type(add, R.id.et_client_phone, "12800000009");
        add.findViewById(R.id.txt_right_title).performClick();
        assertEquals("您输入的客户号码有误", toast());
        // a well-formed phone of someone already in the team: the back end's refusal is shown
        type(add, R.id.et_client_phone, "13800000002");
        add.findViewById(R.id.txt_right_title).performClick();
        waitUntil("refused", () -> "该置业顾问已在您的团队中".equals(toast()));
        assertFalse(add.isFinishing());
        assertEquals(before, Backend.state.list("consultants").size());

        // a contact picked while the contacts cannot be read: the query gives no cursor
        add.findViewById(R.id.btn_to_directory).performClick();
        shadowOf(add).receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "1")));
        assertEquals("您限制了应用自动填写联系人功能", toast());
    }
}
