/*
 * Parses the response's data string into a list of per-month entries, each a count and a date-time
 * string. The list is parsed once and cached, and empty data yields null unless an earlier call
 * already parsed it.
 */
package com.belvitra.haowuchinapurchase.bean.response.achievement;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;

import java.util.ArrayList;

public class NumberByMonMode extends BaseBean {
	private ArrayList<NumberByMonBean> numberByMonList;

	public ArrayList<NumberByMonBean> getLists() {
		if (!TextUtils.isEmpty(data)) {
			if (numberByMonList == null) {
				numberByMonList = (ArrayList<NumberByMonMode.NumberByMonBean>) JSON.parseArray(data, NumberByMonMode.NumberByMonBean.class);
			}
		}
		return numberByMonList;
	}

	public static class NumberByMonBean{
		private String count;
		private String dateTime;

		/**
		 * Empty fields read as "", never null.
		 */
		public String getCount() {
			return TextUtils.isEmpty(count)? "":count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getDateTime() {
			return TextUtils.isEmpty(dateTime)? "":dateTime;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}
	}
}
