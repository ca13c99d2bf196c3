package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Reply of /user/invite/date; each entry is [query date, button label], parsed by Gson: field names are the JSON keys.
 */
public class PeriodTimeBean {

	private int code;// 200 = 成功
	private List<List<String>> data;

	public int getCode() {
		return code;
	}

	public List<List<String>> getData() {
		return data;
	}
}
