package com.belvitra.haowuchinapurchase.bean.response;

import android.text.TextUtils;

public class ClientsBean extends BaseBean{
	private String clientName;
	private String clientPhone;
	
	/**
	 * The status is BaseBean's own, so isOk() reads what the setter writes; empty reads as "".
	 */
	public String getStatus() {
		return TextUtils.isEmpty(super.getStatus())? "":super.getStatus();
	}

	public void setStatus(String status) {
		super.setStatus(status);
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
