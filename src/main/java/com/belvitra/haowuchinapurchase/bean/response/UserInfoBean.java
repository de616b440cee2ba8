/*
 * Adviser profile for the My page, adding to BaseBean sixteen string fields with one getter and
 * setter each. Every value, numeric ones such as money, points and level included, is held as
 * text, so callers parse or compare the strings themselves.
 */
package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 置业顾问个人信息（我的页面），本地保存于UserPreference；key取自BaseBean。
 * Serializable through BaseBean, so it can travel as an intent extra.
 */
public class UserInfoBean extends BaseBean {
	private String consultantUserId;
	private String userName;
	private String phone;
	private String gender;
	private String pwd;
	private String picId;
	/**
	 * picId and picUrl are independent fields; setting one does not update the other.
	 */
	private String picUrl;
	private String level;
	private String projectName;
	/**
	 * Amount held as text. Any arithmetic requires the caller to parse it, and the value is null
	 * when it was never set.
	 */
	private String myMoney;
	private String integral;
	private String nextLevel;
	private String myAchievement;
	/**
	 * A flag held as text. No boolean conversion happens here, so callers compare the string
	 * value; isManage below works the same way.
	 */
	private String isMaxLevel;
	private String isManage;
	private String businessNum;

	public String getConsultantUserId() {
		return consultantUserId;
	}

	public void setConsultantUserId(String consultantUserId) {
		this.consultantUserId = consultantUserId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getMyMoney() {
		return myMoney;
	}

	public void setMyMoney(String myMoney) {
		this.myMoney = myMoney;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getNextLevel() {
		return nextLevel;
	}

	public void setNextLevel(String nextLevel) {
		this.nextLevel = nextLevel;
	}

	public String getMyAchievement() {
		return myAchievement;
	}

	public void setMyAchievement(String myAchievement) {
		this.myAchievement = myAchievement;
	}

	public String getIsMaxLevel() {
		return isMaxLevel;
	}

	public void setIsMaxLevel(String isMaxLevel) {
		this.isMaxLevel = isMaxLevel;
	}

	public String getIsManage() {
		return isManage;
	}

	public void setIsManage(String isManage) {
		this.isManage = isManage;
	}

	public String getBusinessNum() {
		return businessNum;
	}

	public void setBusinessNum(String businessNum) {
		this.businessNum = businessNum;
	}
}
