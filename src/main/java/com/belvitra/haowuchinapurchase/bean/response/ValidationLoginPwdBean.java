package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 验证登录密码是否正确 
 */
public class ValidationLoginPwdBean extends BaseBean {

}
