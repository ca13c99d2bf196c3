package net.landelio.chinajoy.entity;

/**
 * Reply of /tickets/Details (certificate detail), parsed by Gson: field names are the JSON keys.
 */
public class CertificateDetailsBean {

	private DataBean data;

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private int id;// 证件id
		private String productName;// 名称
		private String couponType;// 证件类型 "1".."7"
		private String validTime;// 有效期
		private String type;// "1" 购买，其他 转赠
		private int flag;// 0 未绑定，其他 已绑定
		private String remark;// 说明
		private String img;// 图片地址

		public int getId() {
			return id;
		}

		public String getProductName() {
			return productName;
		}

		public String getCouponType() {
			return couponType;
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

		public String getRemark() {
			return remark;
		}

		public String getImg() {
			return img;
		}
	}
}
