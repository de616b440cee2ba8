/*
 * Holds the bank list as a content array of Content entries, each with a bank id, display name and
 * icon URL. It extends no reply base class, so it carries no status of its own.
 */
package com.belvitra.haowuchinapurchase.bean.response;

import java.util.ArrayList;

/**
 * 开户银行列表
 */
public class GetBankListBean {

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
		private String bankId;
		private String name;
		private String iconUrl;

		public String getBankId() {
			return bankId;
		}

		public void setBankId(String bankId) {
			this.bankId = bankId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public void setIconUrl(String iconUrl) {
			this.iconUrl = iconUrl;
		}
	}
}
