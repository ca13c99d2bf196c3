/*
 * Shows the contact groups of one contact category. The cid and title extras from the launching
 * screen set the header. When cid is non-empty, they also start a request that posts cid as id. On
 * the main thread, each group in the reply's data array that has entries in arr adds rows to
 * phone_list. Each row is an inflated item showing an entry's name and content, preceded by a bold
 * heading when the group has a title.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//联系我们详情
public class ContacUsDetail1Activity extends LanguageBaseActivity {
    private boolean flag = true;
    private JSONObject jsonObject;
    private String cid;
    private String title;
    private TextView title_text;
    private LinearLayout phone_list;
    private ImageView login_back;
    /**
     * Created with the activity. An AsyncTask runs only once, so this instance serves a single
     * request per activity.
     */
    ContactDeatilTask contactDeatilTask = new ContactDeatilTask();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contac_us_detail1);
        phone_list = findViewById(R.id.phone_list);
        title_text = findViewById(R.id.title_text);
        Intent intent = getIntent();
        cid = intent.getStringExtra("cid");
        title = intent.getStringExtra("title");
        title_text.setText(title);
        // An empty cid skips the request, leaving only the title on screen.
        if (!cid.equals("")){
            contactDeatilTask.execute();
        }
        CloseTheCurrent();//关闭当前页
    }

    private void CloseTheCurrent() {
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class ContactDeatilTask extends AsyncTask<String,Void,String >{

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("id", cid);
                // On a JSONException jsonObject stays unassigned and the task returns "{}". That
                // object has no code "200", so no rows are added.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.chinajoy.net/contact/detail", map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return jsonObject == null ? "{}" : jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("联系我们详情获取数据=======",result);
            try {
                JSONObject jsonObject1 =new JSONObject(result);
                // Only code "200" builds rows. A missing data or arr key throws JSONException,
                // which stops building any remaining groups.
                if(jsonObject1.optString("code").equals("200")){
                    JSONArray array = (JSONArray) jsonObject1.get("data");
                    for (int i = 0;i<array.length();i++){
                        JSONObject json = (JSONObject) array.get(i);
                        JSONArray arr = (JSONArray) json.get("arr");
                        // A group with an empty arr adds nothing, not even its heading.
                        if (arr.length()>0){
                            // An empty or missing title puts the group's rows straight under the
                            // previous group; otherwise a heading comes first.
                            if ("".equals(json.optString("title"))){
                                for (int j = 0;j<arr.length();j++){
                                    JSONObject js = (JSONObject) arr.get(j);
                                    // Inflated with a null parent, so phone_list gives the item
                                    // default layout params when it is added.
                                    LinearLayout add_layout = (LinearLayout) LayoutInflater.from(ContacUsDetail1Activity.this).inflate(R.layout.activity_contac_us_detail1_item, null);
                                    TextView name = add_layout.findViewById(R.id.contact_use_name);
                                    TextView phone = add_layout.findViewById(R.id.contact_use_phone);
                                    name.setText(js.optString("name"));
                                    phone.setText(js.optString("content"));
                                    phone_list.addView(add_layout);
                                }
                            }else{
                                TextView textView = new TextView(ContacUsDetail1Activity.this);
                                textView.setText(json.optString("title"));
                                textView.setTextSize(14);
                                // Bold comes from the paint's fake-bold flag rather than a bold
                                // typeface.
                                textView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Margins are in pixels: 30 above the heading and 10 between it
                                // and the group's first row.
                                params.setMargins(0,30,0,10);
                                textView.setLayoutParams(params);
                                phone_list.addView(textView);

                                for (int j = 0;j<arr.length();j++){
                                    JSONObject js = (JSONObject) arr.get(j);
                                    LinearLayout add_layout = (LinearLayout) LayoutInflater.from(ContacUsDetail1Activity.this).inflate(R.layout.activity_contac_us_detail1_item, null);
                                    TextView name = add_layout.findViewById(R.id.contact_use_name);
                                    TextView phone = add_layout.findViewById(R.id.contact_use_phone);
                                    name.setText(js.optString("name"));
                                    phone.setText(js.optString("content"));
                                    phone_list.addView(add_layout);
                                }
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
