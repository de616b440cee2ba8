/*
 * Bound service that logs the phone-number account into XMPP through IMUtils and attaches its
 * listeners to the shared connection. Those listeners turn incoming messages, outgoing messages
 * and roster presence into provider rows. Login, logout and attaching or detaching listeners all
 * run as IMUtils worker tasks, so they happen in submission order. Results reach the UI only
 * through postStatus, which moves to the main thread and drops the update when no callback is
 * registered. While mPhone is null, messages are not stored.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.belvitra.haowuchinapurchase.ui.message.haowuim.control.IMUtils;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.db.ChatProvider;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.db.ChatProvider.ChatConstants;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.db.RosterProvider;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.db.RosterProvider.RosterConstants;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.MLog;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.StatusMode;
import com.belvitra.haowuchinapurchase.utils.HttpAddress;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天服务：以置业顾问的手机号登录 XMPP（帐号不存在时先注册），收发消息，
 * 把收发的消息存进 ChatProvider、联系人的在线状态存进 RosterProvider。
 * 网络操作都在 IMUtils 的后台线程里；连接状态回调在主线程。
 */
public class IMService extends Service {

	/** connectionStatusChanged 的状态 */
	public static final int CONNECTED = 0;
	public static final int CONNECTING = 1;
	/**
	 * Values passed as connectedState; CONNECTING is sent before an attempt starts, and the other
	 * two report its outcome or a closed connection.
	 */
	public static final int DISCONNECTED = -1;

	/**
	 * Returned from every bind; a client in the same process calls getService on it to reach this
	 * instance.
	 */
	private final IBinder mBinder = new XXBinder();
	/**
	 * Created in onCreate, and postStatus depends on it, so status cannot be posted before
	 * onCreate.
	 */
	private Handler mMainHandler;
	/**
	 * Only one callback at a time, and registering replaces the previous one. It is written on the
	 * caller's thread and read on the main thread.
	 */
	private IConnectionStatusCallback mConnectionStatusCallback;
	/** 登录的置业顾问手机号，存消息时作 user_id */
	private volatile String mPhone;
	/** 已挂上本服务监听器的连接（只在 IMUtils 的线程里读写） */
	private XMPPTCPConnection mListened;

