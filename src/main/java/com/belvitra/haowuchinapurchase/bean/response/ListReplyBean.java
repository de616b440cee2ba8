package com.belvitra.haowuchinapurchase.bean.response;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A reply whose data is an array itself, so it does not extend BaseBean (whose data is a string).
 */
public class ListReplyBean<T> {

	private String status;
	private String detail;
	private ArrayList<T> data;

	/**
	 * 判断请求数据是否成功，只有"1"算成功
	 */
	public boolean isOk() {
		return TextUtils.isEmpty(status) ? false : status.equals("1");
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDetail() {
		return TextUtils.isEmpty(detail) ? "" : detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public ArrayList<T> getData() {
		return data;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
	}
}
