package net.landelio.chinajoy.entity;

/**
 * One news item of a hot-news topic. The id is boxed, so it stays null until set.
 */
public class HotNews {

	private Integer id;// 资讯id
	private String date;// 日期
	private String image;// 图片地址
	private String title;// 标题

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
