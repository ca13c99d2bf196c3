package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /user/invite/memberList and /user/invite/search, parsed by Gson: field names are the JSON keys.
 */
public class MemberListBean {

	private int code;// 200 = 成功
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private int id;// 展商id
		private String title;// 名称
		private String project;// 项目
		private String booths;// 展位号
		private String matching;// 匹配度

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getProject() {
			return project;
		}

		public String getBooths() {
			return booths;
		}

		public String getMatching() {
			return matching;
		}
	}
}
