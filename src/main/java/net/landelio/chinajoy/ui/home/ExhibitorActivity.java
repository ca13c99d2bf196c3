/*
 * Lists exhibition activities for the exhibition id held in shared user data, loading them page by
 * page from a remote endpoint into a pull-to-refresh list. Each load starts a fresh getList task:
 * the first from init, later ones from a pull at either end. The task reads the activity's page,
 * limit and exhibitionId fields rather than its execute arguments, parses rows in the background
 * and appends them to testDataList on the UI thread. The adapter is created after the first load
 * completes and reads from that same list, so the click handler, the rows and the refresh all work
 * on one shared list. Tapping an item opens its detail screen by id, and tapping the title opens
 * search.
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

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MyFavoriteCollection;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExhibitorActivity extends LanguageBaseActivity {
    private PullToRefreshListView listView;
    /**
     * 1-based page number sent with each request; pull-up advances it, and a failed load past page
     * one moves it back.
     */
    private int page = 1;
    private int limit = 10;
    private JSONObject jsonObject;
    private LinearLayout layout;
    private MyListAdapter myListAdapter;
    /**
     * Backing list owned by the activity; cleared on pull-down, appended to only in onPostExecute,
     * and read by both the adapter and the click handler.
     */
    private List<MyFavoriteCollection> testDataList = new ArrayList<>();
    /**
     * Holds only the most recently started task; each pull replaces it because an AsyncTask can be
     * executed just once.
     */
    private getList getList = new getList(this);
    private ImageView login_back;
    private String exhibitionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor);
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        UserSharedHelper uh = new UserSharedHelper();
        Map<String, Object> map = uh.read();
        // The "pid" entry becomes the exhibitionId parameter of every request.
        exhibitionId = (String) map.get("pid");
        // init needs listView already found, since it starts the first load and sets listeners and
        // labels on it.
        init();
        CloseTheCurrent();
        JumpToOther();
        toSearch();
    }

    private void CloseTheCurrent() {
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void JumpToOther() {
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view,
                                            int i, long l) {
                        Intent intent = new Intent(ExhibitorActivity.this, ExhibitorDetailActivity.class);
                        // position is offset by one for the pull-to-refresh header row
                        intent.putExtra("exhibitorActivityId", testDataList.get(i - 1).getId());
                        startActivity(intent);
                    }
                }
        );

    }

    private void toSearch() {
        layout = findViewById(R.id.title_text);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExhibitorActivity.this, ExhibitorSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    public void init() {
        // First load with no arguments; the task reads page and limit from the fields, which still
        // hold 1 and 10.
        getList.execute();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is cleared before the request, so a failed refresh leaves it empty
                // until a later pull succeeds.
                testDataList.clear();
                if (myListAdapter != null) {
                    myListAdapter.notifyDataSetChanged();
                }
                getList = new getList(ExhibitorActivity.this);
                page = 1;
                getList.execute(page, limit);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pages 1 and 2 shown, a pull-up requests page 3; if that fails,
                // onPostExecute sets page back to 2.
                ++page;
                getList = new getList(ExhibitorActivity.this);
                getList.execute(page, limit);
            }
        });
        // The (true, false) proxy labels the pull-down header and the (false, true) proxy labels
        // the pull-up footer.
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(true, false);
        endLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));
        endLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));
        endLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));

        ILoadingLayout proxy = listView.getLoadingLayoutProxy(false, true);
        proxy.setPullLabel(getResources().getString(R.string.pull_up_loading));
        proxy.setRefreshingLabel(getResources().getString(R.string.is_loading));
        proxy.setReleaseLabel(getResources().getString(R.string.release_the_load));
    }


    @Override
    public void onDestroy() {
        // Only the latest task is cancelled; an earlier task already replaced in getList is not.
        getList.cancel(true);
        super.onDestroy();
    }

    /**
     * convert indexes testDataList by position instead of using item, so the list given to the
     * constructor must be testDataList itself, as onPostExecute passes it.
     */
    public class MyListAdapter<T> extends MyAdapter {
        public MyListAdapter(Context mContext, int mLayoutId, List<MyFavoriteCollection> mDatas) {
            super(mContext, mLayoutId, mDatas);
        }

        @Override
        public void convert(ViewHolder holder, Object item, int position) {
            // An empty image string skips the image call for that row.
            if (!"".equals(testDataList.get(position).getSite1())) {
                holder.setImage(R.id.img, testDataList.get(position).getSite1());
            }
            holder.setText(R.id.ex_dt_pd_title, testDataList.get(position).getActivity());
            holder.setText(R.id.ex_dt_pd_left, testDataList.get(position).getActivity_remark());
        }

    }

    public class getList extends AsyncTask<Integer, Void, String> {

        private Context mContext;
        // Rows parsed off the UI thread; they join testDataList in onPostExecute.
        private List<MyFavoriteCollection> loaded = new ArrayList<>();
        private String error;

        public getList(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Any failure here, including a missing key or a code that is not an Integer, is
            // printed and recorded. Rows parsed before it are dropped, and onPostExecute
            // still runs.
            try {
                Map<String, String> paramValues = new HashMap<String, String>();
                // Values come from the activity's fields, not from params, so the arguments passed
                // to execute are not used here.
                paramValues.put("page", "" + page);
                paramValues.put("limit", "" + limit);
                paramValues.put("exhibitionId", exhibitionId);
                // jsonObject is the activity field shared by every task; a null response makes the
                // optString call below throw and land in the catch.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/activity", paramValues);
                if (jsonObject.optString("code") != null) {
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is re-parsed from its string form, then id, name, intro
                            // and image fill id, activity, activity_remark and site1.
                            JSONObject json = new JSONObject(jsonArray.get(i).toString());
                            MyFavoriteCollection mfc = new MyFavoriteCollection();
                            mfc.setId(json.get("id").toString());
                            mfc.setActivity(json.get("name").toString());
                            mfc.setActivity_remark(json.get("intro").toString());
                            mfc.setSite1(json.get("image").toString());
                            loaded.add(mfc);
                        }
                    } else {
                        // a network failure also comes as a non-200 code; shown by onPostExecute
                        error = jsonObject.optString("msg");
                    }
                }
            } catch (Exception ex) {
                error = ex.toString();
                ex.printStackTrace();
            }
            // The returned string reaches onPostExecute but is not used there.
            return jsonObject == null ? null : jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (error != null) {
                // the failed page is requested again on the next pull
                if (page > 1) {
                    --page;
                }
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            } else {
                // Rows join the list only when no error was recorded, so a failed page adds
                // nothing.
                testDataList.addAll(loaded);
            }
            // The first load binds the adapter over the shared list. onRefreshComplete then
            // hides whichever loading indicator is showing.
            if (myListAdapter == null) {
                myListAdapter = new MyListAdapter(ExhibitorActivity.this, R.layout.exhibitor_list, testDataList);
                listView.setAdapter(myListAdapter);
            }
            // Runs on both the success and error paths.
            listView.onRefreshComplete();
            myListAdapter.notifyDataSetChanged();
        }
    }
}
