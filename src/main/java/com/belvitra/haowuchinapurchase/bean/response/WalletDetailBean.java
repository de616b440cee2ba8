/*
 * Detail of one wallet record: a project name at the top level and a nested Data record with id,
 * type, status, signed amount, card number, dealopt and dealtime, all as strings.
 */
package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 钱包明细详情
 * Its data is a nested record, so it does not extend BaseBean (whose data is a string).
 */
public class WalletDetailBean {

	private String followProjectName;
	/**
	 * Null until set, so callers reading the nested fields must check it first.
	 */
	private Data data;

	public String getFollowProjectName() {
		return followProjectName;
	}

	public void setFollowProjectName(String followProjectName) {
		this.followProjectName = followProjectName;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class Data {
		private String id;
		private String type;
		private String status;
		/**
		 * Signed amount, e.g. "-50.00"; the screen drops the first character.
		 */
		private String moneyString;
		/**
		 * Card number kept as text, so leading zeros and long digit runs come through unchanged.
		 */
		private String cardNo;
		private String dealopt;
		/**
		 * dealtime is a single string, unlike the separate date and time fields of the list rows.
		 */
		private String dealtime;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getMoneyString() {
			return moneyString;
		}

		public void setMoneyString(String moneyString) {
			this.moneyString = moneyString;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getDealopt() {
			return dealopt;
		}

		public void setDealopt(String dealopt) {
			this.dealopt = dealopt;
		}

		public String getDealtime() {
			return dealtime;
		}

		public void setDealtime(String dealtime) {
			this.dealtime = dealtime;
		}
	}
}
