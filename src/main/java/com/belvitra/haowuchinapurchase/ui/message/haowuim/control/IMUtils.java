/*
 * Keeps one process-wide XMPP TCP connection and one single-thread executor that runs every
 * connection task in submission order. setHost must run before a connection is needed. The
 * connection is built on the first getConnection that finds a host, and later setHost calls do not
 * change a connection already built. sendMessage keeps a message in pending while the connection
 * is not authenticated; a successful login sends those messages and logout drops them. login and
 * logout use pending without locks, so they must run as tasks passed to execute.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.control;

import com.belvitra.haowuchinapurchase.ui.message.haowuim.util.MLog;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Localpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用唯一的 XMPP 连接（Smack，明文 TCP，服务器允许不加密）。
 * 所有网络操作都在一个后台线程里按顺序执行，所以不会阻塞主线程，服务器不在时只记日志。
 * 未登录时发送的消息先排队，登录成功后按顺序发出。
 */
public class IMUtils {

	/**
	 * Created on first use inside the synchronized getInstance.
	 */
	private static IMUtils instance;

	private String host;
	private int port;
	/**
	 * volatile so that isAuthenticated can read it from the main thread without taking the lock
	 * that getConnection holds.
	 */
	private volatile XMPPTCPConnection connection;
	/** 登录前要发的消息：{jid, body}，只在 worker 线程里读写 */
	private final List<String[]> pending = new ArrayList<String[]>();
	/**
	 * One thread both keeps sends and logins in submission order and confines pending to a single
	 * thread.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor();

	private IMUtils() {
	}

	public static synchronized IMUtils getInstance() {
		if (instance == null) {
			instance = new IMUtils();
		}
		return instance;
	}

	/**
	 * @param host XMPP 域名，也是要连的主机
	 * @param port 客户端端口
	 */
	public IMUtils setHost(String host, int port) {
		this.host = host;
		this.port = port;
		return this;
	}

	/** 在后台准备连接（不连服务器） */
	public void initXMPP() {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				getConnection();
			}
		});
	}

	/**
	 * 唯一的连接，第一次调用时创建（创建要初始化 Smack，应在后台线程；initXMPP 已在启动时做了）。
	 * 还没 setHost 或域名无效时为 null。
	 */
	public synchronized XMPPTCPConnection getConnection() {
		// A null host means setHost has not run yet. A failed build leaves connection null, so the
		// next call tries again.
		if (connection == null && host != null) {
			try {
				XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
						.setXmppDomain(host)
						.setHost(host)
						.setPort(port)
						.setSecurityMode(SecurityMode.disabled)
						.build();
				connection = new XMPPTCPConnection(config);
			} catch (Exception e) {
				MLog.e("XMPP config failed for " + host, e);
			}
		}
		return connection;
	}

	/** 是否已登录（不创建连接，可在主线程调用） */
	public boolean isAuthenticated() {
		// Reads the field once, so the null check and the isAuthenticated call use the same
		// object.
		XMPPTCPConnection conn = connection;
		return conn != null && conn.isAuthenticated();
	}

	/** 在连接的后台线程里执行（登录、注销等网络操作） */
	public void execute(Runnable task) {
		worker.execute(task);
	}

	/** 已登录时发给 jid，否则排队到下次登录 */
	public void sendMessage(final String jid, final String body) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				XMPPTCPConnection conn = getConnection();
				// The message is kept and goes out in order at the next successful login, unless
				// logout drops it first.
				if (conn == null || !conn.isAuthenticated()) {
					pending.add(new String[] { jid, body });
					return;
				}
				send(conn, jid, body);
			}
		});
	}

	private void send(XMPPTCPConnection conn, String jid, String body) {
		try {
			// Each failure is logged and swallowed, so one failed send does not stop the rest of a
			// pending drain.
			ChatManager.getInstanceFor(conn).chatWith(JidCreate.entityBareFrom(jid)).send(body);
		} catch (Exception e) {
			MLog.e("send to " + jid + " failed", e);
		}
	}

	/**
	 * 连接并以 user 登录（只在 execute 的任务里调用）。帐号不存在时先用带内注册创建，
	 * attributes 是注册时的附加字段（如 name）。已经以别的帐号登录时先断开。
	 * 登录后把排队的消息发出。
	 */
	public void login(String user, String password, Map<String, String> attributes) throws Exception {
		XMPPTCPConnection conn = getConnection();
		if (conn == null) {
			throw new IllegalStateException("XMPP host not set");
		}
		if (conn.isAuthenticated()) {
			// Same account already logged in, with the local part compared ignoring case (user
			// Alice matches alice@host/res): only the queue is flushed.
			if (user.equalsIgnoreCase(String.valueOf(conn.getUser().getLocalpart()))) {
				sendPending(conn);
				return;
			}
			// A different account is logged in, so that session is dropped and the code below
			// connects and logs in again.
			conn.disconnect();
		}
		if (!conn.isConnected()) {
			conn.connect();
		}
		AccountManager accountManager = AccountManager.getInstance(conn);
		// Account creation sends the password, and Smack refuses that over an unencrypted
		// connection unless this flag allows it; this connection has security mode disabled.
		accountManager.sensitiveOperationOverInsecureConnection(true);
		try {
			// Registration is tried on every login. An existing account answers with a conflict
			// error, which is tolerated.
			accountManager.createAccount(Localpart.from(user), password, attributes);
			MLog.d("XMPP account created: " + user);
		} catch (XMPPException.XMPPErrorException e) {
			// conflict：帐号已存在
			if (e.getStanzaError().getCondition() != StanzaError.Condition.conflict) {
				// Any other registration error aborts the login and reaches the caller.
				throw e;
			}
		}
		// Queued messages are sent only after this succeeds; if login throws, they stay queued.
		conn.login(user, password);
		sendPending(conn);
	}

	private void sendPending(XMPPTCPConnection conn) {
		// Copies then clears, so the queue is empty before sending. A failed send is logged, not
		// queued again.
		List<String[]> list = new ArrayList<String[]>(pending);
		pending.clear();
		for (String[] m : list) {
			send(conn, m[0], m[1]);
		}
	}

	/** 丢弃排队的消息并断开（只在 execute 的任务里调用） */
	public void logout() {
		// On logout, queued messages are dropped, not sent.
		pending.clear();
		XMPPTCPConnection conn = getConnection();
		if (conn != null && conn.isConnected()) {
			conn.disconnect();
		}
	}
}
