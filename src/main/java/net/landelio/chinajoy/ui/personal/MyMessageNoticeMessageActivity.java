/*
 * Shows the message exchange with one member. The member id and company arrive as extras, and the
 * company becomes the title. QueryNstationNoticeTask fetches the messages using the stored token
 * and that id, and keeps the parsed UserMessageBean in userMessageBean. On code 200 with a
 * non-empty list, setUserMessageAdapter installs an inline adapter over the data field. The reply
 * button opens MyMessageComebackMessage for a result with the same extras, and a result code of
 * 200 runs the same query again so the list refreshes.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.UserMessageBean;
import net.landelio.chinajoy.entity.UserMessageBean.DataBean;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的——我的通知——我的消息.
 */
public class MyMessageNoticeMessageActivity extends LanguageBaseActivity {
    private ImageView backImg;

    private TextView titleText;

    /**
     * Member id from the "fromMemberId" extra, passed both to the query and to the reply screen;
     * it is null when the extra is absent.
     */
    private String fromMemberId;

    private TextView my_certificate_sz;

    private ListView my_message_notice_list;

    private JSONObject jsonObject;

    private UserMessageBean userMessageBean;

    /**
     * List behind the adapter; only a non-empty response replaces it, so an empty reply keeps the
     * previous list on screen.
     */
    private List<DataBean> data;

    /**
     * Company from the "company" extra; it becomes the title only when present, otherwise the
     * layout's title stays.
     */
    private String company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_notice_message);
        // initData must come first because setView and queryMessage read the extras it stores.
        // initView must precede setView and addEvent, which use the views it binds.
        initData();
        initView();
        setView();
        addEvent();
        queryMessage();
    }

    private void setView() {
        if (null != company) {
            titleText.setText(company);
        }
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.backImg);
        titleText = (TextView) findViewById(R.id.titleText);
        my_certificate_sz = (TextView) findViewById(R.id.my_certificate_sz);
        my_message_notice_list = (ListView) findViewById(R.id.my_message_notice_list);
    }

    private void initData() {
        fromMemberId = getIntent().getStringExtra("fromMemberId");
        company = getIntent().getStringExtra("company");
    }

    private void addEvent() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        my_certificate_sz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMessageNoticeMessageActivity.this,MyMessageComebackMessage.class);
                Log.d("tag", "onClick: fromMemberId = "+fromMemberId+"  company = "+company);
                intent.putExtra("fromMemberId",fromMemberId);
                intent.putExtra("company",company);
                // Sends request code 200, but onActivityResult tests only the result code, not
                // this request code.
                startActivityForResult(intent,200);
            }
        });
    }



    /**
     * Passes the token and fromMemberId as the first and second task arguments, the order in which
     * doInBackground reads them.
     */
    private void queryMessage() {
        // 获取token
        UserSharedHelper usHelper = new UserSharedHelper();
        Map<String, Object> user = usHelper.read();
        String token = (String)user.get("token");
        QueryNstationNoticeTask mTask = new QueryNstationNoticeTask();
        mTask.execute(token,fromMemberId);
    }
    
    /**
     * Returns without touching the list when parsing failed, the code is not 200, or the list is
     * null or empty. Otherwise it sets a brand new adapter each time, so a refresh after a reply
     * rebuilds the whole list.
     */
    private void setUserMessageAdapter() {
        if (null == userMessageBean || 200 != userMessageBean.getCode()) {
            return;
        } else {
            List<DataBean> newData = userMessageBean.getData();
            if (null != newData && newData.size() > 0) {
                data = newData;
                my_message_notice_list.setAdapter(new BaseAdapter() {
                    
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        ViewHolder holder;
                        DataBean annoDataBean = data.get(position);
                        if (convertView == null) {
                            holder = new ViewHolder();
                            convertView = LayoutInflater.from(MyMessageNoticeMessageActivity.this).inflate(R.layout.activity_my_message_notice_message_list, null);
                            holder.message_text3 = (TextView) convertView.findViewById(R.id.message_text3);
                            holder.message_text2 = (TextView) convertView.findViewById(R.id.message_text2);
                            holder.message_text1 = (TextView) convertView.findViewById(R.id.message_text1);
                            holder.message_text4 = (TextView) convertView.findViewById(R.id.message_text4);
                            convertView.setTag(holder);
                        } else {
                            holder = (ViewHolder) convertView.getTag();
                        }
                        holder.message_text3.setText(annoDataBean.getTime());
                        holder.message_text1.setText(annoDataBean.getTitle());
                        // Status "0" marks a message the user sent, and any other value, null
                        // included, marks a received one. Both branches set the colour and the
                        // label, so a recycled row never keeps the other row's style.
                        String status = annoDataBean.getStatus();
                        if (null != status && status.equals("0")) {
                            holder.message_text2.setTextColor(Color.parseColor("#031272"));
                            holder.message_text2.setText("我发送的");
                        } else {
                            holder.message_text2.setTextColor(Color.parseColor("#00916E"));
                            holder.message_text2.setText("我收到的");
                        }
                        holder.message_text4.setText(annoDataBean.getContent());
                        return convertView;
                    }
                    
                    @Override
                    public long getItemId(int position) {
                        return 0;
                    }
                    
                    @Override
                    public Object getItem(int position) {
                        return null;
                    }
                    
                    @Override
                    public int getCount() {
                        // Reads the data field at call time, so the count always matches the list
                        // that getView indexes.
                        return data.size();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 200) {
            queryMessage();
        }
    }
    
    class ViewHolder {
        TextView message_text1;
        TextView message_text2;
        TextView message_text3;
        TextView message_text4;
    }

    /**
     * params[0] is the token and params[1] the member id. A JSONException yields "err" instead of
     * JSON text.
     */
    public class QueryNstationNoticeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> parameter = new HashMap<String, String>();
                parameter.put("token", params[0]);
                parameter.put("fromMemberId", params[1]);
                jsonObject = OkHttpReleaseUtil.getInstance().postData(
                        "https://app.portal.example/user/UserMessages", parameter);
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
                // Parsing and adapter setup share one try, so any exception from either is printed
                // and the list stays as it was.
                userMessageBean = gson.fromJson(result, UserMessageBean.class);
                setUserMessageAdapter();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
