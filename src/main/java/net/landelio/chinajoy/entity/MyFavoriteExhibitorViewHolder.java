package net.landelio.chinajoy.entity;

import android.widget.TextView;

/**
 * Views of one favourite-exhibitor row. Both start null.
 */
public class MyFavoriteExhibitorViewHolder {

	private TextView code;// 展位号
	private TextView name;// 展商名称

	public TextView getCode() {
		return code;
	}

	public TextView getName() {
		return name;
	}
}
