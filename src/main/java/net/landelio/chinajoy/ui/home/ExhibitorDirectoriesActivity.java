/*
 * Shows a paged list of exhibitors fetched from a server, with a row of hall buttons that filter
 * the list by hall. initUI reads the user's pid, starts the exhibitor load (GetList) and the
 * hall-title load (GetTitleList2) together, and wires item taps, search and back. Both tasks
 * ignore their execute arguments and read the activity's pid, page, limit and filter fields when
 * they run, and both write the shared jsonObject field. Pull-down and hall selection clear
 * testDataList and reset page to 1 before a new GetList, while pull-up advances page and appends.
 * When the hall titles arrive, Zginit turns them into buttons.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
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
import net.landelio.chinajoy.entity.ZhSonSelect;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;
import net.landelio.chinajoy.util.WordWrapView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExhibitorDirectoriesActivity extends BaseActivity {
    private Context mContext;
    private JSONObject jsonObject;
    private MyListAdapter myListAdapter;
    private boolean isCheck;
    private PullToRefreshListView listView;
    private String pid = "";
    /**展会ID*/
    private String exhibitionId = "";
    /**展馆ID*/
    private String hallId = "";

    private ImageView back_login;
    private LinearLayout ex_search;

    /**
     * One-based page number sent with each request; pull-up raises it and a failed load lowers it
     * again, never below 1.
     */
    private int page = 1;
    /**
     * Rows requested per page, sent as the limit parameter.
     */
    private int limit = 10;

    // Spinner选中项适配
    private Spinner mSpinner = null;
    private ArrayAdapter<String> adapter;
    private List<String> spinnerlist ;

    private WordWrapView btn_forEach;
    private List<ZhSonSelect> zhSonSelectlisg = new ArrayList<ZhSonSelect>();
    /**
     * Halls in the order the server returned them; Zginit relies on button i matching entry i of
     * this list.
     */
    private List<ZhSonSelect> zhSonSelectlisg2 = new ArrayList<ZhSonSelect>();

    /**
     * Rows accumulated across all loaded pages; the adapter and the item-click handler both index
     * into it.
     */
    private List<MyFavoriteExhibitorData> testDataList = new ArrayList<>();

    /**
     * Starting instances give cancel() a target; initUI replaces both before running them.
     */
    private GetList getList = new GetList(this);
    private GetTitleList2 getTitleList2 = new GetTitleList2(this);
    @Override
    public void initUI() {
        CrashHandler.getInstance().init(this);
        mContext = this;
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        HashMap<String, Object> userMap = userSharedHelper.read();
        ex_search = (LinearLayout) findViewById(R.id.ex_search);

       pid =  (String) userMap.get("pid");
        getList = new GetList(mContext);
        // Called with no arguments; the task reads page (1) and limit (10) from the fields
        // instead.
        getList.execute();
        getTitleList2 = new GetTitleList2(mContext);
        getTitleList2.execute();
        listView = (PullToRefreshListView) findViewById(R.id.lv);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(ExhibitorDirectoriesActivity.this,ExhibitorDirectoriesDeailActivity.class);
                // The pull-to-refresh list puts its loading header at position 0, so rows start at
                // 1: tapping the first exhibitor gives position 1 and reads testDataList index 0.
                intent.putExtra("exhibitionExhibitorId",testDataList.get(position-1).getId());
                startActivity(intent);;
            }
        });

        init();
        search();
            CloseTheCurrent();

    }
    public void search() {
        ex_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExhibitorDirectoriesActivity.this,ExhibitorDirectoriesSearchActivity.class);
                startActivity(intent);
            }
        });
    }
    private void CloseTheCurrent() {
        back_login = (ImageView) findViewById(R.id.back_login);
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public void init() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /**
             * 下拉刷新
             * @param refreshView
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                testDataList.clear();
                // An AsyncTask instance runs only once, so every load needs a new GetList. A load
                // still running would add its old rows after the clear, so it is cancelled.
                getList.cancel(true);
                getList = new GetList(mContext);
                // The task reads the page field in the background, so resetting it here is what
                // makes it request the first page; the execute arguments are not read.
                page = 1;
                getList.execute(page,limit);
            }

            /**
             * 上拉加载
             * @param refreshView
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the task starts so it requests the next page; if page is 3 and
                // that load fails, onPostExecute steps it back to 2.
                page++;
                getList = new GetList(mContext);
                getList.execute(page,limit);
            }
        });
        //设置下拉刷新的文本
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下拉达到一定距离时，显示的提示
        //设置上拉加载的文本
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));// 加载时
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));// 上拉达到一定距离时，显示的提示
    }
    /**
     * 生成展馆标题按钮，点击按展馆筛选列表
     */
    private void Zginit() {

        btn_forEach = (WordWrapView) findViewById(R.id.btn_forEach);

        // Clears any earlier buttons so a rebuild does not add them twice.
        btn_forEach.removeAllViews();

        for (int index = 0; index < zhSonSelectlisg2.size(); index++) {
            // Each inflated wrapper holds one add_button; buttons are added in list order, which
            // keeps child index equal to hall index.
            LinearLayout add_btn2 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_btn2, null);
            final Button bt = (Button) add_btn2.findViewById(R.id.add_button);
            bt.setText(zhSonSelectlisg2.get(index).getName());
            bt.setHeight(55);
            btn_forEach.addView(add_btn2);
        }
        // A second pass attaches listeners; each captures its own button as bt so it can test and
        // toggle that button's selection.
        for (int i = 0; i < btn_forEach.getChildCount(); i++) {
            final Button bt = (Button) btn_forEach.getChildAt(i).findViewById(R.id.add_button);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The overlay is hidden by the new GetList's onPostExecute; the cancelled task
                    // does not reach onPostExecute, so it never hides it.
                    showProgressBarUnableTouchOutside();
                    // Tapping the selected hall again removes the hall filter and reloads every
                    // hall from page 1.
                    if (bt.isSelected()) {
                        // 取消选中时清除展馆筛选
                        bt.setSelected(false);
                        testDataList.clear();
                        page =1;
                        hallId = "";
                        getList.cancel(true);
                        getList = new GetList(mContext);
                        getList.execute();
                    } else {
                        // Selection is single: all buttons are cleared first, then only the tapped
                        // one is set.
                        for (int i = 0; i < btn_forEach.getChildCount(); i++) {
                            Button b = (Button) btn_forEach.getChildAt(i).findViewById(R.id.add_button);
                            b.setSelected(false);
                        }
                        bt.setSelected(true);
                        // 按选中的展馆重新加载列表
                        for (int i = 0; i < btn_forEach.getChildCount(); i++) {
                            boolean selected = btn_forEach.getChildAt(i).findViewById(R.id.add_button).isSelected();
                            if (selected){
                                testDataList.clear();
                                page = 1;
                                hallId = zhSonSelectlisg2.get(i).getId();
                                getList.cancel(true);
                                getList = new GetList(mContext);
                                getList.execute();
                            }
                        }
                    }
                }
            });

        }




    }



    @Override
    public void onDestroy() {
        // A cancelled AsyncTask skips onPostExecute, so neither task updates the views after the
        // activity is destroyed.
        getList.cancel(true);
        getTitleList2.cancel(true);
        super.onDestroy();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_exhibitor_directories;
    }

    // 完成List列表显示
    public class GetList extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        /**
         * Rows are gathered here off the main thread and merged into testDataList only in
         * onPostExecute, which runs on the main thread.
         */
        private List<MyFavoriteExhibitorData> rows = new ArrayList<>();
        /**
         * Set for a non-200 code or any exception, but not when the response has no code at all.
         */
        private boolean failed;
        private String msg;

        public GetList(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                String get_url = "https://app.exhibition.example/exhibitors/namelist";
                Map<String, String> params2 = new HashMap<String, String>();
                // All request values are read now, at run time, so a hall tap that changes hallId
                // just before execute is included.
                params2.put("pid",pid);
                params2.put("exhibitionId",exhibitionId);
                params2.put("hallId",hallId);
                params2.put("page",page + "");
                params2.put("limit",limit+ "");
                jsonObject = OkHttpReleaseUtil.getInstance().postData(get_url, params2);

                // optString returns an empty string when code is missing, so such a response is
                // skipped: no rows, no message and failed stays false.
                if (!"".equals(jsonObject.optString("code"))) {
                    // The cast needs the value to be a boxed Integer; any other type throws and
                    // lands in the catch below, marking the load failed.
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONArray array = new JSONArray(jsonObject.get("data").toString());

                        for (int i = 0; i < array.length(); i++) {
                            MyFavoriteExhibitorData mFED = new MyFavoriteExhibitorData();
                            // Each array element is turned back into a JSONObject for every field
                            // it reads: booths becomes the code, exhibitorName the name and id the
                            // id used by the detail screen.
                            mFED.setCode(new JSONObject(array.get(i).toString()).get("booths")
                                    .toString());
                            mFED.setName(new JSONObject(array.get(i).toString()).get("exhibitorName")
                                    .toString());
                            mFED.setId(new JSONObject(array.get(i).toString()).get("id")
                                    .toString());
                            rows.add(mFED);
                        }
                    } else {
                        msg = jsonObject.optString("msg");
                        failed = true;
                    }
                }
            } catch (Exception e) {
                failed = true;
                e.printStackTrace();
            }
            // The returned string is not used; onPostExecute works from the task's own fields.
            return String.valueOf(jsonObject);
        }
        @Override
        protected void onPostExecute(String result) {
            hideProgressBar();
            // msg is only set for a non-200 response, so exceptions show no toast.
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            // A failed pull-up gives its page back, so the next pull-up asks for it again.
            if (failed && page > 1) {
                page--;
            }
            testDataList.addAll(rows);

            // The adapter is bound to testDataList once and refreshed on later loads, so the view
            // always shows the whole accumulated list.
            if (myListAdapter == null) {
                myListAdapter = new MyListAdapter<MyFavoriteExhibitorData>(mContext,
                        R.layout.activity_exhibitor_directories_list, testDataList);
                listView.setAdapter(myListAdapter);
            }
            // Ends the spinner for either pull direction; it also runs after hall-filter loads,
            // where no pull started.
            listView.onRefreshComplete();
            myListAdapter.notifyDataSetChanged();
        }
    }
    //自定义适配器
    private class MyListAdapter<MyFavoriteExhibitorData> extends
            MyAdapter<MyFavoriteExhibitorData> {

        /**
         * The type parameter is named MyFavoriteExhibitorData and hides the entity class inside
         * this adapter; the raw list passed in is testDataList.
         */
        public MyListAdapter(Context context, int layoutId, List mDatas) {
            super(context, layoutId, mDatas);
        }

        @Override
        public void convert(ViewHolder vh, MyFavoriteExhibitorData item,final int position) {
            // Reads testDataList by position rather than item; since the adapter was built on that
            // same list, both refer to the same row.
            vh.setText(R.id.list_id, testDataList.get(position).getCode());
            vh.setText(R.id.list_text, testDataList.get(position).getName());
        }
    }

    // 获取展馆标题列表
    public class GetTitleList2 extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private String msg;

        public GetTitleList2(Context context){
            this.mContext = context;
        }
        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Runs once, from initUI, and only needs pid to return the hall titles.
                String get_url = "https://app.exhibition.example/exhibitors/twolist";
                final Map<String, String> params2 = new HashMap<String, String>();
                params2.put("pid",pid);
                jsonObject = OkHttpReleaseUtil.getInstance().postData(get_url, params2);

                if (!"".equals(jsonObject.optString("code"))) {
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONArray array = new JSONArray(jsonObject.get("data").toString());
                        for (int i = 0; i < array.length(); i++) {
                            ZhSonSelect zhSonSelect = new ZhSonSelect();
                            zhSonSelect.setId(new JSONObject(array.get(i).toString()).get("id").toString());
                            zhSonSelect.setName(new JSONObject(array.get(i).toString()).get("name").toString());
                            // Appends without clearing; the task runs once per activity, so the
                            // list is not filled twice.
                            zhSonSelectlisg2.add(zhSonSelect);
                        }
                    } else {
                        // On a non-200 code the server's message is kept for the toast; the hall
                        // list stays empty.
                        msg = jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return String.valueOf(jsonObject);
        }
        @Override
        protected void onPostExecute(String result) {
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            // Builds the buttons even after a failure; with an empty list no hall buttons appear
            // and the list stays unfiltered.
            Zginit();
        }

    }

}
