/*
 * Robolectric tests that drive the app against Backend: they log in, open screens from the My tab,
 * wait for lists to fill and compare each row's visible text. To reach the empty, failing, paging
 * and removal cases, they change Backend.state or replace a reply with answer(). The helpers
 * gesture and pull send touch sequences through the paused main looper. rows and rowText flatten
 * list rows into strings, and month builds one-section data for the two adapter tests. Several
 * tests depend on the back end's starting data, such as three team consultants and 李娜's 860.00
 * wallet.
 */
package com.belvitra.haowuchinapurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.haowuchinapurchase.bean.response.achievement.AchievementMode;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.GroupActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.IndividualAchievementActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.achievement.MyAchievementActivity;
import com.belvitra.haowuchinapurchase.ui.my.activity.purchase.PurchaseManageActivity;
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.AchievementAdapter;
import com.belvitra.haowuchinapurchase.ui.my.adapter.achievement.DealAdapter;
import com.belvitra.haowuchinapurchase.widget.PullToRefreshSideAndDragListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshListViewPinned;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Growth level, my achievement, one consultant's achievement. */
public class AchievementTest extends AppTest {

    /** Logs in and opens the My tab, once the manager's profile has loaded. */
    static MainActivity myTab() {
        // The wait is on lly_zygl becoming shown, because callers click rl_wdcz, rl_wdyj or
        // rl_zygl straight after this returns.
        MainActivity main = logIn();
        main.findViewById(R.id.main_tab_my).performClick();
        waitUntil("profile loaded", () -> main.findViewById(R.id.lly_zygl).isShown());
        return main;
    }

    /** The list's rows (the loading row left out), each row's visible texts on one line. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Starts after the header views and stops at the first null item, such as the loading row
        // of an EndlessAdapter, whose getItem returns null past the wrapped rows. A null adapter
        // gives an empty list.
        for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() && a.getItem(i) != null; i++) {
            out.add(rowText(a.getView(i, null, list)).trim());
        }
        return out;
    }

    private static String rowText(View v) {
        // Views that are not VISIBLE add nothing, each TextView adds its text and a space, and
        // groups are walked depth first. A row holding 刘洋 then 3幢 therefore becomes "刘洋 3幢 ",
        // which rows() trims.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + " ";
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(rowText(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** A finger on v: down at (x0, y0), held holdMs, moved to (x1, y1) in ten steps, lifted. */
    static void gesture(View v, float x0, float y0, long holdMs, float x1, float y1) {
        // Time moves only through the main looper: holdMs before the first move, 10 ms per move
        // and 200 ms after the lift, so posted callbacks run in between. Move i lands at i/10 of
        // the way; for pull, i = 5 is at (100, 210).
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        looper.idleFor(Duration.ofMillis(holdMs));
        for (int i = 1; i <= 10; i++) {
            looper.idleFor(Duration.ofMillis(10));
            v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        looper.idleFor(Duration.ofMillis(200));
    }

    /** A pull from the top of a pull-to-refresh list. */
    static void pull(View v) {
        // A 380 px downward drag that starts near the top, with no hold.
        gesture(v, 100, 20, 0, 100, 400);
    }

    static void addDeal(int consultantId, String client, String time) {
        // Every added deal has the same phone and room and is unsettled, which is why the expected
        // rows end in 13911110000 9幢1单元0101 未结.
        JSONObject d = new JSONObject();
        d.put("id", Backend.state.nextId("deals"));
        d.put("consultantId", consultantId);
        d.put("clientName", client);
        d.put("clientPhone", "13911110000");
        d.put("roomNo", "9幢1单元0101");
        d.put("time", time);
        d.put("settled", false);
        Backend.state.list("deals").add(d);
    }

    @Test
    public void growthHighlightsTheConsultantsLevel() {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_wdcz).performClick();
        GroupActivity group = follow(GroupActivity.class);
        waitUntil("level", () -> ((TextView) group.findViewById(R.id.tv_group)).length() > 0);
        // four clients in status 成交 make 中级置业
        assertEquals("你目前是中级置业", text(group.getWindow().getDecorView(), R.id.tv_group));
        // Only the label of the current level, 中级置业, may be white; every other level label must
        // have a different color.
        int white = group.getResources().getColor(R.color.white);
        for (int id : new int[]{R.id.tv_chu, R.id.tv_zhong, R.id.tv_gao, R.id.tv_jin, R.id.tv_zuan}) {
            int color = ((TextView) group.findViewById(id)).getCurrentTextColor();
            if (id == R.id.tv_zhong) assertEquals(white, color);
            else assertNotEquals(white, color);
        }
        // the title bar names the screen, and its back arrow closes it
        assertEquals("我的成长", text(group.getWindow().getDecorView(), R.id.txt_title));
        assertTrue(group.findViewById(R.id.img_left).isShown());
        group.findViewById(R.id.img_left).performClick();
        assertTrue(group.isFinishing());
    }

