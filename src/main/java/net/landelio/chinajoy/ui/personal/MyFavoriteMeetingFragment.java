/*
 * Shows a list of favorite meetings that refreshes on pull and loads one page at a time from a
 * server endpoint. A getList AsyncTask posts page and limit in the background and parses each
 * returned item into a MyFavoriteCollection. Back on the main thread it appends those rows to
 * testDataList, which HyAdapter renders. onResume and pull-down cancel the running task, clear the
 * list and restart at page 1, while pull-up asks for the next page and appends it. Tapping a row
 * opens DiscussionMeetingDetailsActivity with that meeting's id.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import net.landelio.chinajoy.entity.MyFavoriteViewHolderCollection;
import net.landelio.chinajoy.ui.fragment.BaseFragment;
import net.landelio.chinajoy.ui.home.DiscussionMeetingDetailsActivity;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心 - 我的收藏 - 会议显示
 */
public class MyFavoriteMeetingFragment extends BaseFragment {


    private PullToRefreshListView pull;
    private HyAdapter hdAdapter;
    private JSONObject jsonObject;
    /**
     * Page number for the next request. It is reset to 1 on every reload and goes up by one on
     * each pull-up, and limit is the page size sent with it.
     */
    private int page = 1;
    private int limit = 10;
    private Context mContext;
    /**
     * The task currently tied to the list. A fresh instance replaces it before every execute,
     * because an AsyncTask can run only once.
     */
    private getList getList = new getList(getContext());
    MyFavoriteViewHolderCollection viewHolder = new MyFavoriteViewHolderCollection();
    /**
     * title, time, site1 and site2 are overwritten with the views of the row being filled in
     * getView.
     */
    TextView title = viewHolder.getTitle();
    TextView time = viewHolder.getTime();
    TextView site1 = viewHolder.getSite1();
    TextView site2 = viewHolder.getSite2();
    /**
     * Backing list for HyAdapter and for click lookups. It is only read or changed from
     * main-thread callbacks: onPostExecute, onResume, the refresh listener, getView and the click
     * handler.
     */
    private List<MyFavoriteCollection> testDataList = new ArrayList<MyFavoriteCollection>();



    @Override
    public int getLayoutId() {
        return R.layout.my_favorite_list;
    }

