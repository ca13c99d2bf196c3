/*
 * Shows the user's favorited exhibits as a pull-to-refresh list of image rows, fetched one page at
 * a time from the collect/eproduct endpoint. onResume and pull-down clear testDataList and run a
 * getList task for page 1, and pull-up runs a task for the next page. Each task parses one page in
 * the background. On the main thread it either appends the page or, if parsing threw, discards it
 * and steps the page counter back, then binds ZpAdapter or shows the empty state. Clicking a row
 * opens the product detail activity with that row's id.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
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
import net.landelio.chinajoy.ui.home.ExhibitorProductDetailsActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavoriteExhibitsFragment extends BaseFragment {
    private Context mContext;

    private ZpAdapter zpAdapter;
    /**
     * Page numbers start at 1. Pull-down and onResume reset the page to 1, and each pull-up adds
     * one (taken back if that load fails), so with limit 10 the second pull-up after a reset
     * requests page 3.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * Each task's background thread writes the last parsed response here.
     */
    private JSONObject jsonObject;
    /**
     * Holds the most recent task. Every load replaces it, and onDestroy, onResume and pull-down
     * cancel whichever task it holds.
     */
    private getList getList = new getList(getContext());

    /**
     * The holder and its views are shared. getView reassigns all four views before using them, so
     * their values only matter within one getView call.
     */
    MyFavoriteViewHolderCollection viewHolder = new MyFavoriteViewHolderCollection();
    TextView title = viewHolder.getTitle();
    TextView from = viewHolder.getFrom();
    TextView type = viewHolder.getGameType();
    ImageView imageView = viewHolder.getImageView();

    /**
     * Every loaded row in list order. ZpAdapter reads this list directly, so each change must be
     * followed by notifyDataSetChanged on the main thread.
     */
    private List<MyFavoriteCollection> testDataList = new ArrayList<>();
    private PullToRefreshListView pull;

    /**
     * These options apply to every row image: center crop, the default image as placeholder and on
     * error, no disk cache, and a rounded-corner transform.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.img_home_activity_default)
            .error(R.mipmap.img_home_activity_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));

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
                //点击进入展品详情
                Intent intent = new Intent(mContext, ExhibitorProductDetailsActivity.class);
                // Position 0 belongs to the pull-to-refresh header row ahead of the data, so the
                // clicked position minus one gives the entry.
                intent.putExtra("exhibitorParticularsId",testDataList.get(i-1).getId());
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
                // it cannot append rows after this clear or step page back.
                testDataList.clear();
                if (zpAdapter != null) {
                    zpAdapter.notifyDataSetChanged();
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
         * Holds only the rows parsed by this task. onPostExecute appends them on the main thread,
         * and only when the task did not fail.
         */
        private final List<MyFavoriteCollection> loaded = new ArrayList<>();
        /**
         * Set from the server's msg when code is not 200, and shown as a toast.
         */
        private String msg;
        /**
         * Set when doInBackground throws. onPostExecute then drops loaded and steps page back.
         */
        private boolean failed;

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
                // Exceptions from here on come from the request, a code that is not an Integer, a
                // null data array, or an item that is not a JSON object. The optString reads below
                // never throw.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.fairhub.example/user/info/collect/eproduct", map);
                if (jsonObject.optString("code") != null) {
                    if ((Integer) jsonObject.get("code") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject subObj = new JSONObject(jsonArray.get(i).toString());
                            //将数据加到testDataList，为每个item添加内容
                            MyFavoriteCollection friendListVo = new MyFavoriteCollection();
                            // A missing name, type, gameType, id or images key reads as an
                            // empty string, so the rest of this page is still added.
                            friendListVo.setTitle(subObj.optString("name"));
                            friendListVo.setFrom(subObj.optString("type"));
                            friendListVo.setGameType(subObj.optString("gameType"));
                            friendListVo.setId(subObj.optString("id"));
                            friendListVo.setSite1(subObj.optString("images"));

                            loaded.add(friendListVo);
                        }
                    } else {
                        msg = jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                // Any rows parsed before the exception are discarded with the rest of the page.
                // For example, if the third item fails, the first two are not shown either.
                failed = true;
                e.printStackTrace();
            }
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // This runs on the main thread after the fetch. The adapter is set once and then
            // notified of new rows, and an empty list shows the empty-collection state instead.
            if (failed) {
                // This reads the fragment's current counter when the task ends. A failed pull-up
                // for page 3 sets it back to 2, so the next pull-up asks for page 3 again, and it
                // never drops below 1.
                if (page > 1) {
                    page--;
                }
            } else {
                testDataList.addAll(loaded);
            }
            // A non-200 reply adds no rows and does not count as failed, so page is not stepped
            // back in that case.
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            if (testDataList.size()>0){
                getStateLayout().showContent();
                // The adapter is created only when the list has none. The notify below runs in
                // both cases, so later pages refresh the rows already bound.
                if (pull.getRefreshableView().getAdapter() == null) {
                    zpAdapter = new ZpAdapter();
                    pull.setAdapter(zpAdapter);
                }
                zpAdapter.notifyDataSetChanged();
            }else {
                getStateLayout().showEmpty(R.string.empty_collection,R.string.empty_collection_en,R.mipmap.personal_collection_empty_img);
            }
            // Ends the header or footer refresh animation in both branches, including the empty
            // state.
            pull.onRefreshComplete();
        }
    }

    class ZpAdapter extends BaseAdapter {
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
            // All four views are looked up on every call, whether the row is newly inflated or
            // recycled, and then this row's text and image are written into them.
            final MyFavoriteCollection data = testDataList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(requireContext()).inflate(R.layout.collection_list_2, null);
                title = convertView.findViewById(R.id.tv_title);
                from = convertView.findViewById(R.id.tv_content2);
                type = convertView.findViewById(R.id.tv_content);
                imageView = convertView.findViewById(R.id.img_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyFavoriteViewHolderCollection) convertView.getTag();
                // 复用的行需使用它自己的控件
                title = convertView.findViewById(R.id.tv_title);
                from = convertView.findViewById(R.id.tv_content2);
                type = convertView.findViewById(R.id.tv_content);
                imageView = convertView.findViewById(R.id.img_icon);
            }
            title.setText(data.getTitle());
            from.setText(data.getFrom());
            type.setText(data.getGameType());
            // An empty images value, which includes a missing key read by optString, loads the
            // local drawable instead of a URL. Both paths use options, so rounding and the
            // placeholder still apply.
            if ("".equals(data.getSite1())) {
                Glide.with(mContext)
                        .load(mContext.getResources().getDrawable(R.mipmap.img_home_activity))
                        .apply(options)
                        .into(imageView);
            } else {
                Glide.with(mContext)
                        .load(data.getSite1())
                        .apply(options)
                        .into(imageView);
            }

            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling means AsyncTask will not call onPostExecute for this task after the fragment
        // is destroyed.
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
        if (zpAdapter != null) {
            zpAdapter.notifyDataSetChanged();
        }
        getList = new getList(mContext);
        page = 1;
        getList.execute(page,limit);
    }
}
