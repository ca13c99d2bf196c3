/*
 * Plain holder for one home-pager icon, with the Chinese and English names side by side, set and
 * read through accessors without checks.
 */
package net.landelio.chinajoy.entity;

/**
 * One icon of the home function pager.
 */
public class HomeTopNav {

	private String title;// 名称
	/**
	 * Holds the icon address as text; nothing here loads it.
	 */
	private String imgurl;// 图标地址
	private String url;// 链接
	private String type;// 类型
	/**
	 * The accessors are getsNo and setsNo, keeping the lower-case s of the field.
	 */
	private String sNo;// 序号链接
	private String etitle;// 英文名称

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getsNo() {
		return sNo;
	}

	public void setsNo(String sNo) {
		this.sNo = sNo;
	}

	public String getEtitle() {
		return etitle;
	}

	public void setEtitle(String etitle) {
		this.etitle = etitle;
	}
}