	public class XXBinder extends Binder {
		public IMService getService() {
			return IMService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. Nothing
		// connects here; connecting happens only through Login.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Status delivery stops at once. Detaching the listeners is queued on the IMUtils worker,
		// so it does not overlap a login task that is using mListened.
		mConnectionStatusCallback = null;
		IMUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				unlisten();
			}
		});
	}

	public void registerConnectionStatusCallback(IConnectionStatusCallback callback) {
		mConnectionStatusCallback = callback;
	}

	public void unRegisterConnectionStatusCallback() {
		mConnectionStatusCallback = null;
	}

	public boolean isAuthenticated() {
		return IMUtils.getInstance().isAuthenticated();
	}

	/**
	 * 以手机号登录聊天服务器（密码 HttpAddress.DEFAULTPWD），帐号不存在时先注册，name 作为注册的名字。
	 * 在后台执行，结果通过 IConnectionStatusCallback 通知。
	 */
	public void Login(final String phone, final String name) {
		// An empty phone does nothing, not even a CONNECTING status.
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		// CONNECTING is posted before the task runs, so the UI sees it even while earlier tasks
		// are still queued.
		postStatus(CONNECTING, "");
		IMUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				XMPPTCPConnection conn = IMUtils.getInstance().getConnection();
				if (conn == null) {
					postStatus(DISCONNECTED, "XMPP host not set");
					return;
				}
				// Listeners are attached before connecting and logging in, so the first incoming
				// stanzas are not missed. For a connection already hooked, listen does nothing.
				listen(conn);
				// 登录时服务器会推送离线消息，先设好 user_id
				mPhone = phone;
				Map<String, String> attributes = new HashMap<String, String>();
				if (!TextUtils.isEmpty(name)) {
					attributes.put("name", name);
				}
				try {
					// Registration, login and the flush of queued messages all happen inside this
					// call. Any failure, including a registration error other than conflict, ends
					// as DISCONNECTED with the exception text.
					IMUtils.getInstance().login(phone, HttpAddress.DEFAULTPWD, attributes);
					MLog.d("XMPP logged in as " + phone);
					postStatus(CONNECTED, "");
				} catch (Exception e) {
					MLog.e("XMPP login failed for " + phone, e);
					// String.valueOf turns a null exception message into the text null instead of
					// throwing.
					postStatus(DISCONNECTED, String.valueOf(e.getMessage()));
				}
			}
		});
	}

	/** 断开并丢弃未发出的消息 */
	public void logout() {
		IMUtils.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				IMUtils.getInstance().logout();
				// Cleared on the worker after disconnecting; from then on saveMessage drops
				// messages until the next Login sets it again.
				mPhone = null;
			}
		});
	}

	/** 发给 jid；未登录时排队，登录后发出 */
	public void sendMessage(String jid, String body) {
		// No row is written here. mOutgoingListener stores the message when it is actually sent,
		// so a queued message gets its row at login and one dropped by logout never gets one.
		IMUtils.getInstance().sendMessage(jid, body);
	}

	private void postStatus(final int state, final String reason) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Read once into a local, so an unregister between the check and the call cannot
				// cause a call on null.
				IConnectionStatusCallback callback = mConnectionStatusCallback;
				if (callback != null) {
					callback.connectionStatusChanged(state, reason);
				}
			}
		});
	}

	private void listen(XMPPTCPConnection conn) {
		// Already hooked to this connection, so the listeners are not added again on every Login.
		if (mListened == conn) {
			return;
		}
		// Detaches from any earlier connection before hooking this one.
		unlisten();
		conn.addConnectionListener(mConnectionListener);
		ChatManager chatManager = ChatManager.getInstanceFor(conn);
		chatManager.addIncomingListener(mIncomingListener);
		chatManager.addOutgoingListener(mOutgoingListener);
		Roster.getInstanceFor(conn).addRosterListener(mRosterListener);
		mListened = conn;
	}

	private void unlisten() {
		if (mListened == null) {
			return;
		}
		mListened.removeConnectionListener(mConnectionListener);
		ChatManager chatManager = ChatManager.getInstanceFor(mListened);
		chatManager.removeIncomingListener(mIncomingListener);
		chatManager.removeOutgoingListener(mOutgoingListener);
		Roster.getInstanceFor(mListened).removeRosterListener(mRosterListener);
		mListened = null;
	}

	private void saveMessage(EntityBareJid peer, String body, boolean fromMe, long date) {
		// Read once. A null phone means no logged-in user, and messages without a body are skipped
		// as well.
		String phone = mPhone;
		if (phone == null || body == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(ChatConstants.USER_ID, phone);
		// Lowercased to match the chats/jid lookups and the lowercase rule of the jid column.
		values.put(ChatConstants.JID, peer.toString().toLowerCase());
		values.put(ChatConstants.FROM_ME, fromMe ? 1 : 0);
		values.put(ChatConstants.DATE, date);
		values.put(ChatConstants.MESSAGE, body);
		// Own messages are stored as read, received ones as unread.
		values.put(ChatConstants.READ, fromMe ? 1 : 0);
		// Each insert notifies ChatProvider observers, which is what makes ChatAdapter requery and
		// move to the newest row.
		getContentResolver().insert(ChatProvider.CONTENT_URI, values);
	}

	private void saveStatus(BareJid jid, Presence presence) {
		// A missing or unavailable presence is stored as offline with no status text.
		StatusMode mode = StatusMode.offline;
		String message = null;
		if (presence != null && presence.isAvailable()) {
			mode = StatusMode.fromString(presence.getMode().name());
			message = presence.getStatus();
		}
		ContentValues values = new ContentValues();
		values.put(RosterConstants.JID, jid.toString().toLowerCase());
		// The ordinal of the StatusMode is stored, so reordering StatusMode's constants changes
		// the meaning of rows already stored.
		values.put(RosterConstants.STATUS_MODE, mode.ordinal());
		values.put(RosterConstants.STATUS_MESSAGE, message);
		// A plain insert acts as an upsert here, because the unique jid column replaces any
		// earlier row for the same contact.
		getContentResolver().insert(RosterProvider.CONTENT_URI, values);
	}

	/** 断线后所有联系人都算离线 */
	private void setAllOffline() {
		// Rows that are already offline are skipped, so the update count is zero, and no
		// notification goes out, when nothing changes.
		String offline = String.valueOf(StatusMode.offline.ordinal());
		ContentValues values = new ContentValues();
		values.put(RosterConstants.STATUS_MODE, StatusMode.offline.ordinal());
		getContentResolver().update(RosterProvider.CONTENT_URI, values,
				RosterConstants.STATUS_MODE + " != ?", new String[] { offline });
	}

	private final IncomingChatMessageListener mIncomingListener = new IncomingChatMessageListener() {
		@Override
		public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
			// 离线消息带有原发送时间
			DelayInformation delay = DelayInformation.from(message);
			// A delayed stanza, such as one held for delivery while offline, carries a stamp. That
			// time is kept so the history sorts by sending time; otherwise the receipt time is
			// used.
			long date = delay != null ? delay.getStamp().getTime() : System.currentTimeMillis();
			saveMessage(from, message.getBody(), false, date);
		}
	};

	private final OutgoingChatMessageListener mOutgoingListener = new OutgoingChatMessageListener() {
		@Override
		public void newOutgoingMessage(EntityBareJid to, MessageBuilder message, Chat chat) {
			// Own messages use the local clock at the moment of sending.
			saveMessage(to, message.getBody(), true, System.currentTimeMillis());
		}
	};

	private final RosterListener mRosterListener = new RosterListener() {
		@Override
		public void entriesAdded(Collection<Jid> addresses) {
			// Added contacts are handled like updated ones: their current presence is written.
			entriesUpdated(addresses);
		}

		@Override
		public void entriesUpdated(Collection<Jid> addresses) {
			// Presence is read from the roster for the bare jid, not from a single stanza, giving
			// the roster's combined view across resources.
			XMPPTCPConnection conn = IMUtils.getInstance().getConnection();
			for (Jid jid : addresses) {
				saveStatus(jid.asBareJid(), Roster.getInstanceFor(conn).getPresence(jid.asBareJid()));
			}
		}

		@Override
		public void entriesDeleted(Collection<Jid> addresses) {
			// Deletes by the lowercased bare jid, the same form saveStatus stores.
			for (Jid jid : addresses) {
				getContentResolver().delete(RosterProvider.CONTENT_URI, RosterConstants.JID + " = ?",
						new String[] { jid.asBareJid().toString().toLowerCase() });
			}
		}

		@Override
		public void presenceChanged(Presence presence) {
			BareJid jid = presence.getFrom().asBareJid();
			XMPPTCPConnection conn = IMUtils.getInstance().getConnection();
			// Re-reads the roster's presence for the bare jid instead of using this stanza, so one
			// resource going offline while another stays online still shows online.
			saveStatus(jid, Roster.getInstanceFor(conn).getPresence(jid));
		}
	};

	private final ConnectionListener mConnectionListener = new ConnectionListener() {
		@Override
		public void connectionClosed() {
			// Once the connection closes, every stored contact is marked offline before the UI is
			// told.
			setAllOffline();
			postStatus(DISCONNECTED, "");
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			MLog.e("XMPP connection closed on error", e);
			setAllOffline();
			// The error text becomes the reason passed to the callback.
			postStatus(DISCONNECTED, String.valueOf(e.getMessage()));
		}
	};
}
