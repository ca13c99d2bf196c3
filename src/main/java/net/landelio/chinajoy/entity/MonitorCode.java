package net.landelio.chinajoy.entity;

/**
 * The promotion code checked on the order screens.
 */
public class MonitorCode {

	private int discountsId;// 优惠码id，0 = 无
	private boolean valid;// 是否有效
	private String price;// 优惠金额（整数文字），null = 无优惠

	public int getDiscountsId() {
		return discountsId;
	}

	public void setDiscountsId(int discountsId) {
		this.discountsId = discountsId;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
