/*
 * Lists BBS/meeting entries page by page in a pull-to-refresh list. Tapping an entry opens
 * DiscussionMeetingDetailsActivity with that entry's id. The activity owns the paging state (page,
 * limit, pid, name) and the accumulated testDataList. Each load runs a fresh getList task, which
 * reads that state on its background thread. Back on the main thread, the task merges the page,
 * creates or notifies the single HyAdapter and ends the refresh animation. Pull-down clears the
 * list and restarts at page 1; pull-up asks for the next page.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MyFavoriteCollection;
import net.landelio.chinajoy.entity.ZhSonSelect;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

//BBS/会议
public class BbsMeetingActivity extends LanguageBaseActivity {
    private ImageView login_back;

    private JSONObject jsonObject;
    private List<ZhSonSelect> zhSonSelectlisg= new ArrayList<>();
    private List<String> spinnerlist;
    private ArrayAdapter<String> adapter;
    /**
     * Replaced by a new task before every execute, because an AsyncTask instance can run only
     * once.
     */
    private getList getList = new getList(this);
    private String pid = "";
    private String name ="";
    /**
     * page is 1-based, and limit is the number of rows asked for per page.
     */
    private int page =1;
    private int limit =10;
    /**
     * Backs the adapter. Pages are appended here and pull-down empties it, so it holds every page
     * loaded since the last refresh.
     */
    private List<MyFavoriteCollection> testDataList = new ArrayList<>();
    private HyAdapter hdAdapter;
    private PullToRefreshListView list_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbs_meeting);
        CrashHandler.getInstance().init(this);
        list_view =findViewById(R.id.list_view);
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, String> read = userSharedHelper.read();
        // pid comes from the stored user data and is sent with every page request.
        pid = read.get("pid");
        init();
        CloseTheCurrent();//关闭当前页
        JumpToOther();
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
    private void JumpToOther() {
        list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(BbsMeetingActivity.this, DiscussionMeetingDetailsActivity.class);
                // The position counts the pull-to-refresh header row, so i - 1 indexes
                // testDataList: the first entry arrives as i = 1.
                intent.putExtra("forumId",testDataList.get(i-1).getId());
                startActivity(intent);
            }
        });

    }



    public void init() {
        getList = new getList(this);
        getList.execute();
        //下拉刷新 和 上拉加载
        list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying before the request keeps the adapter from showing old
                // rows while page 1 loads.
                testDataList.clear();
                if (hdAdapter != null) {
                    hdAdapter.notifyDataSetChanged();
                }
                getList = new getList(BbsMeetingActivity.this);
                page = 1;
                getList.execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the task starts because doInBackground reads it.
                // onPostExecute lowers it again if that page fails.
                page++;
                getList = new getList(BbsMeetingActivity.this);
                getList.execute();
            }
        });


        //PullToListView设置加载提示
        ILoadingLayout startLabels = list_view
                .getLoadingLayoutProxy(true, false);
        // The (true, false) proxy addresses only the pull-down header's labels, and the (false,
        // true) proxy below addresses only the pull-up footer's labels.
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = list_view.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));// 加载时
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));// 上拉达到一定距离时，显示的提示
    }
    //Adapter
    public class HyAdapter<MyFavoriteCollection> extends MyAdapter<MyFavoriteCollection> {
        public HyAdapter(Context context, int layoutId, List<MyFavoriteCollection> mDatas) {
            super(context, layoutId, mDatas);
        }
        @Override
        public void convert(MyAdapter.ViewHolder holder, MyFavoriteCollection item, final int position) {
            holder.setText(R.id.hy_title1, testDataList.get(position).getTitle());
            holder.setText(R.id.hy_title2, testDataList.get(position).getTime());
            holder.setText(R.id.hy_title3, testDataList.get(position).getSite1());
            holder.setText(R.id.hy_title4, testDataList.get(position).getSite2());

        }
    }
    /**
     * Posts page, limit, pid and name to the meeting endpoint, parses the rows in the
     * background, and appends them to testDataList in onPostExecute.
     */
    public class getList extends AsyncTask<Integer,Void,String>{
        private Context mContext;
        /**
         * Collects this page's rows off the main thread. They reach testDataList only in
         * onPostExecute, so the adapter's list is changed only on the main thread.
         */
        private List<MyFavoriteCollection> loaded = new ArrayList<>();
        private String msg;
        /**
         * Set by a non-200 code or by any exception during the request or parsing. msg is filled
         * only in the non-200 case.
         */
        private boolean failed;

        public getList(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("page", page+"");
                map.put("limit", limit+"");
                map.put("pid", pid);
                map.put("name", name);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.chinajoy.net/meeting", map);
                String s2 = jsonObject.optString("code");
                if (s2!=null){
                    // code must be a JSON integer here; any other type fails the cast, and the
                    // page counts as failed.
                    int s = (int) jsonObject.get("code");
                    if (s == 200) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        for (int j = 0; j < array.length(); j++) {
                            // Each element is re-parsed from its string form into a new
                            // JSONObject, which shadows the field of the same name inside the
                            // loop.
                            JSONObject jsonObject = new JSONObject(array.get(j).toString());
                            MyFavoriteCollection collection = new MyFavoriteCollection();
                            // Each item needs id, name, date, addr1 and addr2. A missing key
                            // throws and ends parsing of that page, which then counts as failed.
                            collection.setId(jsonObject.get("id").toString());
                            collection.setTitle(jsonObject.get("name").toString());
                            collection.setTime(jsonObject.get("date").toString());
                            collection.setSite2(jsonObject.get("addr2").toString());
                            collection.setSite1(jsonObject.get("addr1").toString());

                            loaded.add(collection);
                        }
                    } else {
                        // a network failure also comes as a non-200 code; shown by onPostExecute
                        msg = jsonObject.optString("msg");
                        failed = true;
                    }
                }
            }catch (Exception e){
                failed = true;
                e.printStackTrace();
            }
            // The returned string is only passed along; onPostExecute works from failed, msg and
            // loaded.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Example: a pull-up moves page from 2 to 3. If page 3 fails, page goes back to 2 and
            // the next pull-up asks for 3 again. Page 1 is never lowered.
            if (failed) {
                // the failed page is requested again on the next pull
                if (page > 1) {
                    --page;
                }
                if (msg != null) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            } else {
                testDataList.addAll(loaded);
            }
            // The first load binds one adapter over the accumulated testDataList; later loads
            // notify it, so the view keeps its place and shows every page fetched so far.
            if (hdAdapter == null) {
                hdAdapter = new HyAdapter<MyFavoriteCollection>(BbsMeetingActivity.this, R.layout.collection_list_3, testDataList);
                list_view.setAdapter(hdAdapter);
            }
            // Stops the pull indicator whether or not the page loaded.
            list_view.onRefreshComplete();
            hdAdapter.notifyDataSetChanged();




        }
    }
}
