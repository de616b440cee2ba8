package com.belvitra.haowuchinapurchase.ui.message.haowuim.util;

import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.Emojicon;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.bean.Faceicon;

/**
 * 聊天区操作的监听
 * 
 * 
 */
public interface OnOperationListener {
	/**
	 * 发送消息
	 * 
	 * @param text
	 */
	void send(String text);

	/**
	 * 选中表情
	 * 
	 * @param emojicon
	 */
	void selectedEmoji(Emojicon emojicon);

	/**
	 * 选中 表情
	 * 
	 * @param face
	 */
	void selectedFace(Faceicon face);

	/**
	 * 选中退格键
	 * 
	 */
	void selectedBackSpace(Emojicon emojicon);

	/**
	 * 选中功能
	 * 
	 * @param index
	 */
	void selectedFunction(int index);
}
