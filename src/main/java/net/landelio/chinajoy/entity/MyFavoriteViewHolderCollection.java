/*
 * Holds one ImageView and ten TextViews for a single row's display. It finds no views and binds no
 * data; callers set each view through its setter and read it back through its getter. Any view not
 * set stays null, so readers must set every view they use first.
 */
package net.landelio.chinajoy.entity;

import android.widget.ImageView;
import android.widget.TextView;

public class MyFavoriteViewHolderCollection {

	/**
	 * Each field keeps a reference to a widget, so an instance keeps those views reachable for as
	 * long as the instance lives.
	 */
	private ImageView imageView;
	private TextView money;
	private TextView num;
	private TextView time;
	private TextView site1;
	private TextView site2;
	private TextView activity;
	private TextView activity_remark;
	private TextView title;
	private TextView from;
	private TextView gameType;

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public TextView getMoney() {
		return money;
	}

	public void setMoney(TextView money) {
		this.money = money;
	}

	public TextView getNum() {
		return num;
	}

	public void setNum(TextView num) {
		this.num = num;
	}

	public TextView getTime() {
		return time;
	}

	public void setTime(TextView time) {
		this.time = time;
	}

	public TextView getSite1() {
		return site1;
	}

	public void setSite1(TextView site1) {
		this.site1 = site1;
	}

	public TextView getSite2() {
		return site2;
	}

	public void setSite2(TextView site2) {
		this.site2 = site2;
	}

	public TextView getActivity() {
		return activity;
	}

	public void setActivity(TextView activity) {
		this.activity = activity;
	}

	public TextView getActivity_remark() {
		return activity_remark;
	}

	public void setActivity_remark(TextView activity_remark) {
		this.activity_remark = activity_remark;
	}

	public TextView getTitle() {
		return title;
	}

	public void setTitle(TextView title) {
		this.title = title;
	}

	public TextView getFrom() {
		return from;
	}

	public void setFrom(TextView from) {
		this.from = from;
	}

	public TextView getGameType() {
		return gameType;
	}

	public void setGameType(TextView gameType) {
		this.gameType = gameType;
	}
}
