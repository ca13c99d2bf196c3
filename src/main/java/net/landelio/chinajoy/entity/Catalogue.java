/*
 * Plain holder for one catalogue row, filled through its setters and read through its getters,
 * with no checks or conversion.
 */
package net.landelio.chinajoy.entity;

/**
 * One entry of the catalogue list (会刊).
 */
public class Catalogue {

	private String title;// 展会名称
	/**
	 * A primitive int, so an entry whose id was never set reads as 0.
	 */
	private int id;// 展商id
	private String content;// 公司名称
	private String content2;// 展位号
	/**
	 * Only the address is kept as text; nothing here loads the image.
	 */
	private String imgUrl;// logo地址

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
