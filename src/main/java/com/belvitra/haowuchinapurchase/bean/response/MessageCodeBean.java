package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 获取验证码 
 */
public class MessageCodeBean extends BaseBean {

}
