/*
 * Plain holder for one speaker of a discussion meeting: name, company, position, talk title and
 * head picture, plus the time and session; every field is set and read through its accessor with
 * no checks.
 */
package net.landelio.chinajoy.entity;

/**
 * A speaker of a discussion meeting.
 */
public class MeetingGuest {

	/**
	 * A primitive int, so a guest whose id was never set reads as 0.
	 */
	private int id;// 嘉宾id
	/**
	 * The time stays as text; nothing here parses or orders it.
	 */
	private String date;// 时间
	private String speakerName;// 姓名
	private String speakerCompany;// 公司
	private String speakerPosition;// 职位
	private String speakerTitle;// 演讲题目
	private String speakerHead;// 头像地址
	/**
	 * Plain text, with no link to any meeting object here.
	 */
	private String theme;// 专场

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSpeakerName() {
		return speakerName;
	}

	public void setSpeakerName(String speakerName) {
		this.speakerName = speakerName;
	}

	public String getSpeakerCompany() {
		return speakerCompany;
	}

	public void setSpeakerCompany(String speakerCompany) {
		this.speakerCompany = speakerCompany;
	}

	public String getSpeakerPosition() {
		return speakerPosition;
	}

	public void setSpeakerPosition(String speakerPosition) {
		this.speakerPosition = speakerPosition;
	}

	public String getSpeakerTitle() {
		return speakerTitle;
	}

	public void setSpeakerTitle(String speakerTitle) {
		this.speakerTitle = speakerTitle;
	}

	public String getSpeakerHead() {
		return speakerHead;
	}

	public void setSpeakerHead(String speakerHead) {
		this.speakerHead = speakerHead;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
}
