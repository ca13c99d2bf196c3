/*
 * Supplies rows for a sticky-header list of cities grouped by initial letter: each CityData entry
 * is one row, shown under a header with its initial. getView rebuilds the row's container with one
 * tappable TextView per city. Tapping one returns that name to the hosting Activity as its result
 * and finishes it. getHeaderId gives the group key the sticky-header library compares between
 * positions.
 */
package net.landelio.chinajoy.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.CityData;
import net.landelio.chinajoy.ui.personal.PersonalDetailActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CityAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	/** 当前上下文对象 */
	private  Context context;
	/** 数据列表 */
	private List<CityData> mList;

	private TextView bodyTv;
	

	public CityAdapter(Context context, List<CityData> list) {
		this.context=context;
		mList=list;
	}
	
	/** 更新列表数据 */
	public void setItems(List<CityData> list) {
		mList=list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getHeaderId(int position) {
		// The group id is the first character of the initial, so "B" gives 66. The initial must be
		// non-empty, and entries sharing a first character share one header.
		return mList.get(position).getInitial().toCharArray()[0];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BodyHolder bodyHolder = null;
		if (convertView == null) {
			// The holder is built once per inflated row and kept as the tag, so recycled rows skip
			// findViewById.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_city_item, parent, false);
			bodyHolder = new BodyHolder(convertView);
			convertView.setTag(bodyHolder);
		} else {
			bodyHolder = (BodyHolder) convertView.getTag();
		}
		List<String> datas=mList.get(position).getCitys();
		// A recycled row still holds the previous entry's TextViews, so they are cleared before
		// the new ones are added.
		bodyHolder.imte1.removeAllViews();
		for(int i=0;i<datas.size();i++){
			TextView tView=new TextView(context);
			DisplayMetrics dm =context.getResources().getDisplayMetrics();
			// Converts 50dp to pixels with rounding: at density 1.5, 75 + 0.5 truncates to 75; at
			// density 2.75, 137.5 + 0.5 gives 138.
			int px = (int) (50 * dm.density + 0.5F );
			tView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px));
			tView.setGravity(Gravity.NO_GRAVITY);
			final String name=datas.get(i).toString();
			tView.setText(name);
			tView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(context, PersonalDetailActivity.class);
					intent.putExtra("name",name);
					// The cast requires the adapter to be built with an Activity context. The
					// result intent carries the tapped name under "name" to the activity that
					// started this one for a result.
					Activity ac=(Activity) context;
					ac.setResult(Activity.RESULT_OK,intent);
					ac.finish();
				}
			});
			bodyHolder.imte1.addView(tView);
		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeadHolder headHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_city_header, parent, false);
			headHolder = new HeadHolder(convertView);
			convertView.setTag(headHolder);
		} else {
			headHolder = (HeadHolder) convertView.getTag();
		}
		headHolder.headTtile.setText(mList.get(position).getInitial());
		return convertView;
	}
	 
	@Override
	public long getItemId(int position) {
		return position;
	}

	class HeadHolder {
		private TextView headTtile;

		public HeadHolder(View itemView) {
			headTtile = (TextView) itemView.findViewById(R.id.header_title);
		}
	}

	class BodyHolder {
		private LinearLayout imte1;

		public BodyHolder(View itemView) {
			imte1 = (LinearLayout) itemView.findViewById(R.id.item1);
		}
	}
}
