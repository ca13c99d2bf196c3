/*
 * Shows exhibition schedules in a sticky-header list. Each ExhibitionScheduleData entry gets a
 * header with its name and halls, then a body row that is rebuilt in code on every getView. The
 * body has one horizontal block per day: a bold date column on the left and, on the right, a
 * stacked list of time slots parsed from that day's "date2" JSON. Sizes are given in dp and turned
 * into pixels with the screen density.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.ExhibitionScheduleData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ExhibitionScheduleAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	/** 当前上下文对象 */
	private  Context context;
	/** 数据列表 */
	private List<ExhibitionScheduleData> mList;

	private TextView bodyTv;
	

	public ExhibitionScheduleAdapter(Context context, List<ExhibitionScheduleData> list) {
		this.context=context;
		mList=list;
	}
	
	/** 更新列表数据 */
	public void setItems(List<ExhibitionScheduleData> list) {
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
		// Uses the entry id as the header key, so each entry gets its own header unless
		// neighbouring entries share an id.
		return mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BodyHolder bodyHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_exhibition_schedule_item, parent, false);
			bodyHolder = new BodyHolder(convertView);
			convertView.setTag(bodyHolder);
		} else {
			bodyHolder = (BodyHolder) convertView.getTag();
		}
		List<JSONObject> datas=mList.get(position).getDate();
		// Recycled rows keep the previous entry's day blocks, so they are removed before
		// rebuilding.
		bodyHolder.imte1.removeAllViews();

		for(int i=0;i<datas.size();i++){
			try {
				// Density converts the dp sizes below; at density 3.0, 120dp becomes 360, 24dp
				// becomes 72 and 180dp becomes 540 after the +0.5 rounding and truncation.
				float scale =context.getResources().getDisplayMetrics().density;
				LinearLayout timeli=new LinearLayout(context);
				timeli.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (int)(120 * scale + 0.5f));
				timeli.setLayoutParams(rllp);
				// 24dp of padding on the left and the right only; top and bottom stay at zero.
				timeli.setPadding((int) ((int)(24 * scale + 0.5f)),0,(int) ((int)(24 * scale + 0.5f)),0);

				LinearLayout timetoday=new LinearLayout(context);
				timetoday.setOrientation(LinearLayout.VERTICAL);
				TextView dateView=new TextView(context);
				dateView.setWidth((int) ((int)(180 * scale+0.5f)));
				// "date" is required; a missing key throws JSONException and skips this whole day.
				String date= datas.get(i).get("date").toString();
				dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
				dateView.setTextColor(context.getResources().getColor(R.color.font_title));
				dateView.setTypeface(Typeface.DEFAULT_BOLD);
				dateView.setText(date);
				timeli.addView(dateView);
				// Converting to text and parsing again works whether "date2" holds a JSON string
				// or an actual JSONArray, because JSONArray.toString yields JSON text.
				JSONArray date2=new JSONArray(datas.get(i).get("date2").toString());

				for(int n=0;n<date2.length();n++){
					// Each slot is its own 50dp-high horizontal line inside the vertical column,
					// so a day with 3 slots needs 150dp, which is more than the 120dp block
					// height.
					LinearLayout contli=new LinearLayout(context);
					contli.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams con = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, (int)(50 * scale + 0.5f));
					contli.setLayoutParams(con);
					TextView aorf=new TextView(context);
					aorf.setWidth((int)(50 * scale + 0.5f));
					// Each slot object must have "aorf" and "times"; the first is shown in green
					// in a fixed 50dp column, the second in the title colour after it.
					aorf.setText(((JSONObject) date2.get(n)).get("aorf").toString());
					aorf.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
					aorf.setTextColor(context.getResources().getColor(R.color.colorGreen));
					contli.addView(aorf);
					TextView times=new TextView(context);
					times.setText(((JSONObject) date2.get(n)).get("times").toString());
					times.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
					times.setTextColor(context.getResources().getColor(R.color.font_title));
					contli.addView(times);
					timetoday.addView(contli);
				}

				timeli.addView(timetoday);
				View view=new View(context);
				view.setBackgroundColor(context.getResources().getColor(R.color.font_gray));

				// The day block is added only after all its slots parse, so a JSONException
				// anywhere in a day drops that day entirely while later days still appear.
				bodyHolder.imte1.addView(timeli);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeadHolder headHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_exhibition_schedule_header, parent, false);
			headHolder = new HeadHolder(convertView);
			convertView.setTag(headHolder);
		} else {
			headHolder = (HeadHolder) convertView.getTag();
		}
		// The header title is the exhibition name and the address line shows its halls, both read
		// from the first entry of each group.
		headHolder.headTtile.setText(mList.get(position).getExhibitionName());
		headHolder.headAddr.setText(mList.get(position).getHalls());
		return convertView;
	}
	 
	@Override
	public long getItemId(int position) {
		return position;
	}

	class HeadHolder {
		private TextView headTtile;
		private TextView headAddr;

		public HeadHolder(View itemView) {
			headTtile= (TextView) itemView.findViewById(R.id.title);
			headAddr= (TextView) itemView.findViewById(R.id.addr);
		}
	}

	class BodyHolder {
		private LinearLayout imte1;
		private TextView bodyTv;

		public BodyHolder(View itemView) {
			imte1 = (LinearLayout) itemView.findViewById(R.id.item1);
		}
	}
}