    @Override
    public void initUi(View view) {

        pull = view.findViewById(R.id.my_favorite_list);
        // mContext is kept here so later tasks and the click intent have a context. init must come
        // after pull is assigned, because it registers listeners and labels on it.
        mContext = getContext();
        init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Relies on pull having been assigned in initUi before this runs, since the click listener
        // is attached to it.
        super.onActivityCreated(savedInstanceState);
        /**
         * 跳转到详情页面
         */

        pull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, DiscussionMeetingDetailsActivity.class);
                // The pull-to-refresh list counts its header row in position, so subtracting one
                // maps a tap onto testDataList. Tapping the first meeting gives position 1 and
                // index 0.
                intent.putExtra("forumId", testDataList.get(position - 1).getId());
                startActivity(intent);

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag","页面事件加载完成");

    }

    //初始化方法
    public void init() {
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Cancelling first matters: a cancelled AsyncTask skips onPostExecute, so an older
                // load cannot append its rows to the list that is about to be cleared.
                getList.cancel(true);
                testDataList.clear();
                // hdAdapter stays null until the first non-empty load creates it, hence the check.
                if (hdAdapter != null) {
                    hdAdapter.notifyDataSetChanged();
                }
                getList = new getList(mContext);
                page = 1;
                getList.execute(page, limit);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up appends, with no cancel or clear. Starting from page 1 with limit 10,
                // this requests page 2, and its rows are added after the first ten.
                page++;
                getList = new getList(mContext);
                getList.execute(page, limit);
            }
        });

        //显示上下拉布局
        ILoadingLayout startLabels = pull.getLoadingLayoutProxy(true, false);
        //下拉刷新
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 下拉刷新
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新中
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 松开刷新


        ILoadingLayout endLabels = pull.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));// 上拉加载
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));// 加载中
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));// 松开加载

    }


    @Override
    public void onDestroy() {
        // Cancels any pending request so its result is not delivered after the fragment is
        // destroyed.
        getList.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from scratch: cancel, clear, notify, then request page 1 again.
        // Only this and the refresh callbacks start a load, so this also does the first fetch.
        getList.cancel(true);
        testDataList.clear();
        if (hdAdapter != null) {
            hdAdapter.notifyDataSetChanged();
        }
        page = 1;
        getList = new getList(mContext);
        getList.execute(page, limit);
    }

    /**
     * 接口请求
     */
    public class getList extends AsyncTask<Integer, Void, String> {

        /**
         * Each task keeps its own rows, which are filled off the main thread and merged into
         * testDataList only in onPostExecute. msg holds the server's message when the code is not
         * 200.
         */
        private Context mContext;
        private List<MyFavoriteCollection> rows = new ArrayList<MyFavoriteCollection>();
        private String msg;


        public getList(Context mContext) {
            this.mContext = mContext;

        }


        @Override
        protected String doInBackground(Integer... params) {
            // params arrive in execute order, page first and then limit, and both are sent as
            // strings.
            String page = params[0].toString();
            String limit = params[1].toString();
            try {
                /**
                 * 获取我的收藏列表数据
                 */
                Map<String, String> data = new HashMap<>();
                data.put("page", page);
                data.put("limit", limit);
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expoapp.example/user/info/collect/forum", data);
                if (jsonObject.optString("code") != null) {
                    // Only code 200 turns the data array into rows, and any other code stores msg
                    // for a toast. An exception anywhere here, such as a missing field or a code
                    // that is not an Integer, is printed, and the rows parsed before it are kept.
                    if ((Integer) jsonObject.get("code") == 200) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is parsed again from its string form. The fields id,
                            // name, date, addr1 and addr2 must all be present: name becomes the
                            // title, date becomes the time, and addr1 and addr2 become site1 and
                            // site2.
                            JSONObject jsonObject1 = new JSONObject(array.get(i).toString());
                            MyFavoriteCollection myFavoriteCollection = new MyFavoriteCollection();
                            myFavoriteCollection.setId(jsonObject1.get("id").toString());
                            myFavoriteCollection.setTitle(jsonObject1.get("name").toString());
                            myFavoriteCollection.setTime(jsonObject1.get("date").toString());
                            myFavoriteCollection.setSite2(jsonObject1.get("addr2").toString());
                            myFavoriteCollection.setSite1(jsonObject1.get("addr1").toString());
                            rows.add(myFavoriteCollection);
                        }
                    } else {
                        msg = jsonObject.optString("msg");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // onPostExecute does not use this returned string; it reads rows and msg instead.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String getAccountResult) {
            super.onPostExecute(getAccountResult);
            // Rows are appended, so pull-up pages add up. A pull-up that returns nothing leaves a
            // non-empty list showing its content rather than the empty state.
            testDataList.addAll(rows);
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            // An empty list shows the empty state. Otherwise the adapter is set once and refreshed.
            // The pull animation is ended either way.
            if (testDataList.size() > 0) {
                getStateLayout().showContent();

                // The adapter is attached only once, on the first non-empty result. Later loads
                // reuse it and only notify it.
                if (pull.getRefreshableView().getAdapter() == null) {
                    hdAdapter = new HyAdapter();
                    pull.setAdapter(hdAdapter);
                }
                hdAdapter.notifyDataSetChanged();
            } else {
                getStateLayout().showEmpty(R.string.empty_collection, R.string.empty_collection_en, R.mipmap.personal_collection_empty_img);
            }
            pull.onRefreshComplete();

        }
    }


    /**
     * 填充数据
     */
    class HyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // Count and items come straight from testDataList, so positions here are data indexes
            // without the header offset.
            return testDataList.size();
        }

        @Override
        public Object getItem(int position) {

            return testDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyFavoriteCollection myFavoriteCollection = testDataList.get(position);
            if (null == convertView) {

                // New rows are inflated from collection_list_3 without a parent. The four text
                // views are looked up by id on both branches, so each row writes into its own
                // views.
                convertView = LayoutInflater.from(requireContext()).inflate(R.layout.collection_list_3, null);

                title = convertView.findViewById(R.id.hy_title1);
                time = convertView.findViewById(R.id.hy_title2);
                site1 = convertView.findViewById(R.id.hy_title3);
                site2 = convertView.findViewById(R.id.hy_title4);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyFavoriteViewHolderCollection) convertView.getTag();
                // 复用的行需使用它自己的控件
                title = convertView.findViewById(R.id.hy_title1);
                time = convertView.findViewById(R.id.hy_title2);
                site1 = convertView.findViewById(R.id.hy_title3);
                site2 = convertView.findViewById(R.id.hy_title4);
            }


            title.setText(myFavoriteCollection.getTitle());
            time.setText(myFavoriteCollection.getTime());
            site1.setText(myFavoriteCollection.getSite1());
            site2.setText(myFavoriteCollection.getSite2());

            return convertView;
        }

    }

}
