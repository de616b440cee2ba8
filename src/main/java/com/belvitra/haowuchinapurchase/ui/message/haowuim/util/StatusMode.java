package com.belvitra.haowuchinapurchase.ui.message.haowuim.util;

import com.belvitra.haowuchinapurchase.R;

/**
 * Representation of a user's online status.
 * 
 */
public enum StatusMode {

	offline(R.string.status_offline), // offline
	dnd(R.string.status_dnd), // do not disturb
	xa(R.string.status_xa), // extended away
	away(R.string.status_away), // away
	available(R.string.status_online), // online
	chat(R.string.status_chat); // online and chatty

	private final int textId;

	private StatusMode(int textId) {
		this.textId = textId;
	}

	public int getTextId() {
		return textId;
	}

	@Override
	public String toString() {
		return name();
	}

	/**
	 * valueOf needs the exact constant name, the same text toString returns; an unknown name
	 * throws IllegalArgumentException and null throws NullPointerException.
	 */
	public static StatusMode fromString(String status) {
		return valueOf(status);
	}

}
