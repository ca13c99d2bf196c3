/*
 * Shows states grouped by initial in a sticky-header list, loaded once from the state endpoint
 * when the activity opens. CoutryTask fills mList on the background thread, then builds a
 * CountryAdapter from it in onPostExecute on the main thread, so the list stays empty until the
 * request finishes. A back icon closes the screen.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.CountryData;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.CountryAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CountryActivity extends LanguageBaseActivity {

    private CountryAdapter countryAdapter;
    private StickyListHeadersListView mListView;
    private List<CountryData> mList = new ArrayList<>();
    private ImageView login_back;
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

        mListView = (StickyListHeadersListView) findViewById(R.id.stickyListView);

        new CoutryTask(this).execute("");

        CloseTheCurrent();
    }

    // 关闭当前的国家信息
    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class CoutryTask extends AsyncTask<String, Void, String> {

        private Context mContext;
        private String msg;

        public CoutryTask(Context context) {
            this.mContext = context;
        }

        /**
         * Each element of data supplies an initial and a states array. A group is added only when
         * its states array is not empty. A non-200 code stores msg for a toast instead. Any
         * exception is printed, and the adapter is still set with whatever groups were added
         * before it.
         */
        @Override
        protected String doInBackground(String... strings) {
            String value = strings[0];

            try {

                HashMap<String, String> map = new HashMap<String, String>();

                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.example/user/state", map);

                if (jsonObject.optString("code") != null) {

                    if ((int) jsonObject.get("code") == 200) {

                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject obj2 = new JSONObject(jsonArray.get(i).toString());

                            String initial = obj2.optString("initial");

                            JSONArray jsonArray1 = new JSONArray(new JSONObject(jsonArray.get(i).toString()).optString("states"));

                            List list = new ArrayList<>();

                            for (int j = 0; j < jsonArray1.length(); j++) {
                                list.add(jsonArray1.get(j));
                            }

                            if (list.size() != 0) {
                                CountryData cd = new CountryData(initial, list);
                                mList.add(cd);
                            }

                        }
                    } else {
                        msg = jsonObject.optString("msg");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            // onPostExecute does not use this return value; it reads msg and mList directly.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (msg != null) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
            countryAdapter = new CountryAdapter(CountryActivity.this, mList);
            mListView.setAdapter(countryAdapter);

        }
    }

}
