/*
 * Plain holder shared by the favourite lists; every field is text, set and read through its
 * accessor without checks, and any field a list does not fill stays null.
 */
package net.landelio.chinajoy.entity;

/**
 * One favourite (activity, product, exhibit or meeting). Each list fills only the fields it shows.
 */
public class MyFavoriteCollection {

	/**
	 * The id is text, not a number.
	 */
	private String id;
	private String title;// 标题
	private String time;// 时间
	/**
	 * Holds a place or a picture address depending on the list, so a reader must know which list
	 * built the item.
	 */
	private String site1;// 地点1 / 图片地址
	private String site2;// 地点2
	private String activity;// 活动名称
	private String activity_remark;// 活动说明
	private String from;// 来源
	private String gameType;// 游戏类型
	/**
	 * Price and quantity are text, so totals need parsing first.
	 */
	private String money;// 价格
	private String num;// 数量

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSite1() {
		return site1;
	}

	public void setSite1(String site1) {
		this.site1 = site1;
	}

	public String getSite2() {
		return site2;
	}

	public void setSite2(String site2) {
		this.site2 = site2;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	/**
	 * The accessor names keep the underscore of the field: getActivity_remark and
	 * setActivity_remark.
	 */
	public String getActivity_remark() {
		return activity_remark;
	}

	public void setActivity_remark(String activity_remark) {
		this.activity_remark = activity_remark;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
