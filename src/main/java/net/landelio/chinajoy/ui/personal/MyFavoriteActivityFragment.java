/*
 * Shows the user's favorited activities in a pull-to-refresh list, fetched ten rows per page from
 * a server. Each load hands page and limit to a getList AsyncTask. The task posts them on a
 * background thread, parses the reply's "data" array into MyFavoriteCollection rows, and then, on
 * the UI thread, appends those rows to testDataList, which HdAdapter reads. Pulling down or
 * resuming cancels the running task, clears the list and starts again at page 1, while pulling up
 * asks for the next page and appends to it. Tapping a row opens ExhibitorDetailActivity with that
 * row's id.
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
import net.landelio.chinajoy.ui.home.ExhibitorDetailActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavoriteActivityFragment extends BaseFragment {
    private PullToRefreshListView pull;
    private HdAdapter hdAdapter;
    private Context mContext;
    /**
     * The 1-based page to request. Pull-down and onResume reset it to 1, and pull-up adds one
     * before executing, so after two pull-ups the request carries page 3.
     */
    private int page = 1;
    private JSONObject jsonObject;
    /**
     * Rows per request, sent as the form value "10".
     */
    private int limit = 10;
    /**
     * Holds the latest task so pull-down, onResume and onDestroy can cancel it. An AsyncTask can
     * execute only once, so every load assigns a fresh instance here.
     */
    private getList getList = new getList(getContext());
    /**
     * The TextView and ImageView fields below start from this holder's getters, but getView
     * replaces them with views found in the current row before writing to them.
     */
    MyFavoriteViewHolderCollection viewHolder = new MyFavoriteViewHolderCollection();
    TextView activity = viewHolder.getActivity();
    TextView activity_remark = viewHolder.getActivity_remark();
    ImageView imageView = viewHolder.getImageView();
    /**
     * Rows read by HdAdapter. It is cleared by the refresh handler and onResume and filled by
     * onPostExecute, all on the UI thread.
     */
    private List<MyFavoriteCollection> testDataList = new ArrayList<>();
    /**
     * Glide options shared by every row image: centre-crop, the default activity image while
     * loading and on error, no disk cache, and rounded corners through GlideRoundTransform(8).
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder( R.mipmap.img_home_activity_default)
            .error(R.mipmap.img_home_activity_default)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));

    @Override
    public void initUi(View view) {
        // init uses pull, so the list must be found before it is called.
        pull = (PullToRefreshListView) view.findViewById(R.id.my_favorite_list);
        mContext = getContext();
        init();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pull.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent go = new Intent(mContext, ExhibitorDetailActivity.class);
                // position counts the header row that the pull-to-refresh list places above the
                // data, so the first favorite arrives as 1 and maps to index 0.
                go.putExtra("exhibitorActivityId", testDataList.get(position-1).getId());
                startActivity(go);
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
        Log.i("tag", "页面事件加载完成");
    }

    public void init() {
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying at once stops the old rows from showing while page 1
                // reloads.
                testDataList.clear();
                if (hdAdapter != null) {
                    hdAdapter.notifyDataSetChanged();
                }
                // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the old
                // task's rows are not appended on top of the new page 1.
                getList.cancel(true);
                getList = new getList(mContext);
                page = 1;
                getList.execute(page, limit);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // Old rows are kept, and the new task's rows are appended after them in
                // onPostExecute.
                page++;
                getList = new getList(mContext);
                getList.execute(page, limit);
            }
        });

        // The (true, false) proxy addresses the top, pull-down indicator, and the (false, true)
        // call below addresses the bottom, pull-up one.
        ILoadingLayout StartLabels = pull.getLoadingLayoutProxy(true, false);
        StartLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));//刚下拉时，显示的提示
        StartLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));//刷新时
        StartLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));//下拉达到一定距离时，显示的提示

        ILoadingLayout EndLabels = pull.getLoadingLayoutProxy(false, true);
        EndLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));//刚上拉时，显示的提示
        EndLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));//加载时
        EndLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));//上拉达到一定距离时，显示的提示
    }

    @Override
    public void onDestroy() {
        // Cancelling keeps a pending onPostExecute from touching the list or the state layout
        // after the fragment is destroyed.
        getList.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1. After paging to 3, a resume lists page 1's rows again.
        getList.cancel(true);
        testDataList.clear();
        if (hdAdapter != null) {
            hdAdapter.notifyDataSetChanged();
        }
        getList = new getList(mContext);
        page = 1;
        getList.execute(page, limit);
    }

    /**
     * Reads testDataList directly, so any change to that list must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    class HdAdapter extends BaseAdapter {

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
            MyFavoriteCollection myFavoriteCollection = testDataList.get(position);
            // A new row is inflated without a parent, and a recycled one is reused. In both cases
            // its child views are looked up again by id.
            if (convertView == null) {
                convertView = LayoutInflater.from(requireContext()).inflate(
                        R.layout.my_favorite_activity, null);

                activity = (TextView) convertView.findViewById(R.id.activity_activity);
                activity_remark = (TextView) convertView.findViewById(R.id.activity_activity_remark);
                imageView=(ImageView)convertView.findViewById(R.id.activity_image) ;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyFavoriteViewHolderCollection) convertView.getTag();
                activity = (TextView) convertView.findViewById(R.id.activity_activity);
                activity_remark = (TextView) convertView.findViewById(R.id.activity_activity_remark);
                imageView = (ImageView) convertView.findViewById(R.id.activity_image);
            }

            activity.setText(myFavoriteCollection.getActivity());
            activity_remark.setText(myFavoriteCollection.getActivity_remark());
            // An empty image value loads the bundled img_home_activity drawable. Any other value
            // is handed to Glide as the image source, and both go through options.
            if ("".equals(myFavoriteCollection.getSite1())) {
                Glide.with(mContext).load(mContext.getResources().getDrawable( R.mipmap.img_home_activity)).apply(options).into(imageView);
            } else  {
                Glide.with(mContext).load(myFavoriteCollection.getSite1()).apply(options).into(imageView);
            }

            return convertView;
        }

    }

    public class getList extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private List<MyFavoriteCollection> rows = new ArrayList<>();
        private String message;

        /**
         * The context is used only for the toast in onPostExecute.
         */
        public getList(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // The arguments arrive as execute(page, limit), so integers[0] is the page and
            // integers[1] the limit, each sent as a string such as "2" and "10".
            String page = integers[0].toString();
            String limit = integers[1].toString();

            try {
                Map<String, String> map = new HashMap<>();
                map.put("page", page);
                map.put("limit", limit);
                // Runs off the UI thread and stores the reply in the fragment's jsonObject field.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-app.example/user/info/collect/activity", map);
                if (jsonObject.optString("code") != null) {
                    // The cast needs "code" to be stored as an integer. A code of 200 parses the
                    // rows, and any other integer puts "msg" into message for a toast.
                    if ((int) jsonObject.get("code") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is parsed into its own JSONObject. A missing id, name,
                            // intro or image key throws and ends the loop, and rows added before
                            // it stay in rows.
                            JSONObject temp = new JSONObject(jsonArray.get(i).toString());
                            MyFavoriteCollection myFavoriteCollection = new MyFavoriteCollection();
                            myFavoriteCollection.setId(temp.get("id").toString());
                            myFavoriteCollection.setActivity(temp.get("name").toString());
                            myFavoriteCollection.setActivity_remark(temp.get("intro").toString());
                            myFavoriteCollection.setSite1(temp.get("image").toString());
                            rows.add(myFavoriteCollection);
                        }
                    } else {
                        message = jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                // Any failure, from the request, the cast or parsing, is only printed.
                // onPostExecute still runs with whatever rows were collected.
                e.printStackTrace();
            }
            // onPostExecute passes this string on to super and reads nothing else from it.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread and appends this page after earlier ones. For page 1 the list
            // was cleared before the task started, so only the new rows remain.
            testDataList.addAll(rows);
            if (message != null) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
            // Any rows, including ones kept from earlier pages, show the content through the
            // list's single adapter. A list with no rows shows the empty-collection state.
            if (testDataList.size() > 0) {
                getStateLayout().showContent();
                // The adapter is attached the first time rows arrive, and later loads only notify
                // it.
                if (pull.getRefreshableView().getAdapter() == null) {
                    hdAdapter = new HdAdapter();
                    pull.setAdapter(hdAdapter);
                }
                hdAdapter.notifyDataSetChanged();
            } else {
                getStateLayout().showEmpty(R.string.empty_collection, R.string.empty_collection_en, R.mipmap.personal_collection_empty_img);
            }
            // on both branches, so a pull that brings no rows also ends its indicator
            pull.onRefreshComplete();

        }
    }

    @Override
    public int getLayoutId() {
        // The commodity fragment returns the same layout, so both share the my_favorite_list view
        // id.
        return R.layout.my_favorite_list;
    }
}