    @Test
    public void myAchievementShowsDealsByMonthAndRefreshes() {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_wdyj).performClick();
        MyAchievementActivity a = follow(MyAchievementActivity.class);
        PullToRefreshListViewPinned pull = (PullToRefreshListViewPinned) a.findViewById(R.id.achievement_endlessListview);
        ListView list = pull.getRefreshableView();
        // Seven rows are three month headers and four deals, newest month first.
        waitUntil("deals", () -> rows(list).size() == 7);
        assertEquals(Arrays.asList(
                "2024年03月(1单)",
                "03-30 邓文(13900000011) 7幢3单元0601 未结",
                "2024年02月(2单)",
                "02-28 许静(13900000008) 2幢1单元1503 已结",
                "02-26 郑浩(13900000005) 5幢2单元0802 已结",
                "2024年01月(1单)",
                "01-20 刘洋(13900000001) 3幢1单元1201 已结"), rows(list));

        // a new deal, then a pull from the list's top: page 1 again (the counts are not fetched again)
        addDeal(1, "林夕", "2024-04-02 10:00:00");
        pull(pull);
        // Nine rows: a new 2024年04月 header and its deal ahead of the earlier seven. This header
        // has no (n单) count.
        waitUntil("refreshed", () -> rows(list).size() == 9);
        assertEquals("2024年04月", rows(list).get(0));
        assertEquals("04-02 林夕(13911110000) 9幢1单元0101 未结", rows(list).get(1));
    }

    @Test
    public void achievementPagesCountDealsNotMonthHeadersAndStopAtTheLastPage() {
        // 25 deals, one a month from 2024年12月 back: each page of ten spans ten months
        Backend.state.list("deals").clear();
        // Each m adds one deal for consultant 1 and one for consultant 2 in the same month; for
        // example, m = 13 gives 2023-11-15 and m = 24 gives 2022-12-15.
        for (int m = 0; m < 25; m++) {
            String time = String.format("%d-%02d-15 09:00:00", 2024 - m / 12, 12 - m % 12);
            addDeal(1, "客户" + m, time);
            addDeal(2, "客户" + m, time);
        }
        MainActivity main = myTab();
        main.findViewById(R.id.rl_wdyj).performClick();
        MyAchievementActivity a = follow(MyAchievementActivity.class);
        pageThrough(((PullToRefreshListViewPinned) a.findViewById(R.id.achievement_endlessListview)).getRefreshableView());
        // the same on a team consultant's deals tab
        IndividualAchievementActivity lina = openConsultant("2", "李娜");
        ((TabHost) lina.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // Tab 1 was clicked just before, so the deals list exists; consultant 2 was given the same
        // 25 deals.
        pageThrough(((PullToRefreshListViewPinned) lina.findViewById(R.id.achievement_endlessListview)).getRefreshableView());
    }

    /** Scrolls to the last row, and so to the loading row, page by page: pages 1, 2 and 3 list all 25 deals, and paging then ends. */
    private static void pageThrough(ListView list) {
        // Ten deals per page, each in its own month, make 20 rows a page (a header plus a deal
        // each). The third page holds the last 5 deals as 10 rows, so the counts go 20, 40, then
        // 50. setSelection on the last row brings the loading row into view, which asks for the
        // next page.
        for (int rows : new int[]{20, 40, 50}) {
            waitUntil(rows + " rows", () -> rows(list).size() == rows);
            list.setSelection(rows - 1);
        }
        // The 25th deal (m = 24) comes last. The adapter count equalling the 50 rows shows that no
        // loading row is left after the short page.
        assertEquals("2022年12月(1单)", rows(list).get(48));
        assertEquals("12-15 客户24(13911110000) 9幢1单元0101 未结", rows(list).get(49));
        assertEquals(50, list.getAdapter().getCount());
    }

    @Test
    public void achievementEmptyViewShowsLoadingEmptyAndFailed() {
        Backend.state.list("deals").clear();
        MainActivity main = myTab();
        main.findViewById(R.id.rl_wdyj).performClick();
        MyAchievementActivity a = follow(MyAchievementActivity.class);
        PullToRefreshListViewPinned pull = (PullToRefreshListViewPinned) a.findViewById(R.id.achievement_endlessListview);
        ViewSwitcher empty = (ViewSwitcher) a.findViewById(R.id.empty_view);
        View loading = a.findViewById(R.id.img_loading);
        // With no deals, child 1 of the ViewSwitcher shows the status text; child 0 holds the
        // spinner.
        waitUntil("no deals", () -> empty.getDisplayedChild() == 1);
        assertEquals("暂无数据", text(empty, R.id.text_status));
        assertTrue(empty.isShown());

        // the session ends; a pull shows the spinner while the back end is held, then the failure
        Backend.state.sessions.clear();
        synchronized (Backend.class) {
            pull(pull);
            // These asserts run while this thread holds the Backend class lock: child 0 and a
            // running animation on img_loading mark the loading state.
            assertEquals(0, empty.getDisplayedChild());
            assertNotNull(loading.getAnimation());
        }
        waitUntil("failed", () -> empty.getDisplayedChild() == 1);
        assertEquals("加载失败", text(empty, R.id.text_status));
        assertEquals("请重新登录", toast());

        // a reply that does not parse fails the same way
        answer("myPerformance/performanceList.do", r -> "");
        // The empty reply leads to the 服务器错误 toast and to the failed state again.
        pull(pull);
        waitUntil("unparsed", () -> "服务器错误".equals(toast()));
        assertEquals(1, empty.getDisplayedChild());
        assertEquals("加载失败", text(empty, R.id.text_status));
    }

    /** Month sections: one of a deal, one with no deals, one whose deal list is null. */
    private static ArrayList<AchievementMode.AchievementData> month(boolean deal, boolean none) {
        // none leaves clients null; otherwise clients is an empty list, with one blank item added
        // when deal is true.
        AchievementMode.AchievementData m = new AchievementMode.AchievementData();
        m.setTime("2024年01月");
        if (!none) m.setClients(new ArrayList<AchievementMode.AchievementItem>());
        if (deal) m.getClients().add(new AchievementMode.AchievementItem());
        return new ArrayList<AchievementMode.AchievementData>(Arrays.asList(m));
    }

    @Test
    public void achievementRowsGoWhenNoSectionHasDeals() {
        AchievementAdapter rows = new AchievementAdapter(null);
        // A one-deal section gives 2 rows, a header and the deal. A section with an empty or a
        // null deal list gives 0 rows, even right after data that had rows.
        rows.initDatalist(month(true, false));
        assertEquals(2, rows.getCount());
        rows.initDatalist(month(false, false));
        assertEquals(0, rows.getCount());
        rows.initDatalist(month(true, false));
        rows.initDatalist(month(false, true));
        assertEquals(0, rows.getCount());
    }

    @Test
    public void dealRowsGoWhenNoSectionHasDeals() {
        DealAdapter rows = new DealAdapter(null);
        // The same cases as for AchievementAdapter, with the same counts.
        rows.initDatalist(month(true, false));
        assertEquals(2, rows.getCount());
        rows.initDatalist(month(false, false));
        assertEquals(0, rows.getCount());
        rows.initDatalist(month(true, false));
        rows.initDatalist(month(false, true));
        assertEquals(0, rows.getCount());
    }

    /** Opens the team screen from the My tab and waits for its three consultants. */
    static PurchaseManageActivity team() {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_zygl).performClick();
        PurchaseManageActivity manage = follow(PurchaseManageActivity.class);
        // rows() skips the list's empty header row, so 3 counts the consultants alone.
        waitUntil("team", () -> rows(teamList(manage)).size() == 3);
        return manage;
    }

    static ListView teamList(PurchaseManageActivity manage) {
        return ((PullToRefreshSideAndDragListView<?>) manage.findViewById(R.id.lv_edit)).getRefreshableView();
    }

    @Test
    public void consultantAchievementTabsAndRemoval() {
        PurchaseManageActivity manage = team();
        ListView team = teamList(manage);
        // Position 1 is the first consultant, because row 0 of this list is the empty header;
        // child 1 is that row's view.
        team.performItemClick(team.getChildAt(1), 1, team.getItemIdAtPosition(1));
        IndividualAchievementActivity ind = follow(IndividualAchievementActivity.class);
        assertEquals("李娜的业绩", text(ind.getWindow().getDecorView(), R.id.txt_title));

        ListView clients = ((PullToRefreshListView) ind.findViewById(R.id.pull_list)).getRefreshableView();
        waitUntil("clients", () -> rows(clients).size() == 3);
        assertEquals(Arrays.asList("蒋宁 137****0003 报备", "秦月 137****0002 到访", "马骏 137****0001 成交"), rows(clients));

        TabHost tabs = (TabHost) ind.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) ind.findViewById(R.id.pager);
        // Clicking tab 1 moves the pager to page 1, where the deals list is.
        tabs.getTabWidget().getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        ListView deals = ((PullToRefreshListViewPinned) ind.findViewById(R.id.achievement_endlessListview)).getRefreshableView();
        waitUntil("deals", () -> rows(deals).size() == 2);
        assertEquals(Arrays.asList("2024年03月(1单)", "03-20 马骏(13702000001) 1幢2单元1102 未结"), rows(deals));

        // Moving the pager to page 2 must select tab 2 as well, and it opens the commission page.
        pager.setCurrentItem(2);
        assertEquals(2, tabs.getCurrentTab());
        // the layout shows "0" until the answer comes
        waitUntil("commission", () -> text(ind.getWindow().getDecorView(), R.id.tv_remain).equals("860"));
        assertEquals("0", text(ind.getWindow().getDecorView(), R.id.tv_reflected));

        // once her wallet is empty she can be removed, after a confirmation
        Backend.state.find("consultants", "id", 2).put("myMoney", "0.00");
        // With her wallet now at 0.00, the removal button asks for confirmation instead of
        // refusing; tv_left confirms.
        ind.findViewById(R.id.bt_bind).performClick();
        waitUntil("confirmation", () -> frozenDialog() != null);
        Dialog confirm = frozenDialog();
        assertEquals("该置业顾问钱包已无余额,请选择已下操作", text(confirm.getWindow().getDecorView(), R.id.tv_title));
        confirm.findViewById(R.id.tv_left).performClick();
        waitUntil("removed", ind::isFinishing);
        // Removal sets her managerId to 0, and the reloaded team list below no longer shows her.
        assertEquals(0, Backend.state.find("consultants", "id", 2).getIntValue("managerId"));
        // back on the team screen, the list is loaded again without her
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(manage);
        // Two rows remain, and 王强 comes first.
        waitUntil("list reloaded", () -> rows(team).size() == 2);
        assertTrue(rows(team).get(0).startsWith("王强 "));
    }

    /** The FrozenDialog shown now, or null. */
    static Dialog frozenDialog() {
        // Takes the first dialog that is still showing and has a tv_left view; the isShowing check
        // skips a dialog that was shown earlier and has since been dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.tv_left) != null) return d;
        }
        return null;
    }

    static IndividualAchievementActivity openConsultant(String id, String name) {
        // Opens the screen directly with the two string extras, without going through the team
        // list; setup() runs it through create, start and resume.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IndividualAchievementActivity.class)
                .putExtra("consultantId", id).putExtra("consultantName", name);
        return Robolectric.buildActivity(IndividualAchievementActivity.class, i).setup().get();
    }

    @Test
    public void consultantScreenLeftBeforeItsCommissionIsRefusedStaysQuiet() {
        logIn();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IndividualAchievementActivity.class)
                .putExtra("consultantId", "2").putExtra("consultantName", "李娜");
        // the commission tab is opened and left before its request is refused: nothing breaks
        ActivityController<IndividualAchievementActivity> c = Robolectric.buildActivity(IndividualAchievementActivity.class, i).setup();
        // Waits until both tabs' lists are filled, so that only the commission request is still to
        // come.
        loaded(c.get());
        boolean[] asked = {false};
        // Records that the request arrived and answers it with a refusal.
        answer("personalPerformance/personalBrokerage.do", r -> {
            asked[0] = true;
            return Backend.fail("该置业顾问不在您的团队中");
        });
        // Selecting page 2 and destroying the activity both happen inside this block, so both are
        // done before the lock is given up.
        synchronized (Backend.class) {
            ((ViewPager) c.get().findViewById(R.id.pager)).setCurrentItem(2);
            c.pause().stop().destroy();
        }
        waitUntil("asked", () -> asked[0]);
        // Waits 1.5 s of wall time after the request so that the refusal reaches the destroyed
        // screen; the test passes if nothing throws meanwhile.
        long end = System.currentTimeMillis() + 1500;
        waitUntil("reply handled", () -> System.currentTimeMillis() > end);
    }

    /** Waits for the clients and the deals tab of a consultant's screen. */
    private static void loaded(IndividualAchievementActivity ind) {
        // The findViewById checks come first so that && stops while the tab pages are not yet
        // made, and the casts below never receive null.
        waitUntil("clients and deals", () -> ind.findViewById(R.id.pull_list) != null
                && ind.findViewById(R.id.achievement_endlessListview) != null
                && rows(((PullToRefreshListView) ind.findViewById(R.id.pull_list)).getRefreshableView()).size() == 3
                && rows(((PullToRefreshListViewPinned) ind.findViewById(R.id.achievement_endlessListview)).getRefreshableView()).size() == 2);
    }

    @Test
    public void removalIsRefusedWithMoneyLeftAndWaitsForConfirmation() {
        logIn();
        // 李娜 still has 860.00 in her wallet: refused, nothing asked
        IndividualAchievementActivity lina = openConsultant("2", "李娜");
        // 李娜's remaining balance keeps the confirmation from appearing; only the toast is shown.
        lina.findViewById(R.id.bt_bind).performClick();
        waitUntil("refused", () -> "该置业顾问钱包还有余额,请完成提现后再进行解绑".equals(toast()));
        assertNull(frozenDialog());
        // 王强's wallet is empty: asked first, and 取消 keeps him in the team
        IndividualAchievementActivity wang = openConsultant("3", "王强");
        wang.findViewById(R.id.bt_bind).performClick();
        waitUntil("confirmation", () -> frozenDialog() != null);
        Dialog confirm = frozenDialog();
        // tv_right cancels, and idling the looper lets the dismissal run before the checks.
        confirm.findViewById(R.id.tv_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        assertFalse(wang.isFinishing());
        // Both consultants still have managerId 1, so the cancel removed no one.
        assertEquals(1, Backend.state.find("consultants", "id", 2).getIntValue("managerId"));
        assertEquals(1, Backend.state.find("consultants", "id", 3).getIntValue("managerId"));
    }
}
