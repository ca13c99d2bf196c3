/*
 * Built by Gson from the certificate list reply: a code and a list of entries, each with id, name,
 * type, time and bound and unbound counts. Missing keys leave fields at null or 0.
 */
package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /user/exhibitorCoupon/list, parsed by Gson: field names are the JSON keys.
 */
public class ExchangeCertificate {

	private int code;// 200 = 成功
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	@Override
	public String toString() {
		// The list prints its entries in order, e.g. ExchangeCertificate{code=200,
		// data=[DataBean{id=3, …}]}, or data=null when absent.
		return "ExchangeCertificate{code=" + code + ", data=" + data + "}";
	}

	public static class DataBean {

		/**
		 * Unlike CertificateMessage's entry, this one carries an id and no remark or image.
		 */
		private int id;
		private String productName;// 名称
		private int type;// 证券类型 1..7
		private String activationTime;// 有效时间
		private int sum;// 总数
		private int yesQuantity;// 已绑定
		private int noQuantity;// 未绑定

		public int getId() {
			return id;
		}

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

		@Override
		public String toString() {
			return "DataBean{id=" + id + ", productName=" + productName + ", type=" + type
					+ ", activationTime=" + activationTime + ", sum=" + sum + ", yesQuantity=" + yesQuantity
					+ ", noQuantity=" + noQuantity + "}";
		}
	}
}
