package net.landelio.chinajoy.entity;

/**
 * One order type of the type picker.
 */
public class OrderType {

	private String id;
	private String name;// 类型名称

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
