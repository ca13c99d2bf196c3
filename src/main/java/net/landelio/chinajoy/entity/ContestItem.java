/*
 * Plain holder for one cover-contest entry, set and read through its accessors with no checks.
 */
package net.landelio.chinajoy.entity;

/**
 * One entry of the cover contest.
 */
public class ContestItem {

	private String id;// 作品id
	private String img;// 图片地址
	private String title;// 标题
	/**
	 * Votes are kept as text, so adding to them needs parsing first.
	 */
	private String contestVote;// 票数
	private String roles;// 封面角色
	private String cn;// CI设计者

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContestVote(String contestVote) {
		this.contestVote = contestVote;
	}

	public String getRoles() {
		return roles;
	}

	public void setRoles(String roles) {
		this.roles = roles;
	}

	/**
	 * The accessors for cn are named getCN and setCN.
	 */
	public String getCN() {
		return cn;
	}

	public void setCN(String cn) {
		this.cn = cn;
	}
}
