/*
 * Searches exhibitors by name and lists their booths and names page by page in a pull-to-refresh
 * list, and a tapped row opens that exhibitor's detail page. The stored pid is read once in initUI
 * and sent with every request. The search button and both pull gestures each start a new GetList,
 * which posts the query and page on a background thread. GetList then appends the parsed rows to
 * testDataList in onPostExecute. Both pull gestures do nothing until a non-empty query has been
 * searched.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MyFavoriteExhibitorData;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页
 */
public class ExhibitorDirectoriesSearchActivity extends BaseActivity {

    private EditText ex_text;
    private TextView to_search;
    private ImageView del_text;
    private ImageView login_back;

    private PullToRefreshListView listview;
    private MyListAdapter myListAdapter;

    /**
     * Only the latest task is kept; an AsyncTask runs once, so each load creates a new one. The
     * instance built here serves only as a cancel target before the first search.
     */
    private GetList getList = new GetList(this);
    /**
     * Rows shown by the list in load order; pages are appended, and the adapter reads it by
     * position.
     */
    private List<MyFavoriteExhibitorData> testDataList = new ArrayList<>();

    /**
     * 1-based page: reset to 1 by a search or pull-down, raised by one on pull-up.
     */
    private int page = 1;
    private int limit = 10;

    //参数
    private String pid = "";

    /**
     * Last response, written on a background thread by whichever task ran most recently.
     */
    private JSONObject jsonObject;

