/*
 * Lists cover contest history as rows grouped under year-and-issue headers. Each
 * CoverContestHistoryData entry produces one row, which is refilled on every getView with one
 * inflated item per contest JSON object. Each item shows a title and two labels taken from its
 * "attrs" array. Tapping an item opens CoverContestParticularsActivity with the entry id and the
 * contest id. The header text and getHeaderId both come from the same year and issue values.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.CoverContestHistoryData;
import net.landelio.chinajoy.ui.home.CoverContestParticularsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class CoverContestHistoryAdapter extends BaseAdapter implements StickyListHeadersAdapter{

	/** 当前上下文对象 */
	private  Context context;
	/** 数据列表 */
	private List<CoverContestHistoryData> mList;

	private TextView bodyTv;
	

	public CoverContestHistoryAdapter(Context context, List<CoverContestHistoryData> list) {
		this.context=context;
		mList=list;
	}
	
	/** 更新列表数据 */
	public void setItems(List<CoverContestHistoryData> list) {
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
		// Joins the decimal digits of year and issue and parses them back, so year 12 with issue 3
		// gives "123" and then 123. Entries with equal results share one header.
		return Integer.parseInt("" + mList.get(position).getYear() + mList.get(position).getIssue());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BodyHolder bodyHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_cover_contest_history_item, parent, false);
			bodyHolder = new BodyHolder(convertView);
			convertView.setTag(bodyHolder);
		} else {
			bodyHolder = (BodyHolder) convertView.getTag();
		}
		// Captured once per row and shared by every item's click listener in that row.
		final String contestId= mList.get(position).getId()+"";//封面大赛id
		List<JSONObject> datas=mList.get(position).getDataContest();
		// Clearing is needed because a recycled row still holds the previous entry's inflated
		// items.
		bodyHolder.imte1.removeAllViews();
		for(int i=0;i<datas.size();i++){
			LayoutInflater flater = LayoutInflater.from(context);
			View cView = flater.inflate(R.layout.activity_cover_contest_listview, parent, false);
			ImageView image = (ImageView) cView.findViewById(R.id.cover_contest_list_image);
			TextView title = (TextView) cView.findViewById(R.id.cover_contest_list_title);
			TextView cover=(TextView)cView.findViewById(R.id.cover_contest_list_role);
			TextView col=(TextView) cView.findViewById(R.id.cover_contest_list_cn);
			LinearLayout li = (LinearLayout) cView.findViewById(R.id.cover_contest_list);
			final String titles = datas.get(i).optString("title");//title
			//图片id
			final String images = datas.get(i).optString("images");

			final String entryId =   datas.get(i).optString("id");//  项目id
			JSONArray attrs = new JSONArray();//attrs
			try {
				// If "attrs" is absent or not a JSONArray, the error is logged and attrs stays an
				// empty array, so get(0) below throws and both labels stay "".
				attrs = (JSONArray) datas.get(i).get("attrs");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final int contestVote =  datas.get(i).optInt("contestVote");
			String cons="";//封面
			String ci="";//CI 设计师
			try {
				// Keeps the text after the full-width colon: "封面：X" splits into two parts and
				// yields "X". Text with no such colon yields "". With more colons, only the second
				// segment is kept.
				cons=attrs.get(0).toString();
				if(cons.split("：").length>1){
					cons=attrs.get(0).toString().split("：")[1];
				}else{cons="";}
				// With a one-element attrs, get(1) throws after cons has been set, so cons is kept
				// and ci stays "".
				ci=attrs.get(1).toString();
				if(ci.split("：").length>1){
					ci=attrs.get(1).toString().split("：")[1];
				}else{ci="";}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			title.setText(titles);
			cover.setText(cons);
			col.setText(ci);

			bodyHolder.imte1.addView(cView);
			// The listener is attached to the item's inner layout, so taps outside that layout do
			// not navigate. Each listener keeps its own entryId.
			li.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到详情页面
					Intent intent = new Intent(context, CoverContestParticularsActivity.class);
					intent.putExtra("contestEntryId",entryId);
					intent.putExtra("contestId",contestId);
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeadHolder headHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_cover_contest_history_header, parent, false);
			headHolder = new HeadHolder(convertView);
			convertView.setTag(headHolder);
		} else {
			headHolder = (HeadHolder) convertView.getTag();
		}
		// The header text combines the same year and issue, so year 12 and issue 3 display as
		// "12年第3期".
		headHolder.headTtile.setText(mList.get(position).getYear() + "年第" + mList.get(position).getIssue() + "期");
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
