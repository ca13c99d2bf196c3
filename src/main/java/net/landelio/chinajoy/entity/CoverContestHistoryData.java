package net.landelio.chinajoy.entity;

import java.util.List;

import org.json.JSONObject;

/**
 * One past cover contest: its id, year, issue and the raw entry objects.
 */
public class CoverContestHistoryData {

	private int id;// 封面大赛id
	private int year;// 年
	private int issue;// 期
	private List<JSONObject> dataContest;// 参赛作品

	public CoverContestHistoryData(int id, int year, int issue, List<JSONObject> dataContest) {
		this.id = id;
		this.year = year;
		this.issue = issue;
		this.dataContest = dataContest;
	}

	public int getId() {
		return id;
	}

	public int getYear() {
		return year;
	}

	public int getIssue() {
		return issue;
	}

	public List<JSONObject> getDataContest() {
		return dataContest;
	}
}
