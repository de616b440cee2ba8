/*
 * Reply for the province list. ListReplyBean supplies status, detail and the array; each element
 * is a Data holding one province's id and name.
 */
package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 获取省份列表(绑定银行卡)
 */
public class GetAllProvinceListBean extends ListReplyBean<GetAllProvinceListBean.Data> {

	public static class Data {
		private String id;
		private String provinceName;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getProvinceName() {
			return provinceName;
		}

		public void setProvinceName(String provinceName) {
			this.provinceName = provinceName;
		}
	}
}
