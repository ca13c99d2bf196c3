/*
 * Holds one product's full detail: the basic fields, the share data (url, stitle, sdesc, simg),
 * the order-page image and two lists of image entries. unit and favor are ints that default to 0
 * when never set, so favor 0 reads as not favourited. Both lists are kept as the caller's
 * references, not copies.
 */
package net.landelio.chinajoy.entity;

import java.util.List;

/**
 * The detail of one product, also used by the order screens.
 */
public class ShopDetail {

	private String id;// 商品id
	private String name;// 名称
	private String price;// 价格
	private int unit;// 库存 / 限购数量
	private int favor;// 1 = 已收藏
	/**
	 * Relative, so a full share link needs a base address put in front of it.
	 */
	private String url;// 分享链接（相对路径）
	private String stitle;// 分享标题
	private String sdesc;// 分享描述
	private String simg;// 分享缩略图
	private String freight;// 运费
	private String imaOne;// 订单页商品图片
	private List<String> img;// 轮播图
	/**
	 * Each entry packs the address and the size into one string, e.g. "a.jpg*750/1200" is address
	 * a.jpg, width 750, height 1200; a reader splits first on '*' and then on '/'.
	 */
	private List<String> intro;// 详情图，"地址*宽/高"

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

	public int getFavor() {
		return favor;
	}

	public void setFavor(int favor) {
		this.favor = favor;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getStitle() {
		return stitle;
	}

	public void setStitle(String stitle) {
		this.stitle = stitle;
	}

	public String getSdesc() {
		return sdesc;
	}

	public void setSdesc(String sdesc) {
		this.sdesc = sdesc;
	}

	public String getSimg() {
		return simg;
	}

	public void setSimg(String simg) {
		this.simg = simg;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getImaOne() {
		return imaOne;
	}

	public void setImaOne(String imaOne) {
		this.imaOne = imaOne;
	}

	public List<String> getImg() {
		return img;
	}

	public void setImg(List<String> img) {
		this.img = img;
	}

	public List<String> getIntro() {
		return intro;
	}

	public void setIntro(List<String> intro) {
		this.intro = intro;
	}
}
