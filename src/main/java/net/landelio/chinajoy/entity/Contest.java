package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * The current cover contest: its year, issue and entries.
 */
public class Contest {

	private String id;// 封面大赛id
	private String year;// 年
	private String issue;// 期
	private List<ContestItem> list;// 参赛作品

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public void setList(List<ContestItem> list) {
		this.list = list;
	}
}
