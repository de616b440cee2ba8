/*
 * Drives the consultant's chat screen end to end against a live XMPP server. A second connection,
 * logged in as the client, collects every body the consultant sends and later sends one answer
 * back. Outgoing messages are JSON-serialized IMMessage objects, so the assertions parse the
 * client's received bodies and check their type and content. A per-test IMService takes over the
 * binding the base class set up, and the after hook logs it out and disconnects the client. The
 * second test seeds the chat content provider directly to check which rows the chat screen lists
 * and marks read, and to check the pull header's hint.
 */
package com.belvitra.haowuchinapurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belvitra.dev.utils.SPUtils;
import com.belvitra.haowuchinapurchase.core.data.UserData;
import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.activity.ActivityChat;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.IMMessage;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.control.IMUtils;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.db.ChatProvider;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IMService;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.OtherLoginWayActivity;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Chat with a client over XMPP (Prosody on 127.0.0.1:9090), and the rules of the chat history. */
public class ChatTest extends AppTest {
    /** Seed consultant 李娜 and her client 马骏 (13800000001 may be in use by other test JVMs). */
    private static final String CONSULTANT = "13800000002";
    /**
     * The client's phone doubles as its XMPP localpart, so its bare JID is CLIENT@CHARTIP, both
     * here and in rows seeded by insert.
     */
    private static final String CLIENT = "13702000001";

    /**
     * Created in bindOwnService and destroyed in logOut, so screens and the after hook share the
     * same instance.
     */
    private ServiceController<IMService> im;
    /**
     * Stays null unless chatWithClient connects it, which is why logOut checks it.
     */
    private XMPPTCPConnection client;

