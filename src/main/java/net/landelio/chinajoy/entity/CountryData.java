package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * Countries under one index letter. The list is kept as passed, not copied.
 */
public class CountryData {

	private String initial;// 索引字母

	private List<String> states;// 同一索引下的国家

	public CountryData(String initial, List<String> states) {
		this.initial = initial;
		this.states = states;
	}

	public String getInitial() {
		return initial;
	}

	public List<String> getStates() {
		return states;
	}
}
