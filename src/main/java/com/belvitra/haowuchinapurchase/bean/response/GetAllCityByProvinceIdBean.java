/*
 * Reply for the cities of one province. ListReplyBean supplies status, detail and the array; each
 * element is a Data holding one city's id and name.
 */
package com.belvitra.haowuchinapurchase.bean.response;

/**
 * 根据省份获取城市列表(绑定银行卡)
 */
public class GetAllCityByProvinceIdBean extends ListReplyBean<GetAllCityByProvinceIdBean.Data> {

	public static class Data {
		private String id;
		private String cityName;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}
	}
}
