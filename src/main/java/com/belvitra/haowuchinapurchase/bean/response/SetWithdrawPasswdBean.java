package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 设置取款密码 
 */
public class SetWithdrawPasswdBean extends BaseBean {

}
