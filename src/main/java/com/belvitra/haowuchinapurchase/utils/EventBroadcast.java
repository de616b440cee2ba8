/*
 * Wraps one event payload, either a text message or a user-info object; each constructor sets only
 * one field and leaves the other null for the receiver to check.
 */
package com.belvitra.haowuchinapurchase.utils;

import com.belvitra.haowuchinapurchase.bean.response.UserInfoBean;

/**
 * 这个broadcast用来进行广播事件传輸
 */
public class EventBroadcast {
	// 这个构造笔记这个类想要发送的各种各样的参数
	private String mMsg;
	private UserInfoBean mUserInfoBean;

	public EventBroadcast(String msg) {
		this.mMsg = msg;
	}

	public EventBroadcast(UserInfoBean userInfoBean) {
		this.mUserInfoBean = userInfoBean;
	}

	public String getMsg() {
		return mMsg;
	}

	public UserInfoBean getUserinfoBean() {
		return mUserInfoBean;
	}
}
