/*
 * Shows shop items from the shopping list endpoint in a pull-to-refresh list, ten per page, and
 * opens ShopDetailActivity for a tapped item. onCreateView resets paging and starts the first
 * ShopTicketTask. Pulling down clears shopList and reloads page 1; pulling up increments page and
 * appends the next page. Each task gathers results in its own list on the worker thread and adds
 * them to shopList only in onPostExecute, then refreshes the adapter and ends the refresh
 * animation. The page counter, exhibitionId and shopList are shared between the fragment and its
 * tasks, and the current task is cancelled in onDestroy.
 */
package net.landelio.chinajoy.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.Shop;
import net.landelio.chinajoy.ui.collection.ZsAdapter;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听课证列表
 */
public class ListenFragment extends Fragment {
    private View thisview;
    private PullToRefreshListView listView;
    /**
     * Replaced before each load because an AsyncTask runs only once; the field keeps the latest
     * task so it can be cancelled.
     */
    private ShopTicketTask shopTicketTask = new ShopTicketTask(getContext());
    private Context mContext;
    private Thread          ther;
    private Thread ther2;
    private ImageView imageView;
    private String exhibitionId;
    private String token = "";
    private String jsonString = "";
    private ZsAdapter mAdapter = null;
    private MyTicketQuestionnaireAdapter ticketAdapter;
    /**
     * Backs the adapter directly, so it is changed only on the main thread and each change is
     * followed by notifyDataSetChanged.
     */
    public List<Shop> shopList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisview = inflater.inflate(R.layout.fragment_ticket, container, false);
        mContext=getContext();
        listView = thisview.findViewById(R.id.shopList);
        // Cancels any load from a previous view before the list is reset; a cancelled task skips
        // onPostExecute, so its results are not appended to the fresh list.
        shopTicketTask.cancel(true);
        shopList.clear();
        page = 1;
        ticketAdapter = new MyTicketQuestionnaireAdapter(mContext, R.layout.shop_list, shopList);
        listView.setAdapter(ticketAdapter);
        shopTicketTask=new ShopTicketTask(mContext);
        // The request body takes exhibitionId from the saved user data inside the task, not from
        // this argument.
        shopTicketTask.execute(exhibitionId);
        // BOTH enables pull-down (reload) and pull-up (next page); both are handled in init.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        init();
        JumpToOther(thisview);

        return thisview;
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