    /**
     * Last submitted query; while it is empty, the pull listeners start no request.
     */
    private String searchText = "";

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_exhibitor_directories_search;
    }


    @Override
    public void initUI() {
        ex_text = (EditText) findViewById(R.id.ex_text);
        to_search = (TextView) findViewById(R.id.to_search);
        del_text = (ImageView) findViewById(R.id.del_text);
        listview = (PullToRefreshListView) findViewById(R.id.listview);

        //获取参数
        UserSharedHelper sharedHelper = new UserSharedHelper();
        Map PidUserId = sharedHelper.read();
        // Read once; every request sends this value as pid, with exhibitionId and hallId sent
        // empty.
        pid = (String) PidUserId.get("pid");
        // Listeners are attached only after the views above are found.
        init();
        ToSearch();
        DeleText();
        CloseTheCurrent();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExhibitorDirectoriesSearchActivity.this, ExhibitorDirectoriesDeailActivity.class);
                // The list reports the first data row as position 1, so position-1 indexes
                // testDataList.
                intent.putExtra("exhibitionExhibitorId",testDataList.get(position-1).getId());
                startActivity(intent);
            }
        });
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

    private void ToSearch() {
        to_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text shows a toast and sends nothing, so the current list stays as it is.
                searchText = ex_text.getText().toString();
                if ("".equals(searchText)){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_nosearch), Toast.LENGTH_SHORT).show();
                }else {
                    testDataList.clear();
                    page = 1;
                    // A task runs only once, so each request gets a new one. The field keeps the
                    // latest so onDestroy can cancel it. A load still running would add the old
                    // query's rows, so it is cancelled.
                    getList.cancel(true);
                    getList = new GetList(ExhibitorDirectoriesSearchActivity.this);
                    // No arguments are passed; doInBackground reads searchText, page and limit
                    // from the activity fields.
                    getList.execute();
                }
            }
        });
    }

    private void DeleText() {
        del_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher below, which then hides this button.
                ex_text.setText("");
            }
        });
        ex_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the field has text; INVISIBLE keeps its space
                // in the layout.
                if (ex_text.getText().length() != 0) {
                    del_text.setVisibility(View.VISIBLE);
                } else {
                    del_text.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    //列表数据
    public void init() {

        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reloads the last submitted query from page 1, clearing the rows and cancelling a
                // running load first, as a search does.
                if (!"".equals(searchText)){
                    testDataList.clear();
                    page = 1;
                    getList.cancel(true);
                    getList = new GetList(ExhibitorDirectoriesSearchActivity.this);
                    getList.execute();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!"".equals(searchText)){
                    // Example: with two pages shown page is 2; pull-up sets it to 3, and the new
                    // task appends the third page below the first two.
                    page = page + 1;
                    getList = new GetList(ExhibitorDirectoriesSearchActivity.this);
                    getList.execute();
                }
            }
        });
        ILoadingLayout startLabels = listview.getLoadingLayoutProxy(true, false);// 加载下拉标签
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下来达到一定距离时，显示的提示
        ILoadingLayout endLabels = listview.getLoadingLayoutProxy(false, true);// 加载上拉标签
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a pending task from updating the views after the activity is destroyed.
        getList.cancel(true);
        super.onDestroy();
    }

    /**
     * Loads one page of exhibitors. doInBackground only fills rows and errorMsg, which belong to
     * this task. onPostExecute, on the main thread, merges them into testDataList and updates the
     * views.
     */
    public class GetList extends AsyncTask<String, Void, String> {
        private Context mContext;
        private List<MyFavoriteExhibitorData> rows = new ArrayList<>();
        /**
         * Holds the server's msg for a non-200 code; an exception leaves it null, so a load that
         * throws shows no toast.
         */
        private String errorMsg;

        public GetList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                Map<String, String> param = new HashMap<>();
                param.put("name", searchText);
                param.put("pid", pid);
                param.put("exhibitionId", "");
                param.put("hallId", "");
                param.put("page", "" + page);
                param.put("limit", "" + limit);
                // A null response makes optString below throw, and the catch ends the load with no
                // rows.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/exhibitors/namelist", param);
                // optString gives empty text when no code is present; the response then yields no
                // rows and no message.
                if (!"".equals(jsonObject.optString("code"))) {
                    // The cast works only for an integer code; any other type throws into the
                    // catch.
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {//根据状态码，获取相应参数
                        JSONArray jsonArray = new JSONArray(jsonObject.get("data").toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyFavoriteExhibitorData task = new MyFavoriteExhibitorData();
                            // booths is stored as the code and shown in list_id, and exhibitorName
                            // fills list_text; a missing field throws and ends the loop, but
                            // earlier rows stay in rows.
                            task.setCode(new JSONObject(jsonArray.get(i).toString()).get("booths").toString());
                            task.setName(new JSONObject(jsonArray.get(i).toString()).get("exhibitorName").toString());
                            task.setId(new JSONObject(jsonArray.get(i).toString()).get("id").toString());

                            rows.add(task);
                        }
                    } else {
                        errorMsg = jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject == null ? null : jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            if (errorMsg != null) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
            // rows is added even after an error, so rows parsed before an exception still appear.
            testDataList.addAll(rows);
            // Completing the refresh before the size check stops the indicator in both the empty
            // and the filled case.
            listview.onRefreshComplete();
            // The empty view appears only when nothing at all is loaded; an empty later page
            // leaves the earlier rows showing.
            if (testDataList.size()==0){
                getStateLayout(R.id.listview).showEmpty(R.string.empty_search_,R.string.empty_search_en,R.mipmap.search_empty_img);
            }else {
                // One adapter wraps testDataList, so pages loaded later show after the earlier
                // ones and the list keeps its scroll position.
                if (myListAdapter == null) {
                    myListAdapter = new MyListAdapter<MyFavoriteExhibitorData>(mContext, R.layout.activity_exhibitor_directories_list, testDataList);
                    listview.setAdapter(myListAdapter);
                }
                myListAdapter.notifyDataSetChanged();
                getStateLayout(R.id.listview).showContent();// 显示成功布局
            }

        }
    }

    private class MyListAdapter<T> extends MyAdapter<T> {

        public MyListAdapter(Context context, int layoutId, List<T> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(MyAdapter.ViewHolder holder, T t, int i) {
            // Both values come from testDataList at position i, not from t.
            holder.setText(R.id.list_id, testDataList.get(i).getCode());
            holder.setText(R.id.list_text, testDataList.get(i).getName());
        }
    }
}
