/*
 * Parses the response's data string as a single object holding balance, cash amount and withdrawn
 * amount. The parsed object is cached on the first read that finds data, and empty data before
 * that leaves it null. Each amount getter substitutes "0.00" for a missing or empty value, so
 * views get "0.00" instead of null or an empty string.
 */
package com.belvitra.haowuchinapurchase.bean.response.achievement;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;

public class HisCommissionMode extends BaseBean {

	private HisCommissionBean hisCommissionBean;
	public HisCommissionBean getHisCommissionBean() {
		if (!TextUtils.isEmpty(data)) {
			if (hisCommissionBean == null) {
				hisCommissionBean = JSONObject.parseObject(data, HisCommissionBean.class);
			}
		}
		return hisCommissionBean;
	}

	public static class HisCommissionBean{
		private String balance;
		private String cashAmount;
		private String withdrawAmount;
		
		public String getBalance() {
			return TextUtils.isEmpty(balance)? "0.00" : balance;
		}
		public void setBalance(String balance) {
			this.balance = balance;
		}
		public String getCashAmount() {
			return TextUtils.isEmpty(cashAmount)? "0.00" : cashAmount;
		}
		public void setCashAmount(String cashAmount) {
			this.cashAmount = cashAmount;
		}
		public String getWithdrawAmount() {
			return TextUtils.isEmpty(withdrawAmount)? "0.00" : withdrawAmount;
		}
		public void setWithdrawAmount(String withdrawAmount) {
			this.withdrawAmount = withdrawAmount;
		}
	}

}
