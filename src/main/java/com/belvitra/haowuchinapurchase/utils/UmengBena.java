/*
 * Holds tracking event names whose values equal their field names, one per button click as each
 * trailing comment describes; the fields are public and not final, so any code can reassign them.
 */
package com.belvitra.haowuchinapurchase.utils;

public class UmengBena {
	
	public static String haowuzhiyeguwenapp_xiaoxi_yijiantonghua = "haowuzhiyeguwenapp_xiaoxi_yijiantonghua";								//点击一键通话的次数
	public static String haowuzhiyeguwenapp_kehu_xinzengkehu = "haowuzhiyeguwenapp_kehu_xinzengkehu";											//点击“添加客户”按钮的次数
	public static String haowuzhiyeguwenapp_kehu_kehuliebiaotonghua = "haowuzhiyeguwenapp_kehu_kehuliebiaotonghua";								//点击“通话”按钮的次数
	public static String haowuzhiyeguwenapp_kehu_kehuliebiaoliaotian = "haowuzhiyeguwenapp_kehu_kehuliebiaoliaotian";							//点击“聊天”按钮的次数
	public static String haowuzhiyeguwenapp_wode_zhiyeguanli_xinzengguwen = "haowuzhiyeguwenapp_wode_zhiyeguanli_xinzengguwen";				//点击“添加顾问”按钮的次数
}
