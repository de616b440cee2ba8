package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 验证取款密码是否正确 
 */
public class ValidateWithdrawPasswdBean extends BaseBean {

}
