package net.landelio.chinajoy.entity;

/**
 * Reply of /user/coupon/seriNo; data is the text put in the QR code, parsed by Gson: field names are the JSON keys.
 */
public class CodeDetailsBean {

	private int code;// 200 = 成功
	private String data;

	public int getCode() {
		return code;
	}

	public String getData() {
		return data;
	}
}
