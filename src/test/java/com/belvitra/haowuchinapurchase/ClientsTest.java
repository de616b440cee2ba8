/*
 * Drives the consultant's client list, the add-client form and the call buttons through
 * Robolectric, with the in-process Backend answering. The tests edit Backend.state between steps
 * to change what the server returns next, and they read it back to check what was stored. Helpers
 * find the list inside the fragment tagged main_clients and count rows without the endless footer.
 * Other helpers replay finger drags and drain started intents by action. A small content provider
 * answers the contact picker's lookups, and ChatTest reuses it.
 */
package com.belvitra.haowuchinapurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.haowuchinapurchase.ui.clients.activity.ActivityAddClient;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.activity.ActivityChat;
import com.belvitra.haowuchinapurchase.widget.adapter.EndlessAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

/** The client list, adding a client, calling a client. */
public class ClientsTest extends AppTest {

    /** The client list's fragment view on the main screen. */
    private static View clients(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("main_clients").getView();
    }

    private static ListView list(View clients) {
        // PullToRefreshListView wraps the real ListView. Rows, scrolling and the adapter live on
        // getRefreshableView.
        return ((PullToRefreshListView) clients.findViewById(R.id.pull_list)).getRefreshableView();
    }

    /** Clients shown (the endless footer not counted). */
    private static int rows(ListView lv) {
        // The EndlessAdapter may add a footer item, while its wrapped adapter counts clients only.
        // On the last page both counts agree, e.g. 14 and 14.
        return ((EndlessAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String firstRow(ListView lv) {
        // Returns an empty string while nothing is laid out, so waitUntil can poll it before the
        // first page arrives.
        return lv.getChildCount() == 0 ? "" : text(lv.getChildAt(0), R.id.txt_name);
    }

    /** The list of a freshly logged-in consultant, its first page loaded. */
    private static ListView loadedList(View clients) {
        ListView lv = list(clients);
        // Page 1 arrives over HTTP on the main looper, so it is polled for.
        waitUntil("page 1", () -> rows(lv) > 0);
        return lv;
    }

    private static boolean addShown(View clients) {
        // isShown is false while the view or any ancestor is hidden.
        return clients.findViewById(R.id.img_right).isShown();
    }

    /** Drags the view down by 300 px from near its top, as a finger would. */
    private static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Fifteen moves in 20 px steps, from y=30 to y=310, each with an event time that rises
        // with y. The up at y=310 releases the pull.
        for (int y = 30; y <= 310; y += 20) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 50, 310, 0));
    }

