/*
 * Plain bean that fastjson fills from a JSON message body through these setters. Fields absent
 * from the JSON stay null. ChatAdapter reads type, content and path from it.
 */
package com.belvitra.haowuchinapurchase.ui.message.haowuim.bean;

/**
 * 聊天消息体，以 JSON 放在 XMPP 消息的 body 里。
 * type 为 "msg" 时 content 是文字；为 "img" 时 content 是图片的 Base64（编码失败时是 path）。
 */
public class IMMessage {

	private String type;
	private String content;
	/**
	 * When showing an image from a file, ChatAdapter uses a non-empty path before content.
	 */
	private String path;
	private String fileName;
	/** 发送者的头像地址和名字 */
	private String userAvatar;
	private String userName;
	/** 接收者的显示名 */
	private String toUserName;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToUserName() {
		return toUserName;
	}

	public void setToUserName(String toUserName) {
		this.toUserName = toUserName;
	}
}
