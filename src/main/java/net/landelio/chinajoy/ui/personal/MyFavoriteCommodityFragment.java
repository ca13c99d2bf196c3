/*
 * Shows the user's favorited products in a pull-to-refresh list, loading ten rows per request from
 * a server. A getList AsyncTask posts page and limit in the background and turns each "data"
 * element into a MyFavoriteCollection with name, price1, max, id and img. Back on the UI thread it
 * appends the rows to testDataList, which SpAdapter renders as title, price, count and image.
 * Pull-down and onResume cancel the running task, clear the rows and restart at page 1, while
 * pull-up requests the next page. Tapping a row opens ShopDetailActivity with the product id.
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
import net.landelio.chinajoy.ui.shop.ShopDetailActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavoriteCommodityFragment extends BaseFragment {
    private PullToRefreshListView pull;
    private SpAdapter spAdapter;
    private Context mContext;
    /**
     * The page to request, starting at 1. Pull-up increments it before executing, so the first
     * pull-up asks for page 2, and a reset sets it back to 1.
     */
    private int page = 1;
    private JSONObject jsonObject;
    /**
     * Rows per page, posted as the string "10".
     */
    private int limit = 10;
    /**
     * The latest task, kept so it can be cancelled. A fresh instance is made for each load because
     * an AsyncTask executes only once.
     */
    private getList getList = new getList(getContext());
    /**
     * Glide settings for every product image: centre-crop, the small store image as placeholder
     * and on error, no disk cache, and corners rounded by GlideRoundTransform(8).
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder( R.mipmap.img_store_default_small)
            .error(R.mipmap.img_store_default_small)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));
    /**
     * getView overwrites these view fields with the current row's children before setting text or
     * images on them.
     */
    MyFavoriteViewHolderCollection viewHolder = new MyFavoriteViewHolderCollection();
    TextView title = viewHolder.getTitle();
    TextView money = viewHolder.getMoney();
    TextView num = viewHolder.getNum();
    ImageView imageView = viewHolder.getImageView();
    /**
     * Rows backing SpAdapter. The refresh handlers, onResume and onPostExecute change it, all on
     * the UI thread.
     */
    private List<MyFavoriteCollection> testDataList = new ArrayList<>();

    @Override
    public void initUi(View view) {
        // init works on pull, so the list is looked up before init is called.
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
                Intent go = new Intent(mContext, ShopDetailActivity.class);
                // The pull-to-refresh list puts a header row ahead of the data, so the tapped
                // position is one past the index in testDataList.
                go.putExtra("productId", testDataList.get(position-1).getId());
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
                // Cancelling first means the old task reaches onCancelled rather than
                // onPostExecute, so it cannot append rows after the list is cleared.
                getList.cancel(true);
                // The notify right after empties the visible list while page 1 is fetched.
                testDataList.clear();
                if (spAdapter != null) {
                    spAdapter.notifyDataSetChanged();
                }
                getList = new getList(mContext);
                page = 1;
                getList.execute(page, limit);
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
                // The earlier pages stay in testDataList, and this page's rows are added after
                // them.
                page++;
                getList = new getList(mContext);
                getList.execute(page, limit);
            }
        });

        // The first proxy changes the pull-down labels at the top, and the second one the pull-up
        // labels at the bottom.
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
        // Stops a running load so that it does not update views after the fragment is gone.
        getList.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1, since the list is cleared first.
        getList.cancel(true);
        testDataList.clear();
        if (spAdapter != null) {
            spAdapter.notifyDataSetChanged();
        }
        page = 1;
        getList = new getList(mContext);
        getList.execute(page, limit);
    }

    /**
     * getCount and getView read testDataList directly. The list must only change on the UI thread,
     * with notifyDataSetChanged after each change.
     */
    class SpAdapter extends BaseAdapter {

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
            // Fresh rows are inflated with no parent, and recycled rows are reused. The four child
            // views are found by id on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(requireContext()).inflate(
                        R.layout.my_favorite_commodity, null);

                title = (TextView) convertView.findViewById(R.id.commodity_title);
                money = (TextView) convertView.findViewById(R.id.commodity_money);
                num = (TextView) convertView.findViewById(R.id.commodity_num);
                imageView=(ImageView)convertView.findViewById(R.id.commodity_image) ;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyFavoriteViewHolderCollection) convertView.getTag();
                title = (TextView) convertView.findViewById(R.id.commodity_title);
                money = (TextView) convertView.findViewById(R.id.commodity_money);
                num = (TextView) convertView.findViewById(R.id.commodity_num);
                imageView = (ImageView) convertView.findViewById(R.id.commodity_image);
            }

            title.setText(myFavoriteCollection.getTitle());
            money.setText(myFavoriteCollection.getMoney());
            num.setText(myFavoriteCollection.getNum());
            // An empty img value shows the bundled img_home_activity drawable. Otherwise Glide
            // loads the value, and both use options.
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
        private List<MyFavoriteCollection> loaded = new ArrayList<>();
        private String errorMessage;

        /**
         * The stored context is only used to show the error toast.
         */
        public getList(Context context) {
            this.mContext = context;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // execute(page, limit) fills integers in that order, so a first pull-up posts page "2"
            // with limit "10".
            String page = integers[0].toString();
            String limit = integers[1].toString();

            try {
                Map<String, String> map = new HashMap<>();
                map.put("page", page);
                map.put("limit", limit);
                // Executes on the background thread and saves the reply in the fragment's shared
                // jsonObject field.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-app.example/user/info/collect/product", map);
                if (jsonObject.optString("code") != null) {
                    // "code" must be an integer for the cast to succeed. On 200 the rows are read,
                    // and on any other integer the "msg" text becomes errorMessage.
                    if ((int) jsonObject.get("code") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing name, price1, max, id or img key throws here, so the loop
                            // stops and only the earlier elements remain in loaded.
                            JSONObject temp = new JSONObject(jsonArray.get(i).toString());
                            MyFavoriteCollection myFavoriteCollection = new MyFavoriteCollection();
                            myFavoriteCollection.setTitle(temp.get("name").toString());
                            myFavoriteCollection.setMoney(temp.get("price1").toString());
                            myFavoriteCollection.setNum(temp.get("max").toString());
                            myFavoriteCollection.setId(temp.get("id").toString());
                            myFavoriteCollection.setSite1(temp.get("img").toString());
                            loaded.add(myFavoriteCollection);
                        }
                    } else {
                        String message = jsonObject.optString("msg");
                        errorMessage = message;
                    }
                }
            } catch (Exception e) {
                // Failures are printed and swallowed, and onPostExecute then adds whatever loaded
                // holds, possibly nothing.
                e.printStackTrace();
            }
            // This value goes only to super.onPostExecute.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This UI-thread step joins the new page onto the existing rows. After a reset the
            // list was emptied first, so it holds page 1 alone.
            testDataList.addAll(loaded);
            if (errorMessage != null) {
                Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT).show();
            }
            // If the list holds any rows, including older pages when a pull-up returned nothing,
            // the content is shown with the adapter. Otherwise the empty-collection state
            // appears.
            if (testDataList.size() > 0) {
                getStateLayout().showContent();
                // A new adapter is built and attached when this fragment has none yet or the list
                // has none attached. Otherwise the existing one is only notified.
                if (spAdapter == null || pull.getRefreshableView().getAdapter() == null) {
                    spAdapter = new SpAdapter();
                    pull.setAdapter(spAdapter);
                }
                // The pull indicator is ended in both branches, so a load that brings no rows
                // still stops its spinner.
                pull.onRefreshComplete();
                spAdapter.notifyDataSetChanged();
            } else {
                pull.onRefreshComplete();
                getStateLayout().showEmpty(R.string.empty_collection, R.string.empty_collection_en, R.mipmap.personal_collection_empty_img);
            }

        }
    }

    @Override
    public int getLayoutId() {
        // The activity fragment returns the same layout, so both fragments use the
        // my_favorite_list view id.
        return R.layout.my_favorite_list;
    }
}