    /** The next started activity's intent with this action, waiting for it. */
    private static Intent startedWith(String action) {
        Intent[] found = new Intent[1];
        waitUntil(action, () -> {
            // Drains every started intent and keeps the last one with this action, skipping
            // intents for other actions.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (action.equals(i.getAction())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static int color(int id) {
        // Resources.getColor without a theme is enough to compare with
        // TextView.getCurrentTextColor.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void listPagesRefreshesAndStopsOnLastPage() {
        View clients = clients(logIn());
        ListView lv = loadedList(clients);
        // The page size is 10. The first row shows the name and a masked phone, e.g. 13900000013
        // as 139****0013.
        assertEquals(10, rows(lv));
        assertEquals("吕鹏 139****0013", firstRow(lv));
        waitUntil("add button", () -> addShown(clients));
        // 报备 到访 成交 报备 下定
        int[] colors = {R.color.red, R.color.green, R.color.yellow, R.color.red, R.color.blue};
        for (int i = 0; i < colors.length; i++) {
            assertEquals(color(colors[i]), ((TextView) lv.getChildAt(i).findViewById(R.id.txt_status)).getCurrentTextColor());
        }

        // A client added meanwhile shows up on pulling the list down.
        JSONObject c = (JSONObject) Backend.state.find("clients", "id", 13).clone();
        c.put("id", 99);
        c.put("clientName", "新客");
        c.put("clientPhone", "13912345678");
        c.put("date", "2025-01-01 00:00:00");
        Backend.state.list("clients").add(c);
        pull(clients.findViewById(R.id.pull_list));
        waitUntil("refreshed page 1", () -> "新客 139****5678".equals(firstRow(lv)));
        // Still 10, because a refresh reloads page 1 rather than appending.
        assertEquals(10, rows(lv));

        // Scrolling to the end asks for page 2, the last one: 14 clients, and no footer any more.
        lv.setSelection(rows(lv) - 1);
        waitUntil("page 2", () -> rows(lv) == 14);
        // With no more pages, the outer adapter count equals the client count, so the footer is
        // gone.
        assertEquals(14, lv.getAdapter().getCount());
    }

    /** Answers the contact picker's contact and its phone rows, as the contacts provider would. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Phone rows are queried with the contact id as the first selection argument, and only
            // id 7 has a number.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.Contacts.DISPLAY_NAME});
                // The country code and spaces in the number and the space in the name let the test
                // check the form's cleanup: it must yield 13900000088 and 赵六.
                if ("7".equals(args[0])) phones.addRow(new Object[]{"+86 139 0000 0088", "赵 六"});
                return phones;
            }
            // Any other URI is answered as one contact whose _ID is the URI's last segment and
            // that has a phone number.
            MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER});
            contact.addRow(new Object[]{uri.getLastPathSegment(), 1});
            return contact;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addClientByHandAndFromContacts() {
        // Registered under the real contacts authority, so queries on ContactsContract URIs reach
        // this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        View clients = clients(logIn());
        ListView lv = loadedList(clients);
        waitUntil("add button", () -> addShown(clients));
        clients.findViewById(R.id.img_right).performClick();
        ActivityAddClient add = follow(ActivityAddClient.class);
        // The right title reads 保存 and serves as the form's save button.
        assertEquals("保存", text(add.getWindow().getDecorView(), R.id.txt_right_title));

        // A phone already among the consultant's clients is refused with the server's detail.
        type(add, R.id.et_client_name, "孙小丽");
        // 13900000002 is already among this consultant's clients, so the server refuses it.
        type(add, R.id.et_client_phone, "13900000002");
        add.findViewById(R.id.txt_right_title).performClick();
        // String.valueOf turns a missing toast (null) into "null", so polling does not throw.
        waitUntil("refusal", () -> String.valueOf(toast()).contains("请勿重复添加"));
        assertFalse(add.isFinishing());

        // Picking a contact fills the fields (spaces and +86 dropped).
        add.findViewById(R.id.btn_to_directory).performClick();
        // The picker request is only recorded. receiveResult answers it with contact 7, as the
        // system picker would.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("赵六", text(add.getWindow().getDecorView(), R.id.et_client_name));
        assertEquals("13900000088", text(add.getWindow().getDecorView(), R.id.et_client_phone));
        // The saved clientSex is asserted below as "1".
        add.findViewById(R.id.rb_wuman).performClick();

        add.findViewById(R.id.txt_right_title).performClick();
        // The form finishes once the server's success answer arrives on the looper.
        waitUntil("saved", add::isFinishing);
        assertEquals("添加客户成功", toast());
        JSONObject saved = Backend.state.find("clients", "clientPhone", "13900000088");
        assertEquals("赵六", saved.getString("clientName"));
        assertEquals("1", saved.getString("clientSex"));
        // consultantId 1 is the consultant logged in by logIn.
        assertEquals(1, saved.getIntValue("consultantId"));
        // The list reloads from page 1 through "refreshClient", the new client on top.
        waitUntil("list reloaded", () -> "赵六 139****0088".equals(firstRow(lv)));
    }

    @Test
    public void callAsksVirtualNumberFromRowAndChat() {
        // Granted up front, so the tap leads to an ACTION_CALL and not to a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        View clients = clients(logIn());
        ListView lv = loadedList(clients);
        lv.getChildAt(0).findViewById(R.id.img_phone).performClick();
        // Row 0 is client 13900000013. The call dials the virtual number the server bound for that
        // consultant and client, not the client's own phone.
        Intent call = startedWith(Intent.ACTION_CALL);
        JSONObject bind = Backend.state.find("callBindings", "calledPhone", "13900000013");
        assertEquals("1", bind.getString("consultantId"));
        assertEquals(Uri.parse("tel:" + bind.getString("virtualNumber")), call.getData());

        // The chat screen's title icon calls the client it chats with.
        lv.getChildAt(1).findViewById(R.id.img_msg).performClick();
        ActivityChat chat = follow(ActivityChat.class);
        chat.findViewById(R.id.img_right).performClick();
        call = startedWith(Intent.ACTION_CALL);
        bind = Backend.state.find("callBindings", "calledPhone", "13900000012");
        assertEquals(Uri.parse("tel:" + bind.getString("virtualNumber")), call.getData());

        // A number that is no longer the consultant's client is refused with the server's detail.
        Backend.state.list("clients").remove(Backend.state.find("clients", "clientPhone", "13900000011"));
        lv.getChildAt(2).findViewById(R.id.img_phone).performClick();
        waitUntil("refusal", () -> String.valueOf(toast()).contains("不是您的客户"));
        // A refused call must leave no binding for the client in the server state.
        assertNull(Backend.state.find("callBindings", "calledPhone", "13900000011"));
    }

    @Test
    public void formChecksNameThenPhoneAndRefusedPermissionClosesIt() {
        MainActivity main = logIn();
        View clients = clients(main);
        waitUntil("add button", () -> addShown(clients));
        clients.findViewById(R.id.img_right).performClick();
        ActivityAddClient add = follow(ActivityAddClient.class);
        int before = Backend.state.list("clients").size();

        // The name is checked before the phone, so with only a phone typed the name toast shows.
        // These checks run before any request, so no waiting is needed.
        type(add, R.id.et_client_phone, "123");
        add.findViewById(R.id.txt_right_title).performClick();
        assertEquals("请输入客户姓名", toast());
        type(add, R.id.et_client_name, "钱七");
        add.findViewById(R.id.txt_right_title).performClick();
        // With a name set, "123" fails the phone format check.
        assertEquals("请输入正确的手机号码", toast());

        // The permission is asked again on saving; once withdrawn, the form closes unsaved ...
        Backend.state.find("consultants", "id", 1).put("canAddClient", false);
        type(add, R.id.et_client_phone, "13900000077");
        add.findViewById(R.id.txt_right_title).performClick();
        waitUntil("closed", add::isFinishing);
        assertEquals("您暂时没有添加客户的权限", toast());
        assertEquals(before, Backend.state.list("clients").size());
        // ... and the list's add button goes once the list is shown again.
        main.findViewById(R.id.main_tab_my).performClick();
        main.findViewById(R.id.main_tab_clients).performClick();
        waitUntil("add button hidden", () -> !addShown(clients));
    }

    @Test
    public void phoneMaskedOnlyWhenElevenDigits() {
        // Clears the seed clients, so only the three below exist, all for consultant 1.
        Backend.state.list("clients").clear();
        String[][] cs = {{"1", "甲", "13912345678"}, {"2", "乙", "057188886666"}, {"3", "丙", ""}};
        for (String[] c : cs) {
            JSONObject j = new JSONObject();
            j.put("id", Integer.parseInt(c[0]));
            j.put("consultantId", 1);
            j.put("clientName", c[1]);
            j.put("clientPhone", c[2]);
            j.put("clientSex", "0");
            j.put("status", "报备");
            // Dates rise with id, and the list shows the newest first: 丙, then 乙, then 甲.
            j.put("date", "2024-01-0" + c[0]);
            Backend.state.list("clients").add(j);
        }
        ListView lv = loadedList(clients(logIn()));
        // Rows are the ListView's children, polled until all three are laid out.
        waitUntil("3 rows", () -> lv.getChildCount() >= 3);
        // An empty phone leaves just the name and a trailing space.
        assertEquals("丙 ", text(lv.getChildAt(0), R.id.txt_name));
        // A twelve-digit number is shown unmasked. Only an eleven-digit one is masked, as in the
        // next row.
        assertEquals("乙 057188886666", text(lv.getChildAt(1), R.id.txt_name));
        assertEquals("甲 139****5678", text(lv.getChildAt(2), R.id.txt_name));
        assertEquals(3, lv.getAdapter().getCount()); // one page only: no footer
    }
}
