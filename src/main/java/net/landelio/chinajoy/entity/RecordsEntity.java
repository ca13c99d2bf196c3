package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /user/invite/records, parsed by Gson: field names are the JSON keys.
 */
public class RecordsEntity {

	private int code;// 200 = 成功
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private int methodId;// 1 现场展位，2 线上会议
		private String method;// 会面方式
		private String booth;// 展位号
		private String mettingId;// 会议id
		private String date;// 时间
		private String company;// 公司名称
		private String type;// 类型
		private String flagDesc;// 状态描述
		private int flag;// 状态 1..7

		public int getMethodId() {
			return methodId;
		}

		public String getMethod() {
			return method;
		}

		public String getBooth() {
			return booth;
		}

		public String getMettingId() {
			return mettingId;
		}

		public String getDate() {
			return date;
		}

		public String getCompany() {
			return company;
		}

		public String getType() {
			return type;
		}

		public String getFlagDesc() {
			return flagDesc;
		}

		public int getFlag() {
			return flag;
		}
	}
}
