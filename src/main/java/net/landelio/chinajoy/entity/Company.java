/*
 * Holds the details of one company in three groups: company contact data, the contact person's
 * data, and financing data. Every field is a String that is set and read through a matching getter
 * and setter. Nothing is validated, converted or defaulted, so each field stays null until its
 * setter runs. Phone, email, URL and year values are kept exactly as given.
 */
package net.landelio.chinajoy.entity;

public class Company {
	/**
	 * Company-level fields come first, then the person fields from zwNo on, then the financing
	 * fields from cnature on; only the existing comments mark these groups.
	 */
	private String cname;// 公司名称
	private String cdetail;// 公司详细
	private String curl;// 公司主页
	private String cemail;// 公司邮箱
	private String cphone;// 公司电话
	private String caddr;// 公司地址
	// 个人
	private String zwNo;// 展位号码
	private String uname;// 用户名
	private String sex;// 性别
	private String job;// 职务
	private String cardNo;// 名片
	private String uphone;// 联系人电话
	private String ugphone;// 联系人手机
	/**
	 * The name is spelled ueamil, and the getter and setter follow that spelling, so any code that
	 * maps fields by name must use it too.
	 */
	private String ueamil;// 联系人邮箱
	// 融资
	private String cnature;// 公司性质
	private String mode;// 投资方式
	private String type;//融资方式
	private String jindu;//当前进度
	private String yearX;//预计未来xx年
	
	
	/**
	 * All accessors below map one-to-one onto the fields above, with no derived or computed
	 * values.
	 */
	public String getCname() {
		return cname;
	}

	public String getCdetail() {
		return cdetail;
	}

	public String getCurl() {
		return curl;
	}

	public String getCemail() {
		return cemail;
	}

	public String getCphone() {
		return cphone;
	}

	public String getCaddr() {
		return caddr;
	}

	public String getZwNo() {
		return zwNo;
	}

	public String getUname() {
		return uname;
	}

	public String getSex() {
		return sex;
	}

	public String getJob() {
		return job;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getUphone() {
		return uphone;
	}

	public String getUgphone() {
		return ugphone;
	}

	public String getUeamil() {
		return ueamil;
	}

	public String getCnature() {
		return cnature;
	}

	public String getMode() {
		return mode;
	}

	public String getType() {
		return type;
	}

	public String getJindu() {
		return jindu;
	}

	public String getYearX() {
		return yearX;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCdetail(String cdetail) {
		this.cdetail = cdetail;
	}

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public void setCemail(String cemail) {
		this.cemail = cemail;
	}

	public void setCphone(String cphone) {
		this.cphone = cphone;
	}

	public void setCaddr(String caddr) {
		this.caddr = caddr;
	}

	public void setZwNo(String zwNo) {
		this.zwNo = zwNo;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setUphone(String uphone) {
		this.uphone = uphone;
	}

	public void setUgphone(String ugphone) {
		this.ugphone = ugphone;
	}

	/**
	 * Stores the argument as given; an empty or null contact email is accepted.
	 */
	public void setUeamil(String ueamil) {
		this.ueamil = ueamil ;
	}

	public void setCnature(String cnature) {
		this.cnature = cnature;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setJindu(String jindu) {
		this.jindu = jindu;
	}

	public void setYearX(String yearX) {
		this.yearX = yearX;
	}

}
