/*
 * Lists the cities of the country passed in the "coutry" extra, grouped under sticky headers by
 * initial letter. onCreate starts cityTask with that name and wires the back button. The task
 * posts the name on a background thread. On code 200 it turns each "data" entry into a CityData
 * holding its initial and its cities; any other code shows the server's msg as a toast.
 * onPostExecute then builds a CityAdapter over mList and attaches it, even if the list is still
 * empty.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.CityData;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.CityAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CityActivity extends LanguageBaseActivity {
    /**
     * Filled only in doInBackground and read in onPostExecute, which AsyncTask runs after the
     * background work has finished.
     */
    private List<CityData> mList = new ArrayList<>();
    private StickyListHeadersListView mListView;
    /**
     * Holds the whole response from the city request.
     */
    private JSONObject jsonObject;
    private CityAdapter cityAdapter;
    private ImageView login_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        mListView = (StickyListHeadersListView) findViewById(R.id.stickyListView);
        cityTask task = new cityTask(this);
        Intent intent = getIntent();
        String coutry = intent.getStringExtra("coutry");
        // The extra is read under the key exactly as it is spelled here.
        task.execute(coutry);
        CloseTheCurrent();
    }

    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityActivity.this.finish();
            }
        });
    }

    public class cityTask extends AsyncTask<String, Void, String> {

        private Context mContext;

        public cityTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String data = params[0];
            try {
                Map<String, String> map = new HashMap<>();
                map.put("name",data);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-host.example/user/city", map);
                if (jsonObject.optString("code") == null){
                }else if ((int) jsonObject.get("code") == 200) {
                    // Each element of "data" carries an "initial" string and a "citys" array.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // This local variable shadows the field, so the field keeps the whole
                        // response.
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        String initial = jsonObject.optString("initial");
                        jsonObject = new JSONObject(jsonArray.get(i).toString());
                        JSONArray citys = new JSONArray(jsonObject.optString("citys"));
                        List mcity = new ArrayList();
                        for (int j=0; j < citys.length(); j++){
                            mcity.add(citys.get(j));
                        }
                        // An initial with no cities gets no entry, so no empty header appears.
                        if (mcity.size() != 0){
                            CityData cityData = new CityData(initial,mcity);
                            mList.add(cityData);
                        }
                    }
                }else{
                    // Declared final so the Runnable below can capture it.
                    final String message = jsonObject.optString("msg");
                    // Toasts must be shown on the main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                // Entries added before the exception stay in mList and are still shown.
                e.printStackTrace();
            }
            return jsonObject == null ? null : jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The adapter reads mList directly; the string passed in as s is not used.
            cityAdapter = new CityAdapter(CityActivity.this, mList);
            mListView.setAdapter(cityAdapter);
        }
    }
}
