/*
 * Holds the user's bound bank cards as a content array of Content entries. Each entry has a card
 * id, bank name and logo URL, card number, the default marker and the holder's name. Like
 * GetBankListBean, it extends no reply base class and has no status.
 */
package com.belvitra.haowuchinapurchase.bean.response;

import java.util.ArrayList;

/**
 * 我的银行卡列表
 */
public class GetCardListBean {

	private ArrayList<Content> content;

	public ArrayList<Content> getContent() {
		return content;
	}

	public void setContent(ArrayList<Content> content) {
		this.content = content;
	}

	public static class Content {
		private String bankCardId;
		private String bankName;
		private String bankUrl;
		/**
		 * Kept as a string, so leading zeros and long digit runs come through unchanged.
		 */
		private String cardNo;
		/**
		 * "on" marks the default card.
		 */
		private String isDefaut;
		private String owerName;

		public String getBankCardId() {
			return bankCardId;
		}

		public void setBankCardId(String bankCardId) {
			this.bankCardId = bankCardId;
		}

		public String getBankName() {
			return bankName;
		}

		public void setBankName(String bankName) {
			this.bankName = bankName;
		}

		public String getBankUrl() {
			return bankUrl;
		}

		public void setBankUrl(String bankUrl) {
			this.bankUrl = bankUrl;
		}

		public String getCardNo() {
			return cardNo;
		}

		public void setCardNo(String cardNo) {
			this.cardNo = cardNo;
		}

		public String getIsDefaut() {
			return isDefaut;
		}

		public void setIsDefaut(String isDefaut) {
			this.isDefaut = isDefaut;
		}

		public String getOwerName() {
			return owerName;
		}

		public void setOwerName(String owerName) {
			this.owerName = owerName;
		}
	}
}
