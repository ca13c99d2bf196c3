/*
 * Lists the announcements of one category chosen by the "tylp" extra. setView picks the title and
 * empty-state text, and QueryNotifyTask posts the token with the category as typeId. On a 200
 * response the returned list is stored in data, and setAdapter either shows it as time and content
 * rows or shows the empty image and text instead. A parse exception also switches to the empty
 * state, while a non-200 code leaves the views as they were.
 */
package net.landelio.chinajoy.ui.personal;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MessageAnnounBean;
import net.landelio.chinajoy.entity.MessageAnnounBean.DataBean;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的——展示公告.
 */
public class MyMessageShowAnnounActivity extends LanguageBaseActivity {
    private ImageView backlogin;

    /**
     * Null when the extra is missing; the default title is then kept and typeId is sent as null.
     */
    private String tylp;// 用来区分是展示公告 安全提示 入场须知 站内信   1. 展示公告 2.安全须知 3.入场须知 4. 站内信

    private ListView lv;

    private JSONObject jsonObject;

    private List<DataBean> data;

    private TextView titleText;

    private ImageView empty_img;

    private TextView empty_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_show_announ);
        // initData comes first because setView and queryNotify both read tylp, and initView must
        // come before setView, which writes to its views.
        initData();
        initView();
        setView();
        addEvent();
        queryNotify();
    }

    private void initData() {
        tylp = getIntent().getStringExtra("tylp");
        Log.d("tag", "initData: "+tylp);
    }

    private void initView() {
        backlogin = (ImageView) findViewById(R.id.backlogin);
        lv = (ListView) findViewById(R.id.my_message_show_announ_list);
        titleText = (TextView)findViewById(R.id.titleText);
        empty_img = (ImageView) findViewById(R.id.empty_img);
        empty_text = (TextView) findViewById(R.id.empty_text);
    }

    private void addEvent() {
        backlogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    private void queryNotify() {
        // 获取token
        UserSharedHelper usHelper = new UserSharedHelper();
        Map<String, Object> user = usHelper.read();
        String token = (String)user.get("token");
        QueryNotifyTask mTask = new QueryNotifyTask();
        mTask.execute(token,tylp);
    }
    /**
     * The title defaults to the code-1 label, so code 1, any unknown value and null all share it;
     * only codes 2 to 4 change it. empty_text keeps its layout text unless one of the four known
     * codes matches.
     */
    private void setView() {
        String title = "展示公告";
        if (null != tylp) {
            if (tylp.equals("1")) {
                empty_text.setText("暂未收到任何展示公告~");
            } else if (tylp.equals("2")) {
                empty_text.setText("暂未收到任何安全提示~");
                title = "安全提示";
            } else if (tylp.equals("3")) {
                empty_text.setText("暂未收到任何入场须知~");
                title = "入场须知";
            } else if (tylp.equals("4")) {
                empty_text.setText("暂未收到任何站内信~");
                title = "站内信";
            }
        }
        titleText.setText(title);
    }

    /**
     * Each DataBean becomes a map whose keys match the from array, so SimpleAdapter binds the time
     * to message_text1 and the content to message_text2 by position. Example: two beans produce
     * two maps and two rows. A null or empty list hides the ListView and shows the empty state
     * instead.
     */
    private void setAdapter() {
        if (null != data && data.size() > 0) {
            empty_img.setVisibility(View.GONE);
            empty_text.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            List<Map<String, String>> mData = new ArrayList<Map<String, String>>();
            for (DataBean dataBean : data) {
                Map<String, String> m = new HashMap<String, String>();
                m.put("message_text1", dataBean.getTime());
                m.put("message_text2", dataBean.getContent());
                mData.add(m);
            }
            SimpleAdapter adapter = new SimpleAdapter(this, mData,
                    R.layout.activity_my_message_show_announ_list, new String[] { "message_text1", "message_text2" }, new int[] { R.id.message_text1, R.id.message_text2 });
            lv.setAdapter(adapter);
        } else {
            empty_img.setVisibility(View.VISIBLE);
            empty_text.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }

    public class QueryNotifyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("token", params[0]);
                parameter.put("typeId", params[1]);
                Log.d("tag", "doInBackground: typeId = "+parameter.get("typeId"));
                String url = "https://app.portal.example/user/message/announcement";
                Log.d("tag", "doInBackground: url = "+url);
                jsonObject = OkHttpReleaseUtil.getInstance().postData(
                        url, parameter);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }


        @Override
        protected void onPostExecute(String result) {
            Log.d("tag", "onPostExecute: "+result);
            Gson gson = new Gson();
            try {
                MessageAnnounBean messageAnnounBean = gson.fromJson(result, MessageAnnounBean.class);
                // A non-200 code returns before data changes, so any earlier list stays on screen.
                if (null == messageAnnounBean || 200 != messageAnnounBean.getCode()) {
                    return;
                } else {
                    data = messageAnnounBean.getData();
                    setAdapter();
                }
            }catch (Exception e){
                e.printStackTrace();
                // Any exception from parsing or from setAdapter falls back to the empty state.
                empty_img.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }
        }
    }
}
