/*
 * Loads the list of past contests for the exhibition saved in the user's shared data and shows it
 * in a sticky-header list. onCreate reads "pid" from UserSharedHelper and starts GetList. GetList
 * posts that id, turns each element of the reply's "data" array into a CoverContestHistoryData,
 * and appends it to mList. Back on the UI thread it wraps mList in a CoverContestHistoryAdapter.
 * The task and the activity share jsonObject and mList, and onDestroy cancels the task.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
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
import net.landelio.chinajoy.entity.CoverContestHistoryData;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.CoverContestHistoryAdapter;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CoverContestHistoryActivity extends LanguageBaseActivity{

    //返回按钮
    private ImageView login_back;
    /**
     * Written by the background task. It stays null if the request throws before the assignment.
     */
    private JSONObject jsonObject;

    private StickyListHeadersListView mListView;
    private CoverContestHistoryAdapter coverAdapter;
    /**
     * Filled only inside doInBackground and handed to the adapter afterwards in onPostExecute, so
     * the adapter receives the finished list.
     */
    private List<CoverContestHistoryData> mList = new ArrayList<>();

    private String exhibitionId = ""; // 展会id

    /**
     * An AsyncTask can execute only once, so this instance, created with the activity, is started
     * exactly once in onCreate.
     */
    private GetList  getList = new GetList(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_contest_history);
        CrashHandler.getInstance().init(this);

        mListView = (StickyListHeadersListView) findViewById(R.id.stickyListView);

        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String,String> map=userSharedHelper.read();
        // If "pid" is absent, exhibitionId becomes null and is put into the request map as null.
        exhibitionId = map.get("pid");

        getList.execute();

        CloseTheCurrent();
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

    public class GetList extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private String errorMsg;
        public GetList(Context context){
            mContext = context;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String,String> map = new HashMap<>();
                map.put("exhibitionId",exhibitionId);

                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.expo.example/contest/Previous", map);
                if(jsonObject.optString("code")!=null){
                    // The cast needs "code" to be a JSON integer. A string or missing code throws,
                    // the exception is caught, and mList stays empty.
                    if((Integer) jsonObject.get("code")==200){
                        JSONArray jsData = jsonObject.optJSONArray("data");
                        CoverContestHistoryData data;
                        // Each field is parsed from a fresh copy of the element. For example, id
                        // "12" becomes 12, but a missing field yields "" and Integer.parseInt
                        // throws. That exception ends the loop and keeps the entries already
                        // added.
                        for (int j = 0; j < jsData.length(); j++) {
                            // 封面id
                            int id = Integer.parseInt(new JSONObject(jsData.get(j).toString()).optString("id"));
                            // 期
                            int issue = Integer.parseInt(new JSONObject(jsData.get(j).toString()).optString("issue"));
                            // 年
                            int year = Integer.parseInt(new JSONObject(jsData.get(j).toString()).optString("year"));

                            // optString returns dataContest as text, which JSONArray then
                            // re-parses. The raw list keeps each element exactly as parsed.
                            JSONArray array = new JSONArray(new JSONObject(jsData.get(j).toString()).optString("dataContest"));
                            List coverList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                coverList.add(array.get(i));
                            }
                            data = new CoverContestHistoryData(id, year, issue ,coverList);
                            mList.add(data);
                        }
                    }else{
                        // Stored here and shown as a toast later, on the UI thread.
                        errorMsg = jsonObject.optString("msg");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // String.valueOf turns a null reply into "null". onPostExecute ignores this value.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            if (errorMsg != null) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
            // The adapter is built even after a failure, in which case the list simply shows no
            // rows.
            coverAdapter = new CoverContestHistoryAdapter(CoverContestHistoryActivity.this, mList);
            mListView.setAdapter(coverAdapter);

        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts a running request, and onPostExecute is then skipped.
        getList.cancel(true);
        super.onDestroy();
    }
}
