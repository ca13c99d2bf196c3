/*
 * Holds the detail of one order as plain strings, amounts and times included, so any formatting or
 * arithmetic is left to whoever reads them. Values are stored and returned unchanged through plain
 * accessors, with no checks or conversion, and a field that is never set stays null.
 */
package net.landelio.chinajoy.entity;

/**
 * The detail of one order, all fields as the server sends them.
 */
public class MyOrderDetail {

	private String addr;// 收货地址
	private String amount;// 实付金额
	private String createTime;// 下单时间
	/**
	 * The field starts null until set, so a "no discount" test has to accept both null and the
	 * empty string.
	 */
	private String discountsPrice;// 优惠金额，"" = 无
	private String flag;// 状态（显示文字）
	/**
	 * Keeps the status as a code, separate from the display text in flag; the two are set
	 * independently and nothing here keeps them in step.
	 */
	private String flag1;// 状态码
	private String id;
	private String img;// 商品图片
	private String name;// 收货人
	private String payTime;// 支付时间
	private String payType;// 支付方式
	private String phone;// 电话
	private String productName;// 商品名称
	/**
	 * Unit price and quantity stay strings, so a reader must parse them, and parsing can fail on
	 * an empty or non-numeric value.
	 */
	private String productPrice;// 单价
	private String quantity;// 数量
	/**
	 * Set independently of id; the two values are not tied together here.
	 */
	private String seriNo;// 订单号
	private String total;// 合计

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDiscountsPrice() {
		return discountsPrice;
	}

	public void setDiscountsPrice(String discountsPrice) {
		this.discountsPrice = discountsPrice;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setFlag1(String flag1) {
		this.flag1 = flag1;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(String productPrice) {
		this.productPrice = productPrice;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getSeriNo() {
		return seriNo;
	}

	public void setSeriNo(String seriNo) {
		this.seriNo = seriNo;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
