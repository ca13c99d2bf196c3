package net.landelio.chinajoy.entity;

/**
 * One selectable date of an exhibitor activity.
 */
public class DateTime {

	private String id;
	private String date;// 日期

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
