/*
 * Holds one order of an order list as strings, plus checkOrNo, a boolean the app changes locally
 * to mark orders picked for an invoice. Values are stored and returned unchanged.
 */
package net.landelio.chinajoy.entity;

/**
 * One order of the order lists. checkOrNo is local selection state and starts false.
 */
public class OrderListItem {

	private String id;
	private String amount;// 金额
	private String flag;// 状态（显示文字）
	/**
	 * The code for decisions lives here, while flag holds the text shown; each is set separately,
	 * so updating one does not change the other.
	 */
	private String flag1;// "1" 待付款，"2" 已付款，"3" 已取消
	private String img;// 商品图片
	private String name;// 商品名称
	private String price;// 价格
	private String quantity;// 数量
	/**
	 * Lives only in this object and is not part of the order data itself, so rebuilding the item
	 * from fresh data resets it to false.
	 */
	private boolean checkOrNo;// 开发票时是否选中

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFlag1() {
		return flag1;
	}

	public void setFlag1(String flag1) {
		this.flag1 = flag1;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public boolean isCheckOrNo() {
		return checkOrNo;
	}

	public void setCheckOrNo(boolean checkOrNo) {
		this.checkOrNo = checkOrNo;
	}
}
