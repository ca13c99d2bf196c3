package net.landelio.chinajoy.entity;

/**
 * One choice of a filter list (id and label).
 */
public class ZhSonSelect {

	private String id;
	private String name;// 名称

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
