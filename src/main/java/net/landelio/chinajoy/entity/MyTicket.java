/*
 * Holds one ticket of the ticket list as server strings plus aid, an int list position. Values are
 * stored and returned unchanged through plain accessors. flag and type carry codes as strings, so
 * tests must compare strings, e.g. "1".equals(getFlag()), not numbers.
 */
package net.landelio.chinajoy.entity;

/**
 * One ticket of the my-tickets list.
 */
public class MyTicket {

	private String couponType;
	private String entranceTime;// 入场时间
	private String flag;// "0" 未激活，"1" 已绑定
	private String id;
	private String name;
	private String productAddr;// 地点
	private String productName;// 名称
	private String type;// "1" 购买，"2" 转赠
	private String validTime;
	/**
	 * An int defaults to 0, and numbering starts at 1, so an aid of 0 means the position was never
	 * assigned.
	 */
	private int aid;// 列表序号，从1开始

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public String getEntranceTime() {
		return entranceTime;
	}

	public void setEntranceTime(String entranceTime) {
		this.entranceTime = entranceTime;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductAddr() {
		return productAddr;
	}

	public void setProductAddr(String productAddr) {
		this.productAddr = productAddr;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}
}
