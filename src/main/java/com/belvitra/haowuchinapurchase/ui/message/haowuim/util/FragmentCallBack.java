package com.belvitra.haowuchinapurchase.ui.message.haowuim.util;

import com.belvitra.haowuchinapurchase.ui.main.MainActivity;
import com.belvitra.haowuchinapurchase.ui.message.haowuim.service.IMService;

/**
 * 回调函数
 * 
 * 
 */
public interface FragmentCallBack {
	/**
	 * 获取IMservice
	 * 
	 * @return IMService
	 */
	public IMService getService();

	/**
	 * 获取MainActivity
	 * 
	 * @return MainActivity
	 */
	public MainActivity getMainActivity();

}
