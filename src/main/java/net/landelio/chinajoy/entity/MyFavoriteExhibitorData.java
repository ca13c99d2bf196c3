package net.landelio.chinajoy.entity;

/**
 * One exhibitor row: booth, name and id.
 */
public class MyFavoriteExhibitorData {

	private String code;// 展位号
	private String name;// 展商名称
	private String id;// 展商id

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
