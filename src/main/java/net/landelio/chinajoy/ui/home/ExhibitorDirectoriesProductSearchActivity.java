/*
 * Searches products by name and shows the results page by page in a pull-to-refresh list, and a
 * tapped row opens that product's details by its id. The search button and both pull gestures each
 * start a new GetList task. The task posts the query, the stored pid, page and limit, and parses
 * rows off the main thread. It then appends them to datalist on the main thread. page, searchText,
 * jsonObject and datalist are activity fields that the listeners and the tasks share. A new search
 * or a pull-down clears datalist and resets page to 1 first, while a pull-up only advances page.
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
import net.landelio.chinajoy.entity.MyFavoriteCollection;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页
 */
public class ExhibitorDirectoriesProductSearchActivity extends BaseActivity {
    private EditText ex_text;

    private TextView to_search;

    private ImageView del_text;

    private ImageView login_back;

    /**
     * Last submitted query, read by each GetList when it runs; the pull listeners here send it
     * even while it is still empty.
     */
    private String searchText = "";

    private PullToRefreshListView listview;

    private MyListAdapter myListAdapter;

    /**
     * Holds the latest task so it can be cancelled; an AsyncTask runs only once, so every load
     * creates a new one and stores it here.
     */
    private GetList getList = new GetList(this);

    /**
     * 1-based page sent with each request; set to 1 by a search or pull-down, raised by pull-up,
     * lowered again by onPostExecute after a failed later page.
     */
    private int page = 1;
    private int limit = 10;

    /**
     * Last response, written on a background thread by whichever task ran most recently.
     */
    private JSONObject jsonObject;

    /**
     * Only gameTypeId gets the empty initialiser; pid stays null until initUI reads it.
     */
    private String pid,gameTypeId = "";

    /**
     * Rows shown by the list, in load order; pages are appended, and the adapter reads it directly
     * by position.
     */
    private List<MyFavoriteCollection> datalist = new ArrayList<MyFavoriteCollection>();

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_exhibitor_directories_product_search;
    }

    @Override
    public void initUI() {

        ex_text = (EditText) findViewById(R.id.ex_text);
        to_search = (TextView) findViewById(R.id.to_search);
        del_text = (ImageView) findViewById(R.id.del_text);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // The stored pid is sent as exhibitionId, as the product list screen does.
        pid = new net.landelio.chinajoy.util.UserSharedHelper().read().get("pid");

        // These run after the views above are found, because each attaches listeners to them.
        init();
        ToSearch();
        DeleText();
        CloseTheCurrent();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExhibitorDirectoriesProductSearchActivity.this,ExhibitorProductDetailsActivity.class);
                // The list reports the first data row as position 1, so position-1 indexes
                // datalist.
                intent.putExtra("exhibitorParticularsId",datalist.get(position-1).getId());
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
                // The query is taken only on tap, so typing alone sends nothing; empty text shows
                // a toast and leaves the current list as it is.
                searchText = ex_text.getText().toString();
                if ("".equals(searchText)){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_nosearch), Toast.LENGTH_SHORT).show();
                }else {
                    // Clearing and resetting page first stops the new query's results being added
                    // after the old ones; cancelling matters because a cancelled AsyncTask skips
                    // onPostExecute, so the old rows are never added.
                    datalist.clear();
                    page = 1;
                    getList.cancel(true);
                    getList = new GetList(ExhibitorDirectoriesProductSearchActivity.this);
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
                // Reloads the last submitted query from page 1, with the same clear-and-cancel
                // order as a search.
                getList.cancel(true);
                datalist.clear();
                page = 1;
                getList = new GetList(ExhibitorDirectoriesProductSearchActivity.this);
                // doInBackground ignores these arguments and reads the page and limit fields
                // instead.
                getList.execute(page, limit);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page moves up before the request; onPostExecute moves it back if the load fails.
                page = page + 1;
                getList = new GetList(ExhibitorDirectoriesProductSearchActivity.this);
                getList.execute(page, limit);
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
     * Loads one page: doInBackground fetches and parses into rows, msg and failed, which belong to
     * this task alone; onPostExecute, on the main thread, merges them into datalist and updates
     * the list.
     */
    public class GetList extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private List<MyFavoriteCollection> rows = new ArrayList<MyFavoriteCollection>();
        private String msg;
        /**
         * Set on a non-200 code or on any exception while fetching or parsing.
         */
        private boolean failed;

        public GetList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                Map<String, String> param = new HashMap<>();
                // The fields are read when the task runs, not when it was created.
                param.put("name", searchText);
                param.put("exhibitionId", pid);
                param.put("gameTypeId", "");
                param.put("page", "" + page);
                param.put("limit", "" + limit);
                // A null response makes optString below throw, and the catch counts that as a
                // failure.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/exhibitions", param);
                // optString gives empty text when no code is present; the response then yields no
                // rows, no message and no failure.
                if (!"".equals(jsonObject.optString("code"))) {
                    // The cast works only for an integer code; any other type throws and counts as
                    // a failure.
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {//根据状态码，获取相应参数
                        // Each field is read from a fresh parse of the element; a missing name,
                        // type, gameType, id or img throws and ends the loop, but the rows added
                        // before it stay in rows.
                        JSONArray jsonArray = new JSONArray(jsonObject.get("data").toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            MyFavoriteCollection task = new MyFavoriteCollection();
                            task.setTitle(new JSONObject(jsonArray.get(i).toString()).get("name").toString());    //标题
                            task.setFrom(new JSONObject(jsonArray.get(i).toString()).get("type").toString());
                            task.setGameType(new JSONObject(jsonArray.get(i).toString()).get("gameType").toString());
                            task.setId(new JSONObject(jsonArray.get(i).toString()).get("id").toString());//id
                            task.setSite1(new JSONObject(jsonArray.get(i).toString()).get("img").toString());//图片

                            rows.add(task);
                        }
                    } else {
                        // Kept for a toast; it stays null on success and when an exception occurs.
                        msg = jsonObject.optString("msg");
                        failed = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed = true;
            }
            return jsonObject == null ? null : jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // rows is added even after a failure, so a page that broke part-way still shows the
            // rows parsed before the error.
            datalist.addAll(rows);
            // Example: pull-up moves page from 2 to 3; if page 3 fails, page returns to 2 and the
            // next pull-up asks for 3 again. Page 1 is never lowered.
            if (failed && page > 1) {
                page = page - 1;
            }
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            // The empty view appears only when nothing at all is loaded; an empty later page
            // leaves the earlier rows showing.
            if (datalist.size()==0){
                listview.onRefreshComplete();
                getStateLayout(R.id.listview).showEmpty(R.string.empty_search_,R.string.empty_search_en,R.mipmap.search_empty_img);
            }else {
                // One adapter is built over datalist, so a newly loaded page shows below the
                // earlier rows rather than replacing them, and the list keeps its scroll position.
                if (myListAdapter == null) {
                    myListAdapter = new MyListAdapter<MyFavoriteCollection>(ExhibitorDirectoriesProductSearchActivity.this, R.layout.collection_list_2, datalist);
                    listview.setAdapter(myListAdapter);
                }
                listview.onRefreshComplete();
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
            // An empty image url skips setImage for this row.
            if (!"".equals(datalist.get(i).getSite1())){
                holder.setImage(R.id.img_icon,datalist.get(i).getSite1());
            }
            holder.setText(R.id.tv_title, datalist.get(i).getTitle());//标题
            holder.setText(R.id.tv_content2, datalist.get(i).getFrom());
            holder.setText(R.id.tv_content, datalist.get(i).getGameType());
        }
    }
}
