/*
 * Shows the user's favorited exhibitors as a pull-to-refresh list that is fetched one page at a
 * time from the collect/exhibition endpoint. onResume and pull-down clear the shared testDataList
 * and start a getList task for page 1, and pull-up starts a task for the next page. Each getList
 * parses one page off the main thread, then appends it to testDataList, sets or notifies
 * ZsAdapter, and ends the refresh animation. Clicking a row opens the exhibitor detail activity
 * with that row's id.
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
import net.landelio.chinajoy.entity.MyFavoriteExhibitorData;
import net.landelio.chinajoy.entity.MyFavoriteExhibitorViewHolder;
import net.landelio.chinajoy.ui.fragment.BaseFragment;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesDeailActivity;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavoriteExhibitorFragment extends BaseFragment {
    private Context mContext;

    /**
     * Holds the most recent task. Every load replaces it, and onDestroy, onResume and pull-down
     * cancel whichever task it holds.
     */
    private getList getList = new getList(this.getContext());
    private ZsAdapter zsAdapter;
    /**
     * Pull-down and onResume reset this to 1 and each pull-up adds one, so the second pull-up
     * after a reset asks for page 3 with limit 10.
     */
    private int page = 1;
    private int limit = 10;
    private JSONObject jsonObject;


    /**
     * Every loaded row in list order. ZsAdapter reads this list directly, so each change must be
     * followed by notifyDataSetChanged on the main thread.
     */
    private List<MyFavoriteExhibitorData> testDataList = new ArrayList<>();
    private PullToRefreshListView pull;
    /**
     * The holder and text views are shared. getView reassigns code and name before writing to
     * them, so their values only matter within one getView call.
     */
    MyFavoriteExhibitorViewHolder viewHolder = new MyFavoriteExhibitorViewHolder();
    TextView code = viewHolder.getCode();
    TextView name = viewHolder.getName();

    @Override
    public int getLayoutId() {
        return R.layout.my_favorite_list;
    }

    @Override
    public void initUi(View view) {
        pull = view.findViewById(R.id.my_favorite_list);
        mContext = getContext();
        init();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pull.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //点击进入展商详情
                Intent intent = new Intent(mContext, ExhibitorDirectoriesDeailActivity.class);
                // Position 0 belongs to the pull-to-refresh header row ahead of the data, so the
                // clicked position minus one gives the entry.
                intent.putExtra("exhibitionExhibitorId",testDataList.get(i-1).getId());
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



    public void init(){
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                getList.cancel(true);
                // The old task was cancelled just above, so AsyncTask skips its onPostExecute and
                // it cannot append rows after this clear. The adapter is then told that the list
                // is empty.
                testDataList.clear();
                if (zsAdapter != null) {
                    zsAdapter.notifyDataSetChanged();
                }
                // A fresh task is created because an AsyncTask instance can be executed only once.
                getList = new getList(mContext);
                page = 1;
                getList.execute(page,limit);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载更多
                page++;
                // Unlike pull-down, this does not cancel the running task or clear the list, so
                // the new page is appended after the existing rows.
                getList = new getList(mContext);
                getList.execute(page,limit);

            }
        });
        // The header-only proxy (true, false) sets the pull-down labels, and the footer-only proxy
        // below sets the pull-up labels.
        ILoadingLayout startLabels = pull.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下拉达到一定距离时，显示的提示
        //加载更多
        ILoadingLayout endLabels = pull.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));// 加载时
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));// 上拉达到一定距离时，显示的提示
    }

    public class getList extends AsyncTask<Integer, Void, String> {

        private Context mContext;
        /**
         * Holds only the rows parsed by this task. They are appended to testDataList in
         * onPostExecute on the main thread, not from the background thread.
         */
        private List<MyFavoriteExhibitorData> loaded = new ArrayList<>();
        private String errorMsg;

        public getList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(Integer... params) {
            String page = params[0].toString();
            String limit = params[1].toString();
            try {
                Map<String, String> map = new HashMap<>();
                map.put("page", page);
                map.put("limit", limit);
                // Any exception from here on is caught and printed, and rows parsed before it stay
                // in loaded. Causes include a network error, a code that is not an Integer, a null
                // data array, or a missing booths, name or id key. For example, a missing name in
                // the third item keeps the first two items.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.fairhub.example/user/info/collect/exhibition", map);
                if (jsonObject.optString("code") != null) {
                    if ((Integer) jsonObject.get("code") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subObj = new JSONObject(jsonArray.get(i).toString());
                            //将数据加到testDataList，为每个item添加内容
                            MyFavoriteExhibitorData friendListVo = new MyFavoriteExhibitorData();
                            friendListVo.setCode(subObj.get("booths").toString());
                            friendListVo.setName(subObj.get("name").toString());
                            friendListVo.setId(subObj.get("id").toString());

                            loaded.add(friendListVo);
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        errorMsg = msg;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Partial rows from a failed fetch are appended too.
            testDataList.addAll(loaded);
            if (errorMsg != null) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
            // This runs on the main thread after the fetch. The adapter is set once and then
            // notified of changes, and an empty list shows the empty-collection state instead.
            if (testDataList.size()>0){
                getStateLayout().showContent();
                if (pull.getRefreshableView().getAdapter() == null) {
                    zsAdapter = new ZsAdapter();
                    pull.setAdapter(zsAdapter);
                } else {
                    zsAdapter.notifyDataSetChanged();
                }
            }else {
                getStateLayout().showEmpty(R.string.empty_collection,R.string.empty_collection_en,R.mipmap.personal_collection_empty_img);
            }
            pull.onRefreshComplete();
        }
    }



    class ZsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return testDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return testDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The two text views are looked up on every call, whether the row is newly inflated or
            // recycled, and then this row's code and name are written into them.
            final MyFavoriteExhibitorData data = testDataList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(requireContext()).inflate(R.layout.collection_list_1, null);
                code = convertView.findViewById(R.id.textView_zsdm);
                name = convertView.findViewById(R.id.textView_zsmz);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyFavoriteExhibitorViewHolder) convertView.getTag();
                // 复用的行需使用它自己的控件
                code = convertView.findViewById(R.id.textView_zsdm);
                name = convertView.findViewById(R.id.textView_zsmz);
            }
            code.setText(data.getCode());
            name.setText(data.getName());

            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        getList.cancel(true);
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page 1 is reloaded on every resume, including the return from the detail activity.
        // Cancelling first keeps an earlier task's rows out of the cleared list.
        getList.cancel(true);
        testDataList.clear();
        if (zsAdapter != null) {
            zsAdapter.notifyDataSetChanged();
        }
        getList = new getList(mContext);
        page = 1;
        getList.execute(page,limit);
    }
}
