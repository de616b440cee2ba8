/*
 * Reuses BaseBean's status, detail and paging fields unchanged, declaring none of its own.
 */
package com.belvitra.haowuchinapurchase.bean.response;

public class AddCardBean extends BaseBean {

}
