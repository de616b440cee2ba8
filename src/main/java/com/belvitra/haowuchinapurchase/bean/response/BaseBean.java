/*
 * Holds the fields common to server responses: status code, detail message, key, raw data string
 * and paging counters, all kept as strings. isOk checks for status "1". Its Context overload also
 * treats "-99" as an expired session and sends the user back to login. Subclasses such as the
 * achievement modes parse the public data string into their own typed objects.
 */
package com.belvitra.haowuchinapurchase.bean.response;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvitra.dev.utils.AppManagerUtil;
import com.belvitra.dev.utils.ToastUtils;
import com.belvitra.haowuchinapurchase.ui.my.activity.login.LoginActivity;

import java.io.Serializable;

/**
 *1为成功 -99 为需要重新登录 
 */
public class BaseBean implements Serializable {
	public String data;
	private String status;
	private	String detail;
	private String key;
	private String pageSize;		//每页显示条目数
	private String pageNumber;		//当前页
	private String totalSize;		//总条目数
	private String totalPage;		//总页数

	/** 
	 * 判断请求数据是否成功 
	 */ 
	public boolean isOk(){
		// A null or empty status counts as failure.
		return TextUtils.isEmpty(status)? false:status.equals("1");
	}

	/**
	 * 判断请求数据是否成功，如果是-99则提示重新登录 
	 */ 
	public boolean isOk(Context mContext){
		boolean isTrue = false;

		if (!TextUtils.isEmpty(status)) {
			// On "-99" the method still returns false, after closing every activity so the login
			// screen starts alone. With a null context, "-99" falls through to the "1" comparison,
			// which also yields false.
			if ("-99".equals(status) && mContext != null) {
				ToastUtils.show(mContext,"您需要重新登录");
				AppManagerUtil.getInstance().finishAllActivity();
				mContext.startActivity(new Intent(mContext, LoginActivity.class));

			} else {
				isTrue = status.equals("1");
			}

		}

		return isTrue;
	}
	
	public String getData() {
		return data;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDetail() {
		return TextUtils.isEmpty(detail)? "":detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Paging getters give defaults when the field is empty: page size "0", page number "1", total
	 * size "10", total pages "1".
	 */
	public String getPageSize() {
		return TextUtils.isEmpty(pageSize)? "0":pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getPageNumber() {
		return TextUtils.isEmpty(pageNumber)? "1":pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getTotalSize() {
		return TextUtils.isEmpty(totalSize)? "10":totalSize;
	}

	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}

	public String getTotalPage() {
		return TextUtils.isEmpty(totalPage)? "1":totalPage;
	}

	public void setTotalPage(String totalPage) {
		this.totalPage = totalPage;
	}

	@Override
	public String toString() {
		return "BaseReqMode [status=" + status + ", detail=" + detail
				+ ", key=" + key + ", data=" + data + "]";
	}
}
