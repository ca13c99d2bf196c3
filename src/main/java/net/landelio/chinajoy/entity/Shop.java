/*
 * Holds one product row of a shop list as strings: id, image address, title, price and purchase
 * limit. Values are stored unchanged, so money and buyNo must be parsed before any arithmetic.
 */
package net.landelio.chinajoy.entity;

/**
 * One product of a shop list.
 */
public class Shop {

	private String id;// 商品id
	private String imgUrl;// 图片地址
	private String title;// 名称
	private String money;// 价格
	private String buyNo;// 限购数量

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBuyNo() {
		return buyNo;
	}

	public void setBuyNo(String buyNo) {
		this.buyNo = buyNo;
	}
}
