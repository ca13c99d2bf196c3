package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /user/invite/schedule, parsed by Gson: field names are the JSON keys.
 */
public class DiscussAgendaBean {

	private int code;// 200 = 成功
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private int id;// 日程id
		private String date;// "日期 时:分"
		private int flag;// 1 我已邀请，2 已确认，5 被邀请，6 其他
		private String flagDesc;// 状态描述
		private String method;// 会面方式
		private String methodId;// "1" 展位洽谈，"2" 线上会议
		private String booth;// 展位号
		private String mettingId;// 会议id
		private String company;// 公司名称
		private int memberFlag;// 1 = 可留言
		private int fromMemberId;// 对方会员id

		public int getId() {
			return id;
		}

		public String getDate() {
			return date;
		}

		public int getFlag() {
			return flag;
		}

		public String getFlagDesc() {
			return flagDesc;
		}

		public String getMethod() {
			return method;
		}

		public String getMethodId() {
			return methodId;
		}

		public String getBooth() {
			return booth;
		}

		public String getMettingId() {
			return mettingId;
		}

		public String getCompany() {
			return company;
		}

		public int getMemberFlag() {
			return memberFlag;
		}

		public int getFromMemberId() {
			return fromMemberId;
		}
	}
}
