/*
 * Extends the common response with wallet figures: balance, cash amount, frozen amount, a bank
 * card flag and a card value, all kept as strings exactly as received. Getters apply no defaults,
 * so missing amounts read as null, unlike HisCommissionBean, which substitutes "0.00".
 */
package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 获取钱包信息 
 */
public class WalletBean extends BaseBean {
	private String balance;
	private String cashAmount;
	private String freezeAmount;
	private String bankCardFlag;
	private String bankCard;
	
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getCashAmount() {
		return cashAmount;
	}
	public void setCashAmount(String cashAmount) {
		this.cashAmount = cashAmount;
	}
	public String getFreezeAmount() {
		return freezeAmount;
	}
	public void setFreezeAmount(String freezeAmount) {
		this.freezeAmount = freezeAmount;
	}
	public String getBankCardFlag() {
		return bankCardFlag;
	}
	public void setBankCardFlag(String bankCardFlag) {
		this.bankCardFlag = bankCardFlag;
	}
	public String getBankCard() {
		return bankCard;
	}
	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}
}
