/*
 * Describes one scheduled activity by numeric id, activity name, venue text and a list of time
 * periods. The full constructor sets all four fields at once. The no-argument constructor leaves
 * id at 0 and the other fields null until their setters run.
 */
package net.landelio.chinajoy.entity;

import java.util.List;

public class ExhibitionScheduleData {
	private int id;
	private String exhibitionName;//活动名称
	private String halls;//地点
	/**
	 * A raw List, so the type of each time period is unchecked; it is kept by reference.
	 */
	private List date;//时间段

	public ExhibitionScheduleData(int id, String exhibitionName, String halls, List date) {
		this.id = id;
		this.exhibitionName = exhibitionName;
		this.halls = halls;
		this.date = date;
	}

	public ExhibitionScheduleData() {}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getExhibitionName() {
		return exhibitionName;
	}

	public void setExhibitionName(String exhibitionName) {
		this.exhibitionName = exhibitionName;
	}

	public String getHalls() {
		return halls;
	}

	public void setHalls(String halls) {
		this.halls = halls;
	}

	public List getDate() {
		return date;
	}

	public void setDate(List date) {
		this.date = date;
	}
}
