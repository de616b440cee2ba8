package com.belvitra.haowuchinapurchase.ui.message.haowuim.service;

/**
 * IMService 连接状态的回调，在主线程调用
 */
public interface IConnectionStatusCallback {

	/**
	 * @param connectedState IMService.CONNECTED / CONNECTING / DISCONNECTED
	 * @param reason 断开或失败的原因，其余情况为空串
	 */
	void connectionStatusChanged(int connectedState, String reason);
}
