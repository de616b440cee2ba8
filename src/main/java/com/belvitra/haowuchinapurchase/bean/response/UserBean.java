/*
 * Extends the common response with six consultant profile fields (id, name, picture, phone, city
 * id and sex), kept as plain strings. Unlike several other beans here, its getters return the
 * stored value unchanged. An absent field therefore reads as null rather than an empty string, and
 * callers must check for null before use.
 */
package com.belvitra.haowuchinapurchase.bean.response;

public class UserBean extends BaseBean {
	
	private String consultantUserId;
	private String consultantUserName;
	private String consultantUserPic;
	private String consultantUserPhone;
	private String consultantUserCityId;
	private String consultantUserSex;
	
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
	/**
	 * Returns whatever the server sent for the picture; no path or URL is built here.
	 */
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

}
