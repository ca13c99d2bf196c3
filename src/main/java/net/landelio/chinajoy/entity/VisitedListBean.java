package net.landelio.chinajoy.entity;

import android.graphics.Color;

import java.util.List;

/**
 * Reply of /user/invite/dateVisitedList, parsed by Gson: field names are the JSON keys.
 */
public class VisitedListBean {

	private int code;// 200 = 成功
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private String date;// 时间段
		private String flag;// "" 空闲，"1" 等待回复，其他 邀请成功
		private String code;// "1" = 不可选
		private String method;// "1" 现场展位，"2" 线上会议
		private String booth;// 展位号
		private String company;// 公司名称
		private String meetingSoftName;// 会议软件
		private String meetingSoftId;// 会议id

		public String getDate() {
			return date;
		}

		public String getFlag() {
			return flag;
		}

		public String getCode() {
			return code;
		}

		public String getMethod() {
			return method;
		}

		public String getBooth() {
			return booth;
		}

		public String getCompany() {
			return company;
		}

		public String getMeetingSoftName() {
			return meetingSoftName;
		}

		public String getMeetingSoftId() {
			return meetingSoftId;
		}

		/**
		 * Colour of the state text, derived from flag: free grey, waiting blue, booked green.
		 */
		public int getStateColor() {
			if (flag == null || "".equals(flag))
				return Color.parseColor("#999999");
			else if ("1".equals(flag))
				return Color.parseColor("#031272");
			return Color.parseColor("#00916E");
		}
	}
}
