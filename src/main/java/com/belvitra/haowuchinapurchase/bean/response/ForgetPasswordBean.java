package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 忘记密码 
 */
public class ForgetPasswordBean extends BaseBean {

}
