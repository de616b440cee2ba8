package com.belvitra.haowuchinapurchase.bean.response;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 根据省份获取城市列表(绑定银行卡)
 * Its data is the city array itself, so it does not extend BaseBean (whose data is a string).
 */
public class GetAllCityByProvinceIdBean {

	private String status;
	private String detail;
	private ArrayList<Data> data;

	/**
	 * 判断请求数据是否成功，只有"1"算成功
	 */
	public boolean isOk() {
		return TextUtils.isEmpty(status) ? false : status.equals("1");
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDetail() {
		return TextUtils.isEmpty(detail) ? "" : detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public ArrayList<Data> getData() {
		return data;
	}

	public void setData(ArrayList<Data> data) {
		this.data = data;
	}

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
