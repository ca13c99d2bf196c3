/*
 * Shows the notice hub: four entries with unread-count badges and preview text. Three entries open
 * MyMessageShowAnnounActivity with a "tylp" code of 1 to 3, and the fourth opens
 * MyMessageInstationNoticeActivity. onCreate binds the views, wires the back button and entry
 * clicks, then starts QueryNotifyTask with the saved token. The task posts the token off the main
 * thread, and its onPostExecute parses the JSON with Gson into notifyMessageBean. setNotifyAlert
 * then reads that field to fill the badges, so initView must already have set the badge fields.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.NotifyMessageBean;
import net.landelio.chinajoy.entity.NotifyMessageBean.DataBean;
import net.landelio.chinajoy.entity.NotifyMessageBean.DataBean.TypeBean;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的——我的通知.
 */
public class MyMessageNoticeActivity extends LanguageBaseActivity {
    /**
     * Holds the parsed response; doInBackground writes it and then turns it back into text for
     * onPostExecute.
     */
    private JSONObject jsonObject;

    private ImageView login_back;

    /**
     * Parsed response shared by onPostExecute and setNotifyAlert; it stays null until a request
     * has been parsed.
     */
    private NotifyMessageBean notifyMessageBean;

    /**
     * Badge views for the four entries; setNotifyAlert only ever makes them visible and never
     * hides them again.
     */
    private TextView image1Top;

    private TextView image2Top;

    private TextView image3Top;

    private TextView image4Top;

    /**
     * Preview text under each entry; it is replaced only when the matching count is positive.
     */
    private TextView image1_text2;

    private TextView image2_text2;

    private TextView image3_text2;

    private TextView image4_text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_notice);

        // Views are bound and listeners wired before the query starts, so the response always
        // finds its target views.
        initView();
        CloseTheCurrent();
        addEvent();
        queryMessage();
    }

    private void addEvent() {
        // zsgg, aqts and rcxz pass codes 1, 2 and 3 in the "tylp" extra.
        // MyMessageShowAnnounActivity sends that code as typeId and uses it to choose its title.
        findViewById(R.id.zsgg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMessageNoticeActivity.this,MyMessageShowAnnounActivity.class);
                intent.putExtra("tylp","1");
                startActivity(intent);
            }
        });
        findViewById(R.id.aqts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMessageNoticeActivity.this,MyMessageShowAnnounActivity.class);
                intent.putExtra("tylp","2");
                startActivity(intent);
            }
        });
        findViewById(R.id.rcxz).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMessageNoticeActivity.this,MyMessageShowAnnounActivity.class);
                intent.putExtra("tylp","3");
                startActivity(intent);
            }
        });
        // The znx entry opens a separate screen and passes no extra.
        findViewById(R.id.znx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMessageNoticeActivity.this,MyMessageInstationNoticeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        image1Top = (TextView) findViewById(R.id.image1Top);
        image1_text2 = (TextView) findViewById(R.id.image1_text2);
        image2Top = (TextView) findViewById(R.id.image2Top);
        image2_text2 = (TextView) findViewById(R.id.image2_text2);
        image3Top = (TextView) findViewById(R.id.image3Top);
        image3_text2 = (TextView) findViewById(R.id.image3_text2);
        image4Top = (TextView) findViewById(R.id.image4Top);
        image4_text2 = (TextView) findViewById(R.id.image4_text2);
    }


    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Takes the "token" entry from the stored user map, cast to String, and hands it to the task
     * as its only argument.
     */
    private void queryMessage() {
        // 获取token
        UserSharedHelper usHelper = new UserSharedHelper();
        Map<String, Object> user = usHelper.read();
        String token = (String)user.get("token");
        QueryNotifyTask mTask = new QueryNotifyTask();
        mTask.execute(token);
    }

    /**
     * Does nothing unless a response was parsed and its code is 200. Each type1 item is routed by
     * typeId: ids 1, 2 and 3 fill the first three badges and previews, other ids are ignored, and
     * a later item with the same id overwrites an earlier one. Only the first type2 item is used,
     * and it feeds the fourth badge. Example: the type1 item {typeId 2, num 5} shows image2Top
     * with "5" and puts its content under the second entry, while num 0 leaves that entry
     * untouched.
     */
    private void setNotifyAlert() {
        if (null == notifyMessageBean || 200 != notifyMessageBean.getCode()) {
            return;
        } else {
            DataBean dataBean = notifyMessageBean.getData();
            if (null != dataBean) {
                List<TypeBean> type1 = dataBean.getType1();
                List<TypeBean> type2 = dataBean.getType2();
                if (null != type1 && type1.size() > 0) {
                    for (int i = 0; i < type1.size(); ++i) {
                        TypeBean typeBean = type1.get(i);
                        int num = typeBean.getNum();
                        String content = typeBean.getContent();
                        if (typeBean.getTypeId() == 1) {
                            if (num > 0) {
                                image1Top.setVisibility(View.VISIBLE);
                                // num + "" turns the int into its decimal text. setText called
                                // with a bare int would instead be read as a string resource id.
                                image1Top.setText(num + "");
                                image1_text2.setText(content);
                            }
                        } else if (typeBean.getTypeId() == 2) {
                            if (num > 0) {
                                image2Top.setVisibility(View.VISIBLE);
                                image2Top.setText(num + "");
                                image2_text2.setText(content);
                            }
                        } else if (typeBean.getTypeId() == 3) {
                            if (num > 0) {
                                image3Top.setVisibility(View.VISIBLE);
                                image3Top.setText(num + "");
                                image3_text2.setText(content);
                            }
                        }
                    }
                }
                if (null != type2 && type2.size() > 0) {
                    TypeBean typeBean = type2.get(0);
                    int num = typeBean.getNum();
                    if (num > 0) {
                        image4Top.setVisibility(View.VISIBLE);
                        image4Top.setText(num + "");
                        image4_text2.setText(typeBean.getContent());
                    }
                }
            }
        }
    }

    /**
     * Runs the request on a background thread and hands the JSON text to the UI thread. A
     * JSONException comes back as the string "err" instead of JSON.
     */
    public class QueryNotifyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("token", params[0]);
                // Sends the token as the only parameter to the user message endpoint.
                jsonObject = OkHttpReleaseUtil.getInstance().postData(
                        "https://app.portal.example/user/message", parameter);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }


        @Override
        protected void onPostExecute(String result) {
            Gson gson = new Gson();
            try {
                // Gson maps the JSON fields onto NotifyMessageBean. Any exception from parsing or
                // from filling the views is caught and printed, and the badges keep their current
                // state.
                notifyMessageBean = gson.fromJson(result, NotifyMessageBean.class);
                setNotifyAlert();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
