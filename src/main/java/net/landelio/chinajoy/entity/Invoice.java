package net.landelio.chinajoy.entity;

/**
 * One row of the invoice list. Type and state hold the text shown, not the codes.
 */
public class Invoice {

	private String money;// 金额
	private String ititle;// 抬头
	private String itime;// 申请时间
	private String id;
	private String type;// 发票类型（显示文字）
	private String state;// 开票状态（显示文字）

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getItitle() {
		return ititle;
	}

	public void setItitle(String ititle) {
		this.ititle = ititle;
	}

	public String getItime() {
		return itime;
	}

	public void setItime(String itime) {
		this.itime = itime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
