/*
 * Fixed endpoint addresses, shared as public static constants.
 */
package net.landelio.chinajoy.util;

public class ConfigUrl {
	//线上
	public static final String url = "https://app.expo.example/";
	/**
	 * Admin login is a full address with its own port, not built from url.
	 */
	public static final String ADMINLOGIN ="https://203.0.113.10:9000/expo/adminLogin";
}