    /** Screens bind this service instance, so that it can be logged out after the test. */
    @Before
    public void bindOwnService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs onCreate, so the service is ready before its binder is handed out below.
        im = Robolectric.buildService(IMService.class).create();
        // JUnit runs the superclass @Before first, so this mapping replaces the one AppTest
        // registered, and screens get this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class),
                im.get().onBind(null));
    }

    /** The app's XMPP connection is a singleton that outlives a test. */
    @After
    public void logOut() {
        // Logout runs while the service is still alive, and destroy comes only after it.
        im.get().logout();
        im.destroy();
        if (client != null) client.disconnect();
    }

    @Test
    public void chatWithClient() throws Exception {
        // A base-36 nanoTime suffix makes this run's texts and file names unique, so find matches
        // only messages from this run.
        String nonce = Long.toString(System.nanoTime(), 36);
        // The client is registered if needed and logged in before the consultant logs in, so the
        // listener is in place before anything is sent.
        client = xmppAccount(CLIENT);
        // Smack calls the listener on its own thread while waitUntil reads on the test thread,
        // hence a list that is safe for concurrent use.
        List<String> got = new CopyOnWriteArrayList<>();
        ChatManager.getInstanceFor(client).addIncomingListener((from, message, chat) -> {
            // Only bodies whose sender string equals CONSULTANT@CHARTIP are kept.
            if (from.toString().equals(CONSULTANT + "@" + HttpAddress.CHARTIP)) got.add(message.getBody());
        });

        // The login is done by hand rather than through logIn, which uses PHONE. This test needs
        // CONSULTANT, whose client list contains the client.
        OtherLoginWayActivity login = Robolectric.buildActivity(OtherLoginWayActivity.class).setup().get();
        type(login, R.id.edt_account, CONSULTANT);
        type(login, R.id.edt_pw, PASSWORD);
        login.findViewById(R.id.btn_ok).performClick();
        MainActivity main = follow(MainActivity.class);
        ActivityChat chat = openChat(main, "马骏");
        assertEquals("马骏", ((TextView) chat.findViewById(R.id.txt_title)).getText().toString());
        // The chat screen can open before the XMPP login completes, so waiting here keeps the
        // sends below on an authenticated connection.
        waitUntil("consultant logged in to chat", () -> IMUtils.getInstance().isAuthenticated());

        // empty input sends nothing; text with an emoji from the panel goes out as a "msg"
        chat.findViewById(R.id.chat_send_btn).performClick();
        type(chat, R.id.chat_input_edit, "你好" + nonce);
        chat.findViewById(R.id.chat_face_btn).performClick();
        GridView emoji = chat.findViewById(R.id.chat_emoji_grid);
        // Emoji position 0 appends U+1F600, which is the surrogate pair in sent, to the text
        // already typed.
        emoji.performItemClick(null, 0, 0);
        String sent = "你好" + nonce + "\uD83D\uDE00";
        assertEquals(sent, ((TextView) chat.findViewById(R.id.chat_input_edit)).getText().toString());
        chat.findViewById(R.id.chat_send_btn).performClick();
        // Delivery to the client is asynchronous, so the body is awaited by its nonce.
        waitUntil("client gets the text", () -> find(got, nonce) != null);
        IMMessage m = JSON.parseObject(find(got, nonce), IMMessage.class);
        assertEquals("msg", m.getType());
        assertEquals(sent, m.getContent());
        assertEquals("马骏", m.getToUserName());
        waitUntil("own message listed", () -> texts(chat.findViewById(R.id.msg_listView)).contains(sent));

        // a picture from the album goes out as an "img" with the file in Base64
        File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + nonce + ".jpg");
        // The bytes only need to be distinctive. The check at the end compares the message content
        // with their NO_WRAP Base64 form.
        byte[] bytes = ("picture " + nonce).getBytes("UTF-8");
        Files.write(img.toPath(), bytes);
        // The more button opens the function panel. Item 0 starts an ACTION_CHOOSER for result,
        // and the shadow lets the test answer it with the file's URI.
        chat.findViewById(R.id.chat_more_btn).performClick();
        ((GridView) chat.findViewById(R.id.chat_function_grid)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // The Base64 content hides the nonce, so the img message is found by the file name it
        // carries.
        waitUntil("client gets the picture", () -> find(got, img.getName()) != null);
        m = JSON.parseObject(find(got, img.getName()), IMMessage.class);
        assertEquals("img", m.getType());
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), m.getContent());

        // the client answers
        String answer = "在的" + nonce;
        IMMessage reply = new IMMessage();
        reply.setType("msg");
        reply.setContent(answer);
        // The answer goes to the consultant's bare JID in the same JSON shape the app sends.
        ChatManager.getInstanceFor(client).chatWith(JidCreate.entityBareFrom(CONSULTANT + "@" + HttpAddress.CHARTIP))
                .send(JSON.toJSONString(reply));
        waitUntil("client's answer listed", () -> texts(chat.findViewById(R.id.msg_listView)).contains(answer));
        // nothing was sent for the empty input
        assertEquals(2, count("from_me = 1 and user_id = '" + CONSULTANT + "'"));

        // the history is there when the chat is opened again
        chat.finish();
        // The first screen was finished, so this new screen must load its list from the provider.
        ActivityChat again = openChat(main, "马骏");
        waitUntil("history listed", () -> texts(again.findViewById(R.id.msg_listView)).contains(answer));
        assertTrue(texts(again.findViewById(R.id.msg_listView)).contains(sent));

        // before the chat service is bound, text and a picture still go out, with a hint
        ShadowToast.reset();
        // A fresh screen from the same intent, with the JID data and the name extra. Unlike
        // openChat, it gets no onWindowFocusChanged(true).
        ActivityChat unbound = Robolectric.buildActivity(ActivityChat.class, again.getIntent()).setup().get();
        type(unbound, R.id.chat_input_edit, "再见" + nonce);
        unbound.findViewById(R.id.chat_send_btn).performClick();
        waitUntil("client gets the text sent unbound", () -> find(got, "再见" + nonce) != null);
        File img2 = new File(img.getParentFile(), "unbound" + nonce + ".jpg");
        Files.write(img2.toPath(), bytes);
        pick(unbound, Uri.fromFile(img2));
        waitUntil("client gets the picture sent unbound", () -> find(got, img2.getName()) != null);
        // The hint toast is awaited, not asserted at once, because it may follow the sends.
        waitUntil("hint", () -> unbound.getString(R.string.str_chat_send_hint).equals(toast()));

        // a picked item whose provider has no file column (here a contact) cannot be read
        Robolectric.setupContentProvider(ClientsTest.Contacts.class, "chattest.pics");
        pick(unbound, Uri.parse("content://chattest.pics/1"));
        // Asserted without waiting, so the failure toast appears on the result itself.
        assertEquals("图片读取失败", toast());
    }

    /** Picks the uri in the album picker that the chat's function panel opens. */
    private static void pick(ActivityChat chat, Uri picked) {
        // The same steps as the inline pick in chatWithClient, without the chooser action check.
        chat.findViewById(R.id.chat_more_btn).performClick();
        ((GridView) chat.findViewById(R.id.chat_function_grid)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void historyIsTheConsultantsAndOpeningMarksItRead() {
        // Seeds the preferences entry userKey with a logged-in user whose consultant phone is
        // CONSULTANT, instead of going through the login screen.
        UserData me = new UserData();
        me.setConsultantUserPhone(CONSULTANT);
        me.setLoginFlag(true);
        SPUtils.putString(RuntimeEnvironment.getApplication(), "userKey", JSON.toJSONString(me));
        String jid = CLIENT + "@" + HttpAddress.CHARTIP;
        // There are three unread rows. Only this first one matches both the jid and the
        // consultant, so only it should be listed.
        insert(jid, CONSULTANT, "mine");
        insert(jid, "13800000001", "another consultant's");
        insert("13702000002@" + HttpAddress.CHARTIP, CONSULTANT, "another client's");

        // The chat screen takes the JID as the intent's data URI and the display name as an extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityChat.class)
                .setData(Uri.parse(jid)).putExtra(ActivityChat.INTENT_EXTRA_USERNAME, "马骏");
        ActivityChat chat = Robolectric.buildActivity(ActivityChat.class, intent).setup().get();
        waitUntil("history listed", () -> texts(chat.findViewById(R.id.msg_listView)).contains("mine"));
        String shown = texts(chat.findViewById(R.id.msg_listView));
        assertFalse(shown, shown.contains("another"));
        // Both rows with this jid end up read, including the other consultant's unlisted one. The
        // other client's row is the one left unread.
        assertEquals(2, count("jid = '" + jid + "' and read = 1"));
        assertEquals(1, count("read = 0"));

        // the pull header's hint shows only while the list is pulled down
        View list = chat.findViewById(R.id.msg_listView);
        View hint = chat.findViewById(R.id.chat_header_hint);
        // getGlobalVisibleRect returns false while the hint has no visible area on screen.
        assertFalse(hint.getGlobalVisibleRect(new Rect()));
        long t = SystemClock.uptimeMillis();
        // A down at y=10 and a move to y=300 pull the list 290 px. 100 ms of looper time then lets
        // the header lay out.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(hint.getGlobalVisibleRect(new Rect()));
        // Releasing the pull must hide the hint again.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(hint.getGlobalVisibleRect(new Rect()));
    }

    /** Clicks the chat icon of the client's row in the client list and starts the chat screen. */
    private static ActivityChat openChat(MainActivity main, String clientName) {
        // The one-slot array lets the polling lambda hand the found row back.
        View[] row = new View[1];
        waitUntil(clientName + " listed", () -> (row[0] = rowOf(main.getWindow().getDecorView(), clientName)) != null);
        row[0].findViewById(R.id.img_msg).performClick();
        ActivityChat chat = follow(ActivityChat.class);
        // Window focus is delivered by hand before returning, so the screen has seen it when the
        // test goes on.
        chat.onWindowFocusChanged(true);
        return chat;
    }

    /** The list row (a child of an AdapterView) showing a text that starts with the name. */
    private static View rowOf(View v, String name) {
        // Matches by prefix because a row's text can hold more after the name.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(name)) {
            View row = v;
            // Climbs to the child directly under the AdapterView. A match outside any AdapterView
            // gives null, and the search goes on with the siblings.
            while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                row = (View) row.getParent();
            }
            return row.getParent() instanceof android.widget.AdapterView ? row : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = rowOf(((ViewGroup) v).getChildAt(i), name);
                if (r != null) return r;
            }
        }
        return null;
    }

    private static String find(List<String> bodies, String part) {
        // Returns the first body containing part, or null. waitUntil calls it again and again
        // while the listener appends.
        for (String b : bodies) if (b.contains(part)) return b;
        return null;
    }

    /**
     * Writes an unread, not-from-me row straight into the chat provider, with the message in the
     * same JSON form the app sends.
     */
    private static void insert(String jid, String userId, String text) {
        IMMessage m = new IMMessage();
        m.setType("msg");
        m.setContent(text);
        ContentValues v = new ContentValues();
        v.put("jid", jid);
        v.put("user_id", userId);
        v.put("from_me", 0);
        v.put("date", System.currentTimeMillis());
        v.put("message", JSON.toJSONString(m));
        v.put("read", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ChatProvider.CONTENT_URI, v);
    }

    /**
     * Counts provider rows for a raw SQL where clause. try-with-resources closes the cursor.
     */
    private static int count(String where) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ChatProvider.CONTENT_URI, null, where, null, null)) {
            return c.getCount();
        }
    }

    /** A client's own chat account (registered in-band on first use), logged in. */
    private static XMPPTCPConnection xmppAccount(String phone) throws Exception {
        // Plain TCP to CHARTIP on port 9090, with security disabled and the XMPP domain also
        // CHARTIP.
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(HttpAddress.CHARTIP).setHost(HttpAddress.CHARTIP).setPort(9090)
                .setSecurityMode(SecurityMode.disabled).build());
        c.connect();
        AccountManager accounts = AccountManager.getInstance(c);
        // Smack refuses in-band registration over an unencrypted connection unless this is
        // allowed.
        accounts.sensitiveOperationOverInsecureConnection(true);
        try {
            accounts.createAccount(Localpart.from(phone), HttpAddress.DEFAULTPWD);
        } catch (XMPPException.XMPPErrorException exists) {
            // conflict: registered by an earlier run
        }
        // Logs in with the same DEFAULTPWD the account was registered with.
        c.login(phone, HttpAddress.DEFAULTPWD);
        return c;
    }
}
