/*
 * Holds one emoji string; DisplayRules.getEmojis creates one for each table entry.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.bean;

/**
 * 表情面板里的一个 emoji（Unicode 字符）
 */
public class Emojicon {

	private final String value;

	public Emojicon(String value) {
		this.value = value;
	}

	/** 插入输入框的文字 */
	public String getValue() {
		return value;
	}
}
