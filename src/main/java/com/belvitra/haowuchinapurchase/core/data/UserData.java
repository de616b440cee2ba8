/*
 * Describes the signed-in consultant, kept as a JSON string through SPUtils under the key
 * "userKey", with static helpers to read that record back and to remove it. getUserInfo rebuilds a
 * UserData from the stored string with fastjson. logout deletes the entry from both DataCacheUtil
 * and SPUtils so neither copy remains.
 */
package com.belvitra.haowuchinapurchase.core.data;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.dev.utils.DataCacheUtil;
import com.belvitra.dev.utils.SPUtils;

public class UserData {

	/**
	 * 顾问id
	 */
	private String consultantUserId;
	/**
	 * 顾问昵称
	 */
	private String consultantUserName;
	/**
	 * 顾问头像
	 */
	private String consultantUserPic;
	/**
	 * 顾问电话
	 */
	private String consultantUserPhone;
	/**
	 * 顾问所在城市id
	 */
	private String consultantUserCityId;
	/**
	 * 顾问性别
	 */
	private String consultantUserSex;
	/**
	 * 登录标记
	 */
	private boolean loginFlag;
	
	private String key;
	
	/**
	 * Both stores are cleared under the same key; removing only the SPUtils entry would leave the
	 * DataCacheUtil copy in place.
	 */
	public static void logout(Context cxt){
		DataCacheUtil.clearValue("userKey");
		SPUtils.removeKey(cxt, "userKey");
	}
	
	/**
	 * Builds a new object on each call; nothing here checks the login flag, so the result reflects
	 * whatever string is currently stored.
	 */
	public static UserData getUserInfo(Context cxt){
		String userInfoStr = SPUtils.getString(cxt, "userKey");
		UserData userInfo =JSONObject.parseObject(userInfoStr, UserData.class);
		return userInfo;
	}

	public String getConsultantUserId() {
		return consultantUserId;
	}

	public void setConsultantUserId(String consultantUserId) {
		this.consultantUserId = consultantUserId;
	}

	public String getConsultantUserName() {
		return consultantUserName;
	}

	public void setConsultantUserName(String consultantUserName) {
		this.consultantUserName = consultantUserName;
	}

	public String getConsultantUserPic() {
		return consultantUserPic;
	}

	public void setConsultantUserPic(String consultantUserPic) {
		this.consultantUserPic = consultantUserPic;
	}

	public String getConsultantUserPhone() {
		return consultantUserPhone;
	}

	public void setConsultantUserPhone(String consultantUserPhone) {
		this.consultantUserPhone = consultantUserPhone;
	}

	public String getConsultantUserCityId() {
		return consultantUserCityId;
	}

	public void setConsultantUserCityId(String consultantUserCityId) {
		this.consultantUserCityId = consultantUserCityId;
	}

	public String getConsultantUserSex() {
		return consultantUserSex;
	}

	public void setConsultantUserSex(String consultantUserSex) {
		this.consultantUserSex = consultantUserSex;
	}

	public boolean isLoginFlag() {
		return loginFlag;
	}

	public void setLoginFlag(boolean loginFlag) {
		this.loginFlag = loginFlag;
	}

	/**
	 * Unlike the other getters, key is normalised so that a missing key reads as an empty string.
	 */
	public String getKey() {
		return TextUtils.isEmpty(key)?"":key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
