/*
 * Shows a paged, pull-to-refresh list of one exhibitor's activities. The exhibitor's id comes from
 * the launching intent's "exhibitorId" extra, and the exhibition's id from shared preferences
 * under "pid". onCreate reads both ids and init starts the first load at once. After that,
 * pull-down clears the list and reloads page 1, while pull-up raises page and loads the next. Each
 * getList task posts page, limit, exhibitionId and exhibitorId and parses rows off the main
 * thread. Its onPostExecute appends them to testDataList and lowers page again after a failed load
 * with no rows. Tapping a row opens ExhibitorDetailActivity.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MyFavoriteCollection;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExhibitorTwoActivity extends AppCompatActivity {
    private PullToRefreshListView listView;
    /**
     * Built with the activity and run once by init. Every later load replaces it with a new task,
     * because an AsyncTask can execute only once.
     */
    private ExhibitorTwoActivity.getList getList=new ExhibitorTwoActivity.getList(this);
    private MyListAdapter myListAdapter;
    /**
     * Shared by the adapter and the tasks. It is cleared only on pull-down and otherwise only
     * grown in onPostExecute.
     */
    private List<MyFavoriteCollection> testDataList = new ArrayList<>();
    /**
     * One-based page that doInBackground reads directly. With limit 10, page 2 asks for rows 11 to
     * 20.
     */
    private int page = 1;
    private int limit = 10;
    private String exhibitionId = "";
    private String exhibitorId;
    private JSONObject jsonObject;
    private ImageView login_back;
    private LinearLayout layout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_two);
        Intent intent=this.getIntent();
         // getStringExtra gives null when the launcher sets no "exhibitorId". The value is posted
         // as it is on every request.
         this.exhibitorId=intent.getStringExtra("exhibitorId");
        this.listView = this.findViewById(R.id.lv);
        //获取当前选中展览类型的id
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, Object> pid = userSharedHelper.read();
        // The stored "pid" must be a String for this cast.
        this.exhibitionId = (String) pid.get("pid");
        init();
        this.CloseTheCurrent();//关闭当前Activity
        this.JumpToOther();//跳转到详情页面
    }
    //关闭
    private void CloseTheCurrent() {
        this .login_back=(ImageView)this.findViewById(R.id.back_login);
        this.login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExhibitorTwoActivity.this.finish();

            }
        });
    }

    private void JumpToOther() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ExhibitorTwoActivity.this,ExhibitorDetailActivity.class);
                // Positions are shifted by the list's header row; position 1 maps to index 0. The
                // detail screen reads the id under the key "exhibitorActivityId".
                intent.putExtra("exhibitorActivityId",testDataList.get(position-1).getId());
                startActivity(intent);
            }
        });
    }

    //上拉下拉刷新
    public void init() {
        // The first page loads here, before the refresh listener is attached, using page 1 and the
        // ids read in onCreate.
        getList.execute();
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Cancelling first means the old task's onPostExecute does not run, so its rows
                // cannot land in the list after the clear.
                ExhibitorTwoActivity.this.getList.cancel(true);
                testDataList.clear();
                ExhibitorTwoActivity.this.getList = new ExhibitorTwoActivity.getList(ExhibitorTwoActivity.this);
                ExhibitorTwoActivity.this.page=1;
                // These arguments go unused. doInBackground takes page and limit from the fields.
                ExhibitorTwoActivity.this.getList.execute(page,limit);

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The field is raised before the task runs because the request reads it. If this
                // load fails with no rows, onPostExecute lowers it again.
                page++;
                ExhibitorTwoActivity.this.getList = new ExhibitorTwoActivity.getList(ExhibitorTwoActivity.this);
                ExhibitorTwoActivity.this.getList.execute(page,limit);

            }
        });

        //支持上拉、下啦刷新
        listView.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.drop_down_refresh));// 下拉
        // These labels belong to the (true, false) proxy, the top indicator used for pulling down.
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新中
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 放开刷新

        // The (false, true) proxy labels the bottom indicator used for pulling up.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pull_up_loading));//上拉加载更多
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.is_loading));//加载中
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.release_the_load));//放开加载更多

    }
    @Override
    public void onDestroy() {
        // A cancelled task skips onPostExecute, so no rows or adapter changes arrive after the
        // screen closes.
        getList.cancel(true);
        super.onDestroy();
    }

    //适配器
    public class MyListAdapter<MyFavoriteCollection> extends MyAdapter<MyFavoriteCollection> {
        public MyListAdapter(Context mContext, int layoutResId, List mData) {
            super(mContext, layoutResId, mData);
        }

        @Override
        public void convert(ViewHolder holder, MyFavoriteCollection item, int position) {
            // An empty image string skips setImage and leaves the image view as it was.
            if(!"".equals(testDataList.get(position).getSite1())) {
                holder.setImage(R.id.img, testDataList.get(position).getSite1());
            }
            holder.setText(R.id.ex_dt_pd_title,testDataList.get(position).getActivity());
            holder.setText(R.id.ex_dt_pd_left,testDataList.get(position).getActivity_remark());

        }

    }

    /**
     * Same request and parsing as the search screen, but filtered by exhibitorId instead of a
     * name. Rows are appended to testDataList on the main thread once the request finishes.
     */
    public class getList extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private List<MyFavoriteCollection> rows = new ArrayList<>();
        /**
         * Set when the reply has a non-200 code or anything in the request throws. onPostExecute
         * reads it to decide whether to give the page back.
         */
        private boolean failed;

        public getList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("page", ""+ ExhibitorTwoActivity.this.page);
                map.put("limit", ""+ ExhibitorTwoActivity.this.limit);
                map.put("exhibitionId", ExhibitorTwoActivity.this.exhibitionId);
                map.put("exhibitorId",ExhibitorTwoActivity.this.exhibitorId);
                String url = "https://service.example/activity";

                jsonObject = OkHttpReleaseUtil.getInstance().postData(url, map);
                if (jsonObject.optString("code") != null) {
                    // The cast needs code to be a JSON integer. Any other type throws into the
                    // catch, which sets failed.
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONArray jsonArray=jsonObject.optJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            // An element missing id, name, intro or image throws after earlier
                            // rows were added. failed is then set but rows is not empty, so the
                            // page is kept.
                            JSONObject newObj = new JSONObject(jsonArray.get(i).toString());
                            MyFavoriteCollection myFavoriteCollection = new MyFavoriteCollection();
                            myFavoriteCollection.setId(newObj.get("id").toString());
                            myFavoriteCollection.setActivity(newObj.get("name").toString());
                            myFavoriteCollection.setActivity_remark(newObj.get("intro").toString());
                            myFavoriteCollection.setSite1(newObj.get("image").toString());
                            rows.add(myFavoriteCollection);
                        }

                    } else {
                        // a network failure also comes as a non-200 code
                        failed = true;
                        final String msg = jsonObject.optString("msg");
                        //Toast 需在主线程显示
                        ExhibitorTwoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                failed = true;
                ex.printStackTrace();
            }
            return jsonObject != null ? jsonObject.toString() : "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

                // Rows are appended even when the load failed, so a partly parsed page still
                // shows.
                testDataList.addAll(rows);
                // A failed pull-up gives its page back so the next pull-up asks for it again.
                if (failed && rows.isEmpty() && ExhibitorTwoActivity.this.page > 1) {
                    ExhibitorTwoActivity.this.page--;
                }
                // No empty-state view is used here. The adapter is built on the first completed
                // load even when it has no rows.
                if (ExhibitorTwoActivity.this.myListAdapter == null) {
                    ExhibitorTwoActivity.this.myListAdapter = new ExhibitorTwoActivity.MyListAdapter(ExhibitorTwoActivity.this, R.layout.exhibitor_list, testDataList);
                    ExhibitorTwoActivity.this.listView.setAdapter(myListAdapter);
                }
                // This ends the pull indicator for the first load as well as for pulls.
                listView.onRefreshComplete();
                ExhibitorTwoActivity.this.myListAdapter.notifyDataSetChanged();

        }
    }
}
