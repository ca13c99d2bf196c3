/*
 * Lists contact categories. On create, a background task posts an empty form to the contact
 * endpoint. On the main thread, each object in the reply's data array becomes an inflated row
 * showing its title. Tapping a row opens ContacUsDetail1Activity with that object's id and title
 * as the cid and title extras, which the detail screen reads to load its groups.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//联系我们
public class ContactUsActivity extends LanguageBaseActivity {
    private ImageView login_back;
    private JSONObject jsonObject;
    private LinearLayout contact_us_content;
    private View view1;

    /**
     * Created with the activity and executed once in onCreate; calling execute again on the same
     * instance would throw.
     */
    private ContactUsTask contactUsTask = new ContactUsTask();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        contact_us_content = findViewById(R.id.contact_us_content);

        CloseTheCurrent();//关闭当前页
        contactUsTask.execute();
    }
    //关闭当前页
    private void CloseTheCurrent() {
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public class ContactUsTask extends AsyncTask<String,Void,String >{
        @Override
        protected String doInBackground(String... strings) {
            try {
                HashMap<String, String> map = new HashMap<>();
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.chinajoy.net/contact/us",map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        // When no reply object was assigned, the task returns "". new JSONObject rejects that with
        // a JSONException, so the screen shows no rows.
        return jsonObject == null ? "" : jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("联系我们获取数据",result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // Rows are built only for code "200". A missing data key throws JSONException and
                // stops row building.
                if(jsonObject.optString("code").equals("200")){
                    JSONArray list = (JSONArray) jsonObject.get("data");
                    for (int i = 0;i<list.length();i++){

                        JSONObject json = (JSONObject) list.get(i);
                        LinearLayout add_layout = (LinearLayout) LayoutInflater.from(ContactUsActivity.this).inflate(R.layout.add_contact_us, null);

                        TextView contact_title = add_layout.findViewById(R.id.contact_title);
                        LinearLayout contactus_layout = add_layout.findViewById(R.id.contactus_layout);
                        contact_title.setText(json.optString("title"));
                        // json is a new local on each iteration, so each row's listener sends its
                        // own entry's id and title.
                        contactus_layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ContactUsActivity.this, ContacUsDetail1Activity.class);
                                Bundle bundle = new Bundle();
                                // The keys cid and title match the extras ContacUsDetail1Activity
                                // reads with getStringExtra. A missing id arrives as "", which
                                // makes the detail screen skip its request.
                                bundle.putString("cid",json.optString("id"));
                                bundle.putString("title",json.optString("title"));
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        // Rows are appended in the order the reply lists them.
                        contact_us_content.addView(add_layout);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
