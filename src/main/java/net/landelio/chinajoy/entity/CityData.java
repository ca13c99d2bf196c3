/*
 * Pairs an index letter with the cities grouped under it; the constructor sets both fields.
 */
package net.landelio.chinajoy.entity;

import java.util.List;

public class CityData {

	private String initial;// 索引字母

	/**
	 * A raw List, so its element type is unchecked; it is stored by reference, not copied.
	 */
	private List citys;// 同一索引下的城市

	public CityData(String initial, List citys) {
		super();
		this.initial = initial;
		this.citys = citys;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	public List getCitys() {
		return citys;
	}

	public void setCitys(List citys) {
		this.citys = citys;
	}
}
