/*
 * Carries only BaseBean's common response fields, adding none of its own.
 */
package com.belvitra.haowuchinapurchase.bean.response;

public class UnBindCardBean extends BaseBean {

}
