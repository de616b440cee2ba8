package com.belvitra.haowuchinapurchase.bean.response;

import android.text.TextUtils;

public class ClientsBean extends BaseBean{
	/**
	 * This shadows BaseBean's private status. The setter override writes only this field, which
	 * isOk() never reads.
	 */
	private String status;
	private String clientName;
	private String clientPhone;
	
	public String getStatus() {
		return TextUtils.isEmpty(status)? "":status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getClientName() {
		return TextUtils.isEmpty(clientName)? "":clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public String getClientPhone() {
		return TextUtils.isEmpty(clientPhone)? "":clientPhone;
	}

	public void setClientPhone(String clientPhone) {
		this.clientPhone = clientPhone;
	}
}
