package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /user/message/announcement, parsed by Gson: field names are the JSON keys.
 */
public class MessageAnnounBean {

	private int code;// 200 = 成功
	private List<DataBean> data;

	public int getCode() {
		return code;
	}

	public List<DataBean> getData() {
		return data;
	}

	public static class DataBean {

		private String time;// 时间
		private String content;// 内容

		public String getTime() {
			return time;
		}

		public String getContent() {
			return content;
		}
	}
}
