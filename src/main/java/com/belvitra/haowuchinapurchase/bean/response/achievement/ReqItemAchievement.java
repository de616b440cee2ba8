package com.belvitra.haowuchinapurchase.bean.response.achievement;

/**
 * One row of the sectioned achievement / deal list: type 1 is a month section whose text is the
 * month title, type 0 is a client row carrying its AchievementItem.
 */
public class ReqItemAchievement {

	/** 1 = month section (pinned), 0 = client row; also used as the adapter's view type. */
	public final int type;
	public final String text;
	private AchievementMode.AchievementItem waitClientItem;

	public int sectionPosition;
	public int listPosition;

	public ReqItemAchievement(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public ReqItemAchievement(int type, AchievementMode.AchievementItem waitClientItem) {
		this.type = type;
		this.text = null;
		this.waitClientItem = waitClientItem;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}

	/** Null for a section row. */
	public AchievementMode.AchievementItem getWaitClientItem() {
		return waitClientItem;
	}
}
