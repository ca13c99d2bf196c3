package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /user/message, parsed by Gson: field names are the JSON keys.
 */
public class NotifyMessageBean {

	private int code;// 200 = 成功
	private DataBean data;

	public int getCode() {
		return code;
	}

	public DataBean getData() {
		return data;
	}

	public static class DataBean {

		private List<TypeBean> type1;// 公告类消息
		private List<TypeBean> type2;// 站内信

		public List<TypeBean> getType1() {
			return type1;
		}

		public List<TypeBean> getType2() {
			return type2;
		}

		public static class TypeBean {

			private int typeId;// 1 展会公告，2 安全提示，3 入场须知
			private int num;// 未读数
			private String content;// 最新内容

			public int getTypeId() {
				return typeId;
			}

			public int getNum() {
				return num;
			}

			public String getContent() {
				return content;
			}
		}
	}
}
