/*
 * Turns the response's raw data string into a list of achievement records, each holding a client's
 * name, phone, status, time and room number. getLists parses with fastjson on the first call and
 * caches the list, so later calls return the same object even if data changes. AchievementData
 * pairs a time with a list of these records.
 */
package com.belvitra.haowuchinapurchase.bean.response.achievement;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belvitra.haowuchinapurchase.bean.response.BaseBean;

import java.util.ArrayList;

public class AchievementMode extends BaseBean {
	
	private ArrayList<AchievementMode.AchievementItem> achievementList;
	
	
	public ArrayList<AchievementItem> getLists() {
		// With empty data the cache is left untouched, so the method returns null unless an
		// earlier call already parsed a list.
		if (!TextUtils.isEmpty(data)) {
			if (achievementList == null) {
				achievementList = (ArrayList<AchievementMode.AchievementItem>) JSON.parseArray(data, AchievementMode.AchievementItem.class);
			}
		}
		return achievementList;
	}
	public static class AchievementData {
		private String time;
		private ArrayList<AchievementMode.AchievementItem> clients;
		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public ArrayList<AchievementItem> getClients() {
			return clients;
		}
		public void setClients(ArrayList<AchievementItem> clients) {
			this.clients = clients;
		}
	}
	public static class AchievementItem {
		private String status;
		private String clientName;
		private String clientPhone;
		private String time;
		private String RoomNo;
		/**
		 * Item getters map null or empty fields to "", so display code needs no null checks.
		 */
		public String getStatus() {
			return TextUtils.isEmpty(status)? "":status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getClientName() {
			return TextUtils.isEmpty(clientName)? "":clientName;
		}
		public void setClientName(String clientName) {
			this.clientName = clientName;
		}
		public String getClientPhone() {
			return TextUtils.isEmpty(clientPhone)? "":clientPhone;
		}
		public void setClientPhone(String clientPhone) {
			this.clientPhone = clientPhone;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public String getTime() {
			return TextUtils.isEmpty(time)? "":time;
		}

		public void setRoomNo(String roomNo) {
			RoomNo = roomNo;
		}

		public String getRoomNo() {
			return TextUtils.isEmpty(RoomNo)? "":RoomNo;
		}
	}
}
