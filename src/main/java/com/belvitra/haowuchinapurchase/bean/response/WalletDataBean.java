/*
 * One page of wallet records. BaseBean supplies status and paging fields, and content holds the
 * page's entries. Each entry is a Content with record ids, a business id, type fields, date, time
 * and a signed amount, all as strings.
 */
package com.belvitra.haowuchinapurchase.bean.response;

import java.util.ArrayList;

/**
 * 钱包明细列表（一页），分页字段取自BaseBean
 */
public class WalletDataBean extends BaseBean {

	/**
	 * Not initialised, so getContent returns null until setContent is called.
	 */
	private ArrayList<Content> content;

	public ArrayList<Content> getContent() {
		return content;
	}

	public void setContent(ArrayList<Content> content) {
		this.content = content;
	}

	public static class Content {
		private String recordId;
		private String bussinessId;
		private String recordType;
		/**
		 * Date and time are separate strings, so a caller that needs one timestamp must join them
		 * itself.
		 */
		private String date;
		private String time;
		private String type;
		/**
		 * Signed amount, e.g. "+100.00"; the list drops the first character.
		 */
		private String moneyString;

		public String getRecordId() {
			return recordId;
		}

		public void setRecordId(String recordId) {
			this.recordId = recordId;
		}

		public String getBussinessId() {
			return bussinessId;
		}

		public void setBussinessId(String bussinessId) {
			this.bussinessId = bussinessId;
		}

		public String getRecordType() {
			return recordType;
		}

		public void setRecordType(String recordType) {
			this.recordType = recordType;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getMoneyString() {
			return moneyString;
		}

		public void setMoneyString(String moneyString) {
			this.moneyString = moneyString;
		}
	}
}