    private void JumpToOther(View view) {
        listView = view.findViewById(R.id.shopList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                // The pull-to-refresh list counts its header row as position 0, so subtracting one
                // maps position 1 to shopList index 0.
                intent.putExtra("productId", shopList.get(position - 1).getId());
                intent.putExtra("type", "听课证");
                startActivity(intent);
            }
        });
    }

    //当前页
    private int page = 1;
    public void init()  {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing and notifying before the reload leaves the list empty while page 1 is
                // fetched.
                shopList.clear();
                ticketAdapter.notifyDataSetChanged();
                page = 1;
                shopTicketTask=new ShopTicketTask(mContext);
                shopTicketTask.execute(exhibitionId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // page is raised before the request; for example, after two pull-ups from a fresh
                // load, the task asks for page 3.
                page++;
                shopTicketTask = new ShopTicketTask(mContext);
                shopTicketTask.execute(exhibitionId);
            }

        });
        // (true, false) targets only the pull-down header labels, and (false, true) below targets
        // only the pull-up footer.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));// 加载时
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));// 上拉达到一定距离时，显示的提示
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shopTicketTask.cancel(true);
    }


    private void setListAdapter(ZsAdapter mAdapter) {
    }

    class ViewHolder{
        TextView shop_title;
        TextView tv_content;
        TextView tv_content2;
    }
    private JSONObject jsonObject;
    private JSONArray jsonData;
    public class ShopTicketTask extends AsyncTask<String, Void, String>{
        private Context mContext;
        /**
         * Filled off the main thread and merged into shopList only in onPostExecute, so the
         * adapter's list is never touched from the worker.
         */
        private final List<Shop> loaded = new ArrayList<>();
        private String error;
        public ShopTicketTask(Context context) {
            mContext = context;
        }
        @Override
        protected String doInBackground(String... params) {
            String EXc = params[0];
            try {
                UserSharedHelper userSharedHelper = new UserSharedHelper();
                Map<String, String> readMap = userSharedHelper.read();
                // Overwrites the shared field from the saved "pid" on every request, on the worker
                // thread.
                exhibitionId = readMap.get("pid");
                Map<String, String> map = new HashMap<String, String>();
                //展会ID
                map.put("exhibitionId", exhibitionId);
                //商品名称
                map.put("name", "2");
                // page is read when the task runs, so it carries the value set just before
                // execute.
                map.put("page", ""+page);
                map.put("limit", "10");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://service.example/shopping/lsit",map);
                // optString never returns null, so this branch runs for every reply; a missing or
                // non-integer code throws from get and is recorded as error.
                if (jsonObject.optString("code") != null){
                    Integer code = (Integer) jsonObject.get("code");
                    if (code == 200){
                        JSONArray data = jsonObject.optJSONArray("data");
                        for (int i=0; i< data.length(); i++){
                            Shop shop = new Shop();
                            // Each element is re-parsed from its string form; any field missing
                            // from an item becomes an empty string through optString.
                            shop.setId(new JSONObject(data.get(i).toString()).optString("id"));
                            shop.setImgUrl(new JSONObject(data.get(i).toString()).optString("img"));
                            shop.setTitle(new JSONObject(data.get(i).toString()).optString("name"));
                            shop.setMoney(new JSONObject(data.get(i).toString()).optString("price1"));
                            shop.setBuyNo(new JSONObject(data.get(i).toString()).optString("max"));
                            loaded.add(shop);
                        }
                    }else {
                        // On a non-200 code, loaded stays empty, so onPostExecute adds nothing and
                        // only ends the refresh.
                        final String message = jsonObject.optString("msg");
                        // Toast 只能在主线程显示
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // getActivity is checked because the fragment may be detached by
                                // the time the posted toast runs.
                                Context activity = getActivity();
                                if (activity != null) {
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf turns a null exception message into the text "null", so a failure
                // always yields a non-null error and a toast.
                error = String.valueOf(e.getMessage());
            }
            // The returned value carries nothing; onPostExecute reads loaded and error instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            shopList.addAll(loaded);
            ticketAdapter.notifyDataSetChanged();
            // Runs on success and failure alike, so the pull animation stops either way.
            listView.onRefreshComplete();
            if (error != null && getActivity() != null) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 设置适配器
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.i("接受到的值", String.valueOf(msg.what));
            switch (msg.what) {
                case 1000:
                    //设置适配器
                    mAdapter = new ZsAdapter(jsonData, mContext);
                    setListAdapter(mAdapter);
                    Log.i("消息：", "完成。。。。");
                    break;

            }
            super.handleMessage(msg);
        }

    };

    class MyTicketQuestionnaireAdapter extends MyAdapter<Shop> {

        public MyTicketQuestionnaireAdapter(Context context, int layoutId, List<Shop> list) {
            super(context, layoutId, list);
        }
        @Override
        public void convert(MyAdapter.ViewHolder holder, Shop item, int position) {
            holder.setImage(R.id.imagebig, item.getImgUrl());
            holder.setText(R.id.font_title, item.getTitle());
            // Adds the currency sign in front of the price; for example, a price1 of "100" shows
            // as "￥100".
            holder.setText(R.id.font_org, "￥" + item.getMoney());
            // Shows the is_g label, a colon, then the item's max value.
            holder.setText(R.id.isNum, getResources().getString(R.string.is_g)+":" + item.getBuyNo());
        }
    }
}
