package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /tickets/list (certificate tabs), parsed by Gson: field names are the JSON keys.
 */
public class MyCertificateBean {

	private int code;// 200 = 成功
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private String id;// 证件id（数字或文字都可）
		private String productName;// 名称
		private String validTime;// 有效期
		private String type;// "1" 购买，其他 转赠
		private int flag;// 0 未绑定，其他 已绑定
		private String couponType;// 证件类型 "1".."7"

		public String getId() {
			return id;
		}

		public String getProductName() {
			return productName;
		}

		public String getValidTime() {
			return validTime;
		}

		public String getType() {
			return type;
		}

		public int getFlag() {
			return flag;
		}

		public String getCouponType() {
			return couponType;
		}
	}
}
