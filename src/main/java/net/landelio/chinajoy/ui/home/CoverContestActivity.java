/*
 * Lists the entries of the current cover contest for the exhibition id stored under "pid" by
 * UserSharedHelper. onCreate starts GetList, whose background step posts that id and fills the
 * shared contest and itemList. Its UI step then sets the year and issue title and attaches
 * ContestAdapter to the ListView. Tapping a row opens CoverContestParticularsActivity with that
 * entry's id and the contest id; the history link opens CoverContestHistoryActivity.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.Contest;
import net.landelio.chinajoy.entity.ContestItem;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverContestActivity extends LanguageBaseActivity implements View.OnClickListener{

    private ImageView login_back;
    private Context mContext;
    /**
     * Field initializers run before onCreate sets mContext, so the task is given the activity itself.
     */
    private GetList getList = new GetList(this);
    private ContestAdapter contestAdapter;
    private JSONObject jsonObject;
    /**
     * Filled on the background thread and read by position from the adapter and the row click
     * handler, so it must be complete before onPostExecute attaches the adapter.
     */
    private List<ContestItem> itemList = new ArrayList<>();
    /**
     * Receives the contest id, year and issue from the reply; the title and the row click extras
     * read them back.
     */
    private Contest contest = new Contest();
    private String exhibitionId;
    private ListView listView;
    private TextView title,goToHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_contest);
        CrashHandler.getInstance().init(this);
        mContext = this;
        title = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.lv);
        exhibitionId = (String) new UserSharedHelper().read().get("pid");
        goToHistory = (TextView) findViewById(R.id.cover_contest_gotohistory);
        goToHistory.setOnClickListener(this);

        getList.execute();
        CloseTheCurrent();
        JumpToOther();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cover_contest_gotohistory:
                startActivity(new Intent(this,CoverContestHistoryActivity.class));
        }
    }

    /**
     * 点ImageView关闭当前Activity
     */
    private void CloseTheCurrent(){
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * item点击事件
     */
    private void JumpToOther(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows whose root view has the id cover_contest_list react. position indexes
                // itemList directly, which matches because the adapter is built over that same
                // list.
                switch (view.getId()){
                    case R.id.cover_contest_list:
                        Intent intent = new Intent(CoverContestActivity.this,CoverContestParticularsActivity.class);
                            intent.putExtra("contestEntryId",itemList.get(position).getId());
                            intent.putExtra("contestId",contest.getId());
                            startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelling stops a pending load from calling onPostExecute and touching the views of a
        // destroyed activity.
        getList.cancel(true);
        super.onDestroy();
    }

    /**
     * Its type parameter is named ContestItem and hides the entity class, so convert ignores its
     * item argument and reads itemList at position instead.
     */
    public class ContestAdapter<ContestItem> extends MyAdapter<ContestItem>{

        public ContestAdapter(Context context, int layoutId, List list) {
            super(context, layoutId, list);
        }

        @Override
        public void convert(MyAdapter.ViewHolder holder, ContestItem ContestItem, int position) {

            // An empty img leaves the layout's own image in place rather than loading a blank
            // address.
            if (!"".equals(itemList.get(position).getImg())){
                holder.setImage(R.id.cover_contest_list_image,itemList.get(position).getImg());
            }
            holder.setText(R.id.cover_contest_list_title,itemList.get(position).getTitle());
            holder.setText(R.id.cover_contest_list_role,itemList.get(position).getRoles());
            holder.setText(R.id.cover_contest_list_cn,itemList.get(position).getCN());
        }
    }

    //获取网络请求
    public class GetList extends AsyncTask<Integer, Void, String> {

        // 上下文环境
        private Context mContext;

        public GetList(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Integer... params) {

            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("exhibitionId",exhibitionId);

                // The list is always fetched through OkHttpReleaseUtil, whether or not a user is
                // logged in.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.chinajoy.net/contest",map);

                if (jsonObject.optString("code") != null) {
                    // A null reply or a code that is not a JSON integer throws here; the catch
                    // below swallows it and leaves itemList empty.
                    int code = (int)jsonObject.get("code");
                    if (200 == code) {

                        JSONObject jsonObject1 = new JSONObject(jsonObject.get("data").toString());
                        contest.setId(jsonObject1.get("id").toString());
                        contest.setYear(jsonObject1.get("year").toString());
                        contest.setIssue(jsonObject1.get("issue").toString());

                        JSONArray jsonArray = new JSONArray(jsonObject1.get("dataContest").toString());
                        for (int i = 0; i < jsonArray.length(); i++){
                            ContestItem contestItem = new ContestItem();
                            contestItem.setId(((JSONObject)jsonArray.get(i)).get("id").toString());
                            contestItem.setImg(((JSONObject)jsonArray.get(i)).get("img").toString());
                            contestItem.setTitle(((JSONObject)jsonArray.get(i)).get("title").toString());
                            contestItem.setContestVote(((JSONObject)jsonArray.get(i)).get("contestVote").toString());
                            // attrs is expected to hold at least two strings: roles first, then
                            // the value stored as CN.
                            JSONArray jsonArray1 = ((JSONArray) ((JSONObject)jsonArray.get(i)).get("attrs"));

                            // split keeps the piece after the first full-width colon, up to any
                            // second one: "Role：Hero" yields "Hero". A string without that colon
                            // throws, the catch ends the loop, and only entries added before it
                            // stay in itemList.
                            contestItem.setRoles(jsonArray1.get(0).toString().split("：")[1]);
                            contestItem.setCN(jsonArray1.get(1).toString().split("：")[1]);


                            itemList.add(contestItem);
                        }
                        contest.setList(itemList);

                    } else {
                        final String msg = jsonObject.optString("msg");
                        // doInBackground runs off the UI thread, so the toast is posted with
                        // runOnUiThread; msg is final so the lambda can capture it.
                        runOnUiThread(() -> Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show());

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no reply, "" is returned; parsing it in onPostExecute throws JSONException,
            // which is caught, so the list stays empty.
            if (jsonObject == null) {
                return "";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {

            Log.i("result============",s);

            try {
                // The cast needs data to be a JSON object; if data is some other value, a
                // ClassCastException ends the task here.
                JSONObject jsonObject1  = (JSONObject) new JSONObject(s).get("data");
                // An empty or missing year skips both the title and the adapter. The title wraps
                // the contest's year and issue in fixed text.
                if (!"".equals(jsonObject1.optString("year"))){
                    title.setText(contest.getYear() + "年第" + contest.getIssue() + "期");
                    // The adapter is built only after the background step has finished filling
                    // itemList, so it shows every parsed entry.
                    contestAdapter = new ContestAdapter(CoverContestActivity.this,R.layout.activity_cover_contest_listview,itemList);
                    listView.setAdapter(contestAdapter);
                    contestAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
