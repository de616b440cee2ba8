package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 验证手机号码（是否可用验证码登录）
 */
public class CheckoutPhoneBean extends BaseBean {

}
