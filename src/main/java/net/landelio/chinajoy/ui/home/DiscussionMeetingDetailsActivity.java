/*
 * Loads one forum's details and guest speakers from the server, using the forumId from the
 * launching intent, and lets a logged-in user toggle it as a favourite. GetDetil posts the forumId
 * in the background and fills guestList, name and theme. On the UI thread it then fills the title,
 * address, date and favourite button, and inflates one row per guest. Collection posts to the
 * collect endpoint and redraws the favourite button from the reply's "favor" value. Both tasks
 * write the shared jsonObject field, and each run uses a fresh task object.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MeetingGuest;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.ui.nav.WebViewActivity;
import net.landelio.chinajoy.user.LoginActivity;
import net.landelio.chinajoy.user.LoginEngActivity;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscussionMeetingDetailsActivity extends LanguageBaseActivity implements View.OnClickListener {
	private Button go_to_buy;
	private LinearLayout go_to_guest;

	/**
	 * Set from the reply's data.favor by both tasks: false when favor is 1 (favourited), true
	 * otherwise.
	 */
	private boolean state = true;

	private TextView zhuti_name;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;
	private TextView mTextView;
	private TextView meeting_place, title, addr1, date;
	/**
	 * token and lang come from UserSharedHelper in onCreate; forumId comes from the intent and is
	 * posted by both tasks.
	 */
	private String token, forumId, lang = "";
	private String name;
	private String theme;
	private JSONObject jsonObject;
	private ImageView videos;
	/**
	 * Video link taken from data.videos by GetDetil; it stays "" until the details reply arrives.
	 */
	private String url = "";

	MeetingGuest meetingGuest = new MeetingGuest();
	/**
	 * Filled by GetDetil on its worker thread and read in its onPostExecute; cleared in onResume
	 * and again at the start of each fetch.
	 */
	private List<MeetingGuest> guestList = new ArrayList<>();
	/**
	 * Both tasks are built at field initialisation with this activity as their context and are
	 * replaced before each later run.
	 */
	private Collection collection = new Collection(this);
	private GetDetil getDetil = new GetDetil(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discussion_meeting_details);
		CrashHandler.getInstance().init(this);
		zhuti_name = (TextView) findViewById(R.id.zhuti_name);
		mImageView = (ImageView) findViewById(R.id.ex_dt_de_sc);
		mLinearLayout =  (LinearLayout) findViewById(R.id.ex_dt_de_sc_ll);
		mTextView = (TextView) findViewById(R.id.ex_dt_de_sc_text);
		mLinearLayout.setOnClickListener(this);
		meeting_place = (TextView) findViewById(R.id.meeting_place);
		title = (TextView) findViewById(R.id.title);
		addr1 = (TextView) findViewById(R.id.addr1);
		date = (TextView) findViewById(R.id.date);
		videos = (ImageView) findViewById(R.id.videos);
		go_to_guest = (LinearLayout) findViewById(R.id.guest_list);
		go_to_buy = (Button) findViewById(R.id.go_to_buy);
		go_to_buy.setOnClickListener(this);
		videos.setOnClickListener(this);
		Intent intent = getIntent();
		forumId = intent.getStringExtra("forumId");
		UserSharedHelper userSharedHelper = new UserSharedHelper();
		Map<String, String> map = userSharedHelper.read();
		token = map.get("token");
		lang = map.get("lang");

		// onResume runs right after onCreate and starts a second GetDetil, so the first opening
		// sends two detail requests.
		getDetil.execute();
		CloseTheCurrent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ex_dt_de_sc_ll:
				// A null or empty token counts as logged out. lang "1" opens LoginActivity and "2"
				// opens LoginEngActivity; any other value shows only the toast.
				if ("".equals(token) || null == token) {
					Toast.makeText(DiscussionMeetingDetailsActivity.this, getResources().getString(R.string.toast_nologin), Toast.LENGTH_SHORT).show();
					if ("1".equals(lang)) {
						startActivity(new Intent(DiscussionMeetingDetailsActivity.this, LoginActivity.class));
					} else if ("2".equals(lang)) {
						startActivity(new Intent(DiscussionMeetingDetailsActivity.this, LoginEngActivity.class));
					}

				} else {
					// an AsyncTask can only run once, so each toggle needs a new task
					collection = new Collection(DiscussionMeetingDetailsActivity.this);
					collection.execute();
				}
				break;
			case R.id.go_to_buy:
				Intent intent = new Intent(DiscussionMeetingDetailsActivity.this, NavButtonActivity.class);
				intent.putExtra("way","buyTKZ");
				startActivity(intent);
				break;
			case R.id.videos:
				// If tapped before the details reply, url is still "" and that is what
				// WebViewActivity receives.
				Intent videoIntent = new Intent(this,WebViewActivity.class);
				videoIntent.putExtra("url",url);
				startActivity(videoIntent);
				break;

		}
	}

	//关闭当前页面
	private ImageView login_back;

	private void CloseTheCurrent() {
		login_back = (ImageView) findViewById(R.id.back_login);
		login_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground reloads the whole page with a new task, because an
		// AsyncTask instance can execute only once.
		guestList.clear();
		getDetil = new GetDetil(this);
		getDetil.execute();
	}

	@Override
	public void onDestroy() {
		// Only the tasks these fields hold now are cancelled; a task already replaced by onResume
		// or a click is not.
		getDetil.cancel(true);
		collection.cancel(true);
		super.onDestroy();
	}

	/**
	 * Fetches the forum details and its guest list; doInBackground parses the reply into fields,
	 * and onPostExecute draws them.
	 */
	public class GetDetil extends AsyncTask<Integer, Void, String> {
		private Context mContext;
		private String msg;

		public GetDetil(Context mContext) {
			this.mContext = mContext;
		}


		@Override
		protected String doInBackground(Integer... params) {
			try {
				guestList.clear();
				Map<String, String> map = new HashMap<>();
				map.put("forumId", forumId);
				// An empty token uses OkHttpReleaseUtil; any other token, null included, uses
				// OkHttpUtil.
				if ("".equals(token)) {
					OkHttpReleaseUtil okHttpReleaseUtil = OkHttpReleaseUtil.getInstance();
					jsonObject = okHttpReleaseUtil.postData("https://app.chinajoy.net/meeting/detail", map);

				} else {
					OkHttpUtil okHttpUtil = OkHttpUtil.getInstance();
					jsonObject = okHttpUtil.postData("https://app.chinajoy.net/meeting/detail", map);
				}
				if (jsonObject.optString("code") != null) {
					// The cast requires "code" to be an Integer. A missing or differently typed
					// code throws, the catch swallows it, and name, theme and guestList keep their
					// earlier values.
					if ((Integer) jsonObject.get("code") == 200) {
						JSONObject json = (JSONObject) jsonObject.get("data");//详情
						// "data" is re-serialised to read "dataArray". Any guest missing one of
						// the read keys throws mid-loop, so guests parsed before it stay in
						// guestList.
						JSONArray jsonArray = new JSONArray(new JSONObject(jsonObject.get("data").toString()).get("dataArray").toString());//嘉宾列表
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = new JSONObject(jsonArray.get(i).toString());
							MeetingGuest mg = new MeetingGuest();
							mg.setId(Integer.parseInt(jo.get("id").toString()));
							mg.setDate(jo.get("date").toString());
							mg.setSpeakerName(jo.get("name").toString());
							mg.setSpeakerCompany(jo.get("company").toString());
							mg.setSpeakerPosition(jo.get("position").toString());
							mg.setSpeakerTitle(jo.get("title").toString());
							mg.setSpeakerHead(jo.get("head").toString());
							mg.setTheme(jo.get("theme").toString());
							guestList.add(mg);
						}
						name = json.optString("name");
						theme =  json.optString("theme");

					} else {
						// Held so onPostExecute can toast it on the UI thread.
						msg = jsonObject.optString("msg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns the whole reply as text. If the post failed with jsonObject still null, this
			// is "null", which onPostExecute fails to parse, and the page is left unchanged.
			return String.valueOf(jsonObject);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
			if (msg != null) {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
			JSONObject jsonObject = null;
			try {
				// The local jsonObject shadows the field. A missing title, addr1, date or favor
				// throws before the guest rows are drawn.
				jsonObject = new JSONObject(new JSONObject(result).get("data").toString());
				url = jsonObject.optString("videos");
				// 详情
				title.setText(jsonObject.get("title").toString());
				addr1.setText(jsonObject.get("addr1").toString());
				date.setText(jsonObject.get("date").toString());
				zhuti_name.setText(name);
				int sc = Integer.parseInt(new JSONObject(new JSONObject(result).get("data").toString()).get("favor").toString());
				// Example: favor 1 gives the pressed icon, the "ysc" text in green and state
				// false; 0 or any other number gives the default icon in gray.
				if (sc == 1) {
					mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
					mTextView.setText(getResources().getText(R.string.ex_detail_btn_ysc));
					mTextView.setTextColor(getResources().getColor(R.color.colorGreen));
					state = false;
				} else {
					mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
					mTextView.setText(getResources().getText(R.string.ex_detail_btn_sc));
					mTextView.setTextColor(getResources().getColor(R.color.colorGray));
					state = true;
				}
				// 嘉宾
				go_to_guest.removeAllViews();
				for (int i = 0; i < guestList.size(); i++) {
					View v = LayoutInflater.from(mContext).inflate(R.layout.activity_meeting_guest_item, null);
					TextView titles =  v.findViewById(R.id.title);
					TextView date =  v.findViewById(R.id.date);
					TextView company =  v.findViewById(R.id.company);
					TextView zhuan_chang_name =  v.findViewById(R.id.zhuan_chang_name);
					TextView name =  v.findViewById(R.id.name);
					ImageView speakerHead = v.findViewById(R.id.speakerHead);

					titles.setText(guestList.get(i).getSpeakerTitle());
					zhuan_chang_name.setText(guestList.get(i).getTheme());
					date.setText(guestList.get(i).getDate());
					company.setText(guestList.get(i).getSpeakerCompany() + "/" + guestList.get(i).getSpeakerPosition());
					name.setText(guestList.get(i).getSpeakerName());
					// A head image is requested only for a non-empty URL, so an empty one keeps
					// the layout's own image.
					if(!"".equals(guestList.get(i).getSpeakerHead())) Glide.with(mContext).load(guestList.get(i).getSpeakerHead()).apply(options).into(speakerHead);
					go_to_guest.addView(v);
					LinearLayout out5 = v.findViewById(R.id.out5);

					// A final copy is needed so the click listener can capture this guest's id; it
					// is sent with forumId to CouncilTheGuestDetailsActivity.
					final int jiabinId = guestList.get(i).getId();
					out5.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, CouncilTheGuestDetailsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("forumSpeakerId", jiabinId);
							bundle.putString("forumId", forumId);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the same request whether the forum is being favourited or unfavourited; the reply's
	 * data.favor alone decides how the button is redrawn.
	 */
	public class Collection extends AsyncTask<Integer, Void, String> {
		private Context mContext;
		private String msg;

		public Collection(Context mContext) {
			this.mContext = mContext;
		}


		@Override
		protected String doInBackground(Integer... params) {
			try {
				Map<String, String> map = new HashMap<>();
				map.put("forumId", forumId);

				OkHttpUtil okHttpUtil = OkHttpUtil.getInstance();
				// Always the token-based client, since onClick starts this task only when a token
				// is present.
				jsonObject = okHttpUtil.postData("https://app.chinajoy.net/collect/forum", map);

				if (jsonObject.optString("code") != null) {
					if ((Integer) jsonObject.get("code") != 200) {
						msg = jsonObject.optString("msg");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return String.valueOf(jsonObject);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (msg != null) {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
			try {
				JSONObject jsonObject1 = new JSONObject(new JSONObject(result).get("data").toString());
				// favor 1 shows the favourited style and the "collected" toast; any other number
				// shows the plain style and the "not collected" toast.
				int sc = Integer.parseInt(new JSONObject(new JSONObject(result).get("data").toString()).get("favor").toString());
				if (sc == 1) {
					mImageView.setImageResource(R.mipmap.icon_tab_collect_pressed);
					mTextView.setText(getResources().getText(R.string.ex_detail_btn_ysc));
					mTextView.setTextColor(getResources().getColor(R.color.colorGreen));
					state = false;
					Toast.makeText(mContext, mContext.getResources().getString(R.string.have_already_collected), Toast.LENGTH_SHORT).show();
				} else {
					mImageView.setImageResource(R.mipmap.icon_tab_collect_default);
					mTextView.setText(getResources().getText(R.string.ex_detail_btn_sc));
					mTextView.setTextColor(getResources().getColor(R.color.colorGray));
					state = true;
					Toast.makeText(mContext, mContext.getResources().getString(R.string.have_already_no_collected), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Guest heads are centre-cropped with corners rounded to 8, show the meeting placeholder while
	 * loading or on error, and skip the disk cache.
	 */
	RequestOptions options = new RequestOptions()
			.centerCrop()
			.placeholder(R.mipmap.img_home_meeting_default)
			.error(R.mipmap.img_home_meeting_default)
			.diskCacheStrategy(DiskCacheStrategy.NONE)
			.transform(new GlideRoundTransform(8));

}
