/*
 * Built by Gson from the reply; with getters only, values come from the JSON alone, and a missing
 * key leaves its field at null or 0.
 */
package net.landelio.chinajoy.entity;

/**
 * Reply of /user/exhibitorCoupon/Detail, parsed by Gson: field names are the JSON keys.
 */
public class CertificateMessage {

	private int code;// 200 = 成功
	private DataBean data;

	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	@Override
	public String toString() {
		// Nests the data's own text, e.g. CertificateMessage{code=200,
		// data=DataBean{productName=…, type=1, …}}, or data=null when the reply had no data.
		return "CertificateMessage{code=" + code + ", data=" + data + "}";
	}

	public static class DataBean {

		private String productName;// 名称
		private int type;// 证券类型 1..7
		private String activationTime;// 有效时间
		private int sum;// 总数
		private int yesQuantity;// 已绑定
		private int noQuantity;// 未绑定
		private String remark;// 使用说明
		private String img;// 图片地址

		public String getProductName() {
			return productName;
		}

		public int getType() {
			return type;
		}

		public String getActivationTime() {
			return activationTime;
		}

		public int getSum() {
			return sum;
		}

		public int getYesQuantity() {
			return yesQuantity;
		}

		public int getNoQuantity() {
			return noQuantity;
		}

		public String getRemark() {
			return remark;
		}

		public String getImg() {
			return img;
		}

		@Override
		public String toString() {
			// Leaves out remark and img, so the printed text shows only the name, type, time and
			// counts.
			return "DataBean{productName=" + productName + ", type=" + type
					+ ", activationTime=" + activationTime + ", sum=" + sum + ", yesQuantity=" + yesQuantity
					+ ", noQuantity=" + noQuantity + "}";
		}
	}
}
