package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /user/UserList, parsed by Gson: field names are the JSON keys.
 */
public class UserListBean {

	private int code;// 200 = 成功
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private int id;// 会员id
		private String company;// 公司名称
		private String head;// 头像地址
		private String name;// 姓名
		private int num;// 未读数

		public int getId() {
			return id;
		}

		public String getCompany() {
			return company;
		}

		public String getHead() {
			return head;
		}

		public String getName() {
			return name;
		}

		public int getNum() {
			return num;
		}
	}
}
