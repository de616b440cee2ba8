/*
 * Stores the user's profile as string entries in the user preferences file and rebuilds a
 * UserInfoBean from them. Logout copies the phone and picture URL into the default preferences
 * file and then wipes the user file, so getLastPhoneNo and getLastPicUrl still return them
 * afterwards. Writes use commit, which blocks until the data is stored and returns whether it
 * succeeded.
 */
package com.belvitra.haowuchinapurchase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvitra.dev.utils.SPUtils;
import com.belvitra.haowuchinapurchase.bean.response.UserInfoBean;

/**
 * user偏好设置
 *
 */
public class UserPreference {

	/**
	 * Writes fifteen fields under the fixed keys that getUser reads back; info must not be null,
	 * because its getters are called directly. No pwd entry is written here, although getUser
	 * reads one.
	 */
	public static boolean saveUser(Context mContext, UserInfoBean info) {
            
		SharedPreferences user_sharedPreference = SPUtils.getUserSharedPreferences(mContext);
		
		SharedPreferences.Editor editor = user_sharedPreference.edit();
		// 设置用户基本信息
		editor.putString("key", info.getKey());
		editor.putString("consultantUserId", info.getConsultantUserId());
		editor.putString("userName", info.getUserName());
		editor.putString("phone", info.getPhone());
		editor.putString("gender", info.getGender());
		editor.putString("picId", info.getPicId());
		editor.putString("picUrl", info.getPicUrl());
		editor.putString("level", info.getLevel());
		editor.putString("projectName", info.getProjectName());
		editor.putString("myMoney", info.getMyMoney());
		editor.putString("integral", info.getIntegral());
		editor.putString("nextLevel", info.getNextLevel());
		editor.putString("myAchievement", info.getMyAchievement());
		editor.putString("isMaxLevel", info.getIsMaxLevel());
		editor.putString("isManage", info.getIsManage());
		
		// None of the puts reach the file until this call; it returns false if the write failed.
		return editor.commit();
	}
	
	/**
	 * Always returns a new bean, never null: each missing key becomes an empty string, so before
	 * any save or after logout every field is empty rather than null.
	 */
	public static UserInfoBean getUser(Context mContext) {
		SharedPreferences user_sharedPreference = SPUtils.getUserSharedPreferences(mContext);
		// 设置用户基本信息
		String key = user_sharedPreference.getString("key", "");
		String consultantUserId = user_sharedPreference.getString("consultantUserId", "");
		String userName = user_sharedPreference.getString("userName", "");
		String phone = user_sharedPreference.getString("phone", "");
		String gender = user_sharedPreference.getString("gender", "");
	    String pwd = user_sharedPreference.getString("pwd", "");
	    String picId= user_sharedPreference.getString("picId", "");
	    String picUrl= user_sharedPreference.getString("picUrl", "");
	    String level= user_sharedPreference.getString("level", "");
	    String projectName= user_sharedPreference.getString("projectName", "");
	    String myMoney= user_sharedPreference.getString("myMoney", "");
	    String integral= user_sharedPreference.getString("integral", "");
	    String nextLevel= user_sharedPreference.getString("nextLevel", "");
	    String myAchievement= user_sharedPreference.getString("myAchievement", "");
	    String isMaxLevel= user_sharedPreference.getString("isMaxLevel", "");
	    String isManage= user_sharedPreference.getString("isManage", "");


		UserInfoBean info = new UserInfoBean();
		info.setKey(key);
		info.setConsultantUserId(consultantUserId);
		info.setUserName(userName);
		info.setPhone(phone);
		info.setGender(gender);
		info.setPwd(pwd);
		info.setPicId(picId);
		info.setPicUrl(picUrl);
		info.setLevel(level);
		info.setProjectName(projectName);
		info.setMyMoney(myMoney);
		info.setIntegral(integral);
		info.setNextLevel(nextLevel);
		info.setMyAchievement(myAchievement);
		info.setIsMaxLevel(isMaxLevel);
		info.setIsManage(isManage);
		
		return info;
	}
	
	/**
	 * Order matters: the phone and picture URL must be copied out before clear, which removes
	 * every entry in the user file, including keys saveUser never writes.
	 */
	public static boolean logout(Context mContext) {

		SharedPreferences user_sharedPreference = SPUtils.getUserSharedPreferences(mContext);
		//存储上次登录的记录
		saveLastPhoneNo(mContext, user_sharedPreference);
		//清除所有偏好数据
		SharedPreferences.Editor editor = user_sharedPreference.edit();
		editor.clear();
		
		return editor.commit();
	}
	
	/**
	 * Writes to the default file, which logout does not clear; a missing phone or picUrl is stored
	 * as an empty string and overwrites the earlier last-login value.
	 */
	private static void saveLastPhoneNo(Context mContext,SharedPreferences sp) {
		String lastPhoneNo = sp.getString("phone", "");
		String lastPicUrl = sp.getString("picUrl", "");
		
		SharedPreferences defaultSharedPreferrence = SPUtils.getDefaltSharedPreferences(mContext);
		SharedPreferences.Editor defalutEditor = defaultSharedPreferrence.edit();
		defalutEditor.putString("lastLoginUser", lastPhoneNo);
		defalutEditor.putString("lastPicUrl", lastPicUrl);
		// This commit's result is ignored, so logout's return value reflects only the clearing of
		// the user file.
		defalutEditor.commit();
	}
	
	/**
	 * Returns the phone saved at the last logout, or an empty string if there is none; the result
	 * is never null.
	 */
	public static String getLastPhoneNo(Context mContext) {
		SharedPreferences defaultSharedPreferrence = SPUtils.getDefaltSharedPreferences(mContext);
		String lastPhoneNo = defaultSharedPreferrence.getString("lastLoginUser", "");
		if (TextUtils.isEmpty(lastPhoneNo)) {
			lastPhoneNo = "";
		}
		return lastPhoneNo;
	}
	
	/**
	 * Returns the picture URL saved at the last logout, or an empty string; the result is never
	 * null.
	 */
	public static String getLastPicUrl(Context mContext) {
		SharedPreferences defaultSharedPreferrence = SPUtils.getDefaltSharedPreferences(mContext);
		String lastPicUrl = defaultSharedPreferrence.getString("lastPicUrl", "");
		if (TextUtils.isEmpty(lastPicUrl)) {
			lastPicUrl = "";
		}
		return lastPicUrl;
	}
}
