/*
 * Shows a paged, pull-to-refresh list of activities whose name matches the typed text, within the
 * exhibition whose id is stored in shared preferences under "pid". Tapping search does several
 * things: it stores the box text, resets to page 1, clears the list and starts a fresh getList
 * task. Pulling down reloads page 1 and pulling up asks for the next page, both with the stored
 * text. Each task posts name, page, limit and exhibitionId and parses the reply into rows off the
 * main thread. Its onPostExecute appends them to testDataList, builds the adapter once and
 * switches between the empty and content views. Tapping a row opens ExhibitorDetailActivity with
 * that row's id.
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
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExhibitorSearchActivity extends BaseActivity {
    private EditText ex_text;
    private ImageView del_text;
    private TextView to_search;
    /**
     * Last submitted query. Refreshes reuse it, so editing the box without tapping search does not
     * change what pull-down or pull-up fetch.
     */
    private String searchText = "";
    private PullToRefreshListView listview;
    private MyListAdapter myListAdapter;
    /**
     * Backing list shared by the adapter and every getList task. It is cleared on a new search or
     * pull-down, and otherwise only grows in onPostExecute.
     */
    private List<MyFavoriteCollection> testDataList = new ArrayList<>();

    /**
     * One-based page number that doInBackground reads directly, so it must be set before a task is
     * executed. With limit 10, page 3 asks for rows 21 to 30.
     */
    private int page = 1;
    private int limit = 10;
    private String exhibitionId = "";
    /**
     * Written by each task's doInBackground and shared by all tasks rather than kept per request.
     */
    private JSONObject jsonObject;
    private ImageView login_back;
    /**
     * Created with the activity but not run until the first search or pull. Keeping one reference
     * lets a new search, pull-down or onDestroy cancel the latest task.
     */
    private ExhibitorSearchActivity.getList getList=new ExhibitorSearchActivity.getList(this);
    @Override
    public void initUI() {
        this.ex_text = (EditText) this.findViewById(R.id.ex_text);//搜索框
        this.to_search = (TextView) this.findViewById(R.id.to_search);//搜索按钮
        this.del_text = (ImageView) this.findViewById(R.id.del_text);//清空文本按钮
        this.listview = findViewById(R.id.listview);
        //获取当前选中展览类型的id
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, Object> pid = userSharedHelper.read();
        // The cast needs the stored "pid" value to be a String. The value is sent as exhibitionId
        // on every request.
        this.exhibitionId = (String) pid.get("pid");
        this.init();//上拉下拉刷新
        this.ToSearch();//搜索
        this.DeleText();//清空文本框
        this.CloseTheCurrent();
        //跳转到详情
        this.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(ExhibitorSearchActivity.this,ExhibitorDetailActivity.class);
                // The click position is one ahead of the index in testDataList, so position 1
                // opens the first row.
                intent.putExtra("exhibitorActivityId",testDataList.get(position-1).getId());
                startActivity(intent);
            }
        });
    }



    //关闭
    private void CloseTheCurrent() {
        this .login_back=(ImageView)this.findViewById(R.id.back_login);
        this.login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExhibitorSearchActivity.this.finish();

            }
        });
    }
    //执行搜索
    private void ToSearch() {
        this.to_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExhibitorSearchActivity.this.searchText = ex_text.getText().toString();
                // An empty box shows a toast and leaves the current list and page untouched. Text
                // of only spaces is not treated as empty and is sent as typed.
                if("".equals(ExhibitorSearchActivity.this.searchText)){
                    Toast.makeText(getApplicationContext(),ExhibitorSearchActivity.this.getResources().getString(R.string.toast_nosearch),Toast.LENGTH_SHORT).show();
                }else {
                    ExhibitorSearchActivity.this.testDataList.clear();
                    ExhibitorSearchActivity.this.page=1;
                    // An AsyncTask instance can execute only once, so every request needs a fresh
                    // one. A load still running would add the old query's rows, so it is cancelled.
                    ExhibitorSearchActivity.this.getList.cancel(true);
                    ExhibitorSearchActivity.this.getList = new ExhibitorSearchActivity.getList(ExhibitorSearchActivity.this);
                    ExhibitorSearchActivity.this.getList.execute();
                }
            }
        });

    }

    //清空搜索框字符
    private void DeleText() {
        //清空字符串
        this.del_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExhibitorSearchActivity.this.ex_text.setText("");
            }
        });
        //关闭图标
        ex_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
                // when the first character is typed or the last one removed.
                if (ex_text.getText().length() != 0) {
                    del_text.setVisibility(View.VISIBLE);
                } else {
                    del_text.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    //上拉下拉刷新
    public void init() {
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 with the last submitted text. Cancelling the old
                // task means its onPostExecute does not run, so its rows cannot refill the cleared
                // list.
                testDataList.clear();
                ExhibitorSearchActivity.this.getList.cancel(true);
                ExhibitorSearchActivity.this.getList = new ExhibitorSearchActivity.getList(ExhibitorSearchActivity.this);
                ExhibitorSearchActivity.this.page=1;
                // These arguments are not read. doInBackground takes page and limit from the
                // fields.
                ExhibitorSearchActivity.this.getList.execute(page,limit);

            }


            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the new task starts because the request reads the
                // field. After one loaded page, a pull-up requests page 2.
                page++;
                ExhibitorSearchActivity.this.getList = new ExhibitorSearchActivity.getList(ExhibitorSearchActivity.this);
                ExhibitorSearchActivity.this.getList.execute(page,limit);

            }
        });

        //支持上拉、下啦刷新
        listview.getLoadingLayoutProxy(true, false).setPullLabel(getResources().getString(R.string.drop_down_refresh));// 下拉
        // These labels go to the (true, false) proxy, which is the top indicator shown while
        // pulling down.
        listview.getLoadingLayoutProxy(true, false).setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新中
        listview.getLoadingLayoutProxy(true, false).setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 放开刷新

        // The (false, true) proxy sets the labels of the bottom indicator, used when pulling up
        // for the next page.
        listview.getLoadingLayoutProxy(false, true).setPullLabel(getResources().getString(R.string.pull_up_loading));//上拉加载更多
        listview.getLoadingLayoutProxy(false, true).setRefreshingLabel(getResources().getString(R.string.is_loading));//加载中
        listview.getLoadingLayoutProxy(false, true).setReleaseLabel(getResources().getString(R.string.release_the_load));//放开加载更多
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_exhibitor_search;
    }
    @Override
    public void onDestroy() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a pending load does
        // not touch the list after the screen closes.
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
     * Posts the current search fields and collects the returned rows on the background thread.
     * onPostExecute then appends them to testDataList and refreshes the list.
     */
    public class getList extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        /**
         * Rows of this request only. They are kept apart from testDataList so the shared list
         * changes only on the main thread, and a cancelled task's rows are never added.
         */
        private final List<MyFavoriteCollection> rows = new ArrayList<>();

        public getList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                Map<String, String> map = new HashMap<>();
                // The fields are read from the activity when the task runs, so they reflect
                // searchText and page as they were set before execute.
                map.put("name", ExhibitorSearchActivity.this.searchText);
                map.put("page", ""+ ExhibitorSearchActivity.this.page);
                map.put("limit", ""+ ExhibitorSearchActivity.this.limit);
                map.put("exhibitionId", ExhibitorSearchActivity.this.exhibitionId);
                String url = "https://service.example/activity";

                jsonObject = OkHttpReleaseUtil.getInstance().postData(url, map);
                if (jsonObject.optString("code") != null) {
                    // The cast needs code to be a JSON integer. Any other type throws into the
                    // catch, which only logs it, so onPostExecute sees no rows from this request.
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONArray jsonArray=jsonObject.optJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            // Each element is re-parsed from its string form. An element missing
                            // id, name, intro or image makes get throw, but rows parsed before it
                            // stay in rows and are still appended.
                            JSONObject newObj = new JSONObject(jsonArray.get(i).toString());
                            MyFavoriteCollection myFavoriteCollection = new MyFavoriteCollection();
                            myFavoriteCollection.setId(newObj.get("id").toString());
                            myFavoriteCollection.setActivity(newObj.get("name").toString());
                            myFavoriteCollection.setActivity_remark(newObj.get("intro").toString());
                            myFavoriteCollection.setSite1(newObj.get("image").toString());
                            rows.add(myFavoriteCollection);
                        }

                    } else {
                        // For a non-200 code, the server's msg is shown and no rows are collected.
                        final String msg = jsonObject.optString("msg");
                        //Toast 需在主线程显示
                        ExhibitorSearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // onPostExecute ignores this string and works from rows.
            return jsonObject != null ? jsonObject.toString() : "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            testDataList.addAll(rows);
            listview.onRefreshComplete();
            // The check covers the whole list, so the empty view appears only when no page has
            // returned rows, such as a new search with no matches. A pull-up that returns nothing
            // keeps the earlier rows showing.
            if (testDataList.size() == 0) {
                ExhibitorSearchActivity.this.getStateLayout(R.id.listview).showEmpty(R.string.empty_search_,R.string.empty_search_en,R.mipmap.search_empty_img);
            } else{
                // The adapter is created once over the full list, so appended pages
                // appear below earlier ones.
                if (ExhibitorSearchActivity.this.myListAdapter == null) {
                    ExhibitorSearchActivity.this.myListAdapter = new ExhibitorSearchActivity.MyListAdapter(ExhibitorSearchActivity.this, R.layout.exhibitor_list, testDataList);
                    ExhibitorSearchActivity.this.listview.setAdapter(myListAdapter);
                }
                // This makes the list view redraw from testDataList, including rows appended after
                // the adapter was built.
                ExhibitorSearchActivity.this.myListAdapter.notifyDataSetChanged();
                ExhibitorSearchActivity.this.getStateLayout(R.id.listview).showContent();
            }
        }
    }
}
