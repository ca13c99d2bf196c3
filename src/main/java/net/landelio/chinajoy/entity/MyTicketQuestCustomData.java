/*
 * Holds one questionnaire question: an id, the question text and its option strings; setItems
 * keeps the caller's list itself rather than a copy.
 */
package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * A questionnaire question with its options.
 */
public class MyTicketQuestCustomData {

	private String id;
	private String title;// 问题
	private List<String> items;// 选项

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}
}
