package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /user/invite/dateList; data holds the periods, parsed by Gson: field names are the JSON keys.
 */
public class NegotitionTimeBean {

	private int code;// 200 = 成功
	private List<String> data;

	public int getCode() {
		return code;
	}

	public List<String> getData() {
		return data;
	}
}
