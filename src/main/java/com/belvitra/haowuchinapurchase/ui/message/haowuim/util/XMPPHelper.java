package com.belvitra.haowuchinapurchase.ui.message.haowuim.util;

/**
 * XMPP 帐号相关的小工具
 */
public class XMPPHelper {

	/**
	 * 去掉 JID 的服务器部分：13800000001@host/res 得到 13800000001。
	 * 不含 @ 的字符串（如客户名）原样返回，null 返回 null。
	 */
	public static String splitJidAndServer(String account) {
		if (account == null) {
			return null;
		}
		int at = account.indexOf('@');
		return at < 0 ? account : account.substring(0, at);
	}
}
