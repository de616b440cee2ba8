/*
 * Keeps the current user in a static cache in front of UserPreference: the first read loads it,
 * saves write to both cache and storage, and logout clears both.
 */
package com.belvitra.haowuchinapurchase.utils;

import android.content.Context;

import com.belvitra.haowuchinapurchase.bean.response.UserInfoBean;

/**
 * user业务类
 */
public class UserBiz {
	
	
	private static UserInfoBean user;
	
	/**
	 * 读取用户信息
	 */
	public static UserInfoBean getUser(Context mContext) {
		if (user == null) { // 为null先从preference获取
			user = UserPreference.getUser(mContext);
		}
		return user;
	}
	
	public static void saveUser(Context mContext, UserInfoBean user) {
		// A null context skips both the cache update and the store.
		if (mContext != null) {
			UserBiz.user = user;
			UserPreference.saveUser(mContext, user);
		}
	}
	
	public static void logout(Context mContext) {
		user = null;
		UserPreference.logout(mContext);
	}

}
