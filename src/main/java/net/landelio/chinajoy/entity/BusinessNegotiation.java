/*
 * Holds one business negotiation entry as four strings, set and read through plain getters and
 * setters with no checks.
 */
package net.landelio.chinajoy.entity;

public class BusinessNegotiation {
	private String title;// 会议名称
	private String project;// 融资项目
	private String BoothNo;// 洽谈桌号
	private String MatchingDegree;// 匹配度

	public String getTitle() {
		return title;
	}

	public String getProject() {
		return project;
	}

	public String getBoothNo() {
		return BoothNo;
	}

	public String getMatchingDegree() {
		return MatchingDegree;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setProject(String project) {
		this.project = project;
	}

	/**
	 * The parameter names differ from the capitalized fields only in case, so the plain
	 * assignments in these two setters write the fields.
	 */
	public void setBoothNo(String boothNo) {
		BoothNo = boothNo;
	}

	public void setMatchingDegree(String matchingDegree) {
		MatchingDegree = matchingDegree;
	}

}
