/*
 * Shows a paged, pull-to-refresh list of shop items requested with name=1, and opens
 * ShopDetailActivity with type 门票 for a tapped row. onCreateView binds
 * MyTicketQuestionnaireAdapter to shopList and starts a ShopTicketTask for page 1. Pull-down
 * clears the list and reloads page 1, and pull-up advances page. Each task posts the stored pid,
 * the page and a limit of 10, and parses a 200 response into Shop objects on the worker thread.
 * For any other code it posts a toast through mHandler. onPostExecute then appends the rows and
 * refreshes the adapter on the main thread. Unlike the spectator list, a failed load does not roll
 * page back.
 */
package net.landelio.chinajoy.ui.shop;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class TicketFragment extends Fragment {
    /**
     * Overwritten inside each task with the stored pid, so the value passed to execute does not
     * decide the request.
     */
    private String exhibitionId;
    private JSONArray jsonData;
    /**
     * Last response body, assigned on the worker thread.
     */
    private JSONObject jsonObject;
    private PullToRefreshListView listView;
    private Context mContext;
    private Thread ther;
    private Thread ther2;
    private String token = "";

    private String jsonString = "";
    private View thisview;
    private ZsAdapter mAdapter = null;
    /**
     * Changed only on the main thread (cleared on create and on pull-down, appended in
     * onPostExecute), with later changes followed by notifyDataSetChanged.
     */
    public List<Shop> shopList = new ArrayList<>();
    private MyTicketQuestionnaireAdapter ticketAdapter;
    /**
     * Built before a context exists; onCreateView cancels and replaces it before anything is
     * executed.
     */
    private ShopTicketTask shopTicketTask = new ShopTicketTask(getContext());

    /**
     * Page number sent with each request; pull-down resets it to 1 and pull-up adds 1.
     */
    private int page = 1;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("接受到的值", String.valueOf(msg.what));
            if (msg.what == 1000) {
                mAdapter = new ZsAdapter(jsonData, mContext);
                setListAdapter(mAdapter);
                Log.i("消息：", "完成。。。。");
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thisview = inflater.inflate(R.layout.fragment_ticket, container, false);
        mContext = getContext();
        listView = (PullToRefreshListView) thisview.findViewById(R.id.shopList);

        // Cancels the held task before the list is cleared, so the load started below fills the
        // empty list.
        shopTicketTask.cancel(true);
        shopList.clear();
        page = 1;
        ticketAdapter = new MyTicketQuestionnaireAdapter(mContext, R.layout.shop_list, shopList);
        listView.setAdapter(ticketAdapter);
        shopTicketTask = new ShopTicketTask(mContext);

        // The array's first string goes into firstParam; the request itself uses page, which is 1
        // here.
        shopTicketTask.execute(new String[]{"1", "1", "10"});

        // BOTH enables the header and footer gestures that call the two listeners set in init.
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



    //点击监听
    private void JumpToOther(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.shopList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                // Row 0 is the pull-to-refresh header, so i - 1 indexes shopList; a tap on the
                // first item gives i = 1 and shopList.get(0).
                intent.putExtra("productId", shopList.get(i - 1).getId());
                intent.putExtra("type", "门票");

                startActivity(intent);
            }
        });
    }

    public void init() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Emptied and announced first, so the view is blank while page 1 loads.
                shopList.clear();
                ticketAdapter.notifyDataSetChanged();

                page=1;
                shopTicketTask = new ShopTicketTask(mContext);

                shopTicketTask.execute(exhibitionId);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Raised before the request and kept even if the load fails, so the next pull-up
                // asks for the page after it.
                page++;
                shopTicketTask = new ShopTicketTask(mContext);
                shopTicketTask.execute(exhibitionId);

            }
        });
        // (true, false) picks only the pull-down header; the (false, true) call below picks only
        // the footer.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);

        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task cancelled before it finishes skips onPostExecute, so it does not touch the list
        // afterwards.
        shopTicketTask.cancel(true);
    }
    private void setListAdapter(ZsAdapter mz) {

    }


    class ViewHolder {
        TextView tv_content;
        TextView tv_content2;
        TextView shop_title;
    }

    //异步
    public class ShopTicketTask extends AsyncTask<String, Void, String> {

        private Context mContext;
        /**
         * Filled on the worker thread; only onPostExecute copies it into shopList on the main
         * thread.
         */
        private List<Shop> loaded = new ArrayList<>();

        /**
         * A new instance is made per load because an AsyncTask can be executed only once.
         */
        public ShopTicketTask(Context context) {
            this.mContext = context;

        }

        @Override
        protected String doInBackground(String... str) {

            // 此处返回的数据将返回到 onPostExecute 方法的参数中
            String firstParam = str[0];

            try {

                UserSharedHelper userSharedHelper = new UserSharedHelper();
                Map<String, String> map = userSharedHelper.read();

                exhibitionId = map.get("pid");


                Map<String, String> parmas = new HashMap<String, String>();//表单信息

                parmas.put("exhibitionId", exhibitionId);
                // name=1 here, while SpectatorFragment sends 3 to the same address.
                parmas.put("name", "1");
                // Read on the worker thread, so it carries the value the listener set before
                // execute.
                parmas.put("page", page + "");
                parmas.put("limit", "10");

                String url = "https://app.expo-mall.example/shopping/lsit";//访问的地址
                OkHttpReleaseUtil uniqueInstance = OkHttpReleaseUtil.getInstance();
                jsonObject = uniqueInstance.postData(url, parmas);//接口第一步 访问url地址
                if (jsonObject.optString("code") != null) {

                    // A missing or non-integer code throws and ends in the catch block, which only
                    // prints it.
                    int code = (Integer) jsonObject.get("code");
                    switch (code) {

                        case 200:

                            // Local array shadowing the field; if data is missing, optJSONArray
                            // gives null and length() throws into the catch block.
                            JSONArray jsonData = jsonObject.optJSONArray("data");
                            for (int i = 0; i < jsonData.length(); i++) {

                                Shop shop = new Shop();

                                // optString turns a missing key into an empty string rather than
                                // an error.
                                shop.setId(new JSONObject(jsonData.get(i).toString()).optString("id"));
                                shop.setImgUrl(new JSONObject(jsonData.get(i).toString()).optString("img"));
                                shop.setTitle(new JSONObject(jsonData.get(i).toString()).optString("name"));
                                shop.setMoney(new JSONObject(jsonData.get(i).toString()).optString("price1"));
                                shop.setBuyNo(new JSONObject(jsonData.get(i).toString()).optString("max"));

                                loaded.add(shop);


                            }


                            break;
                        default:
                            // Copied into a final local so the runnable, which runs later on the
                            // handler's thread, can use it.
                            final String msg = jsonObject.optString("msg");
                            // Toast 只能在主线程显示
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext != null) {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            break;
                    }

                }


            } catch (Exception e) {
                // No toast is shown for exceptions, but onPostExecute still runs, ending the
                // refresh and appending any rows parsed before the failure.
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // Runs on the main thread. The list view is looked up again from thisview before the
            // adapter is notified.
            listView = (PullToRefreshListView) thisview.findViewById(R.id.shopList);

            shopList.addAll(loaded);
            listView.onRefreshComplete();
            ticketAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Binds one Shop to a shop_list row.
     */
    class MyTicketQuestionnaireAdapter extends MyAdapter<Shop> {

        public MyTicketQuestionnaireAdapter(Context context, int layoutId, List<Shop> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, Shop item, int position) {
            holder.setImage(R.id.imagebig, item.getImgUrl());
            holder.setText(R.id.font_title, item.getTitle());
            // Prefixes the money text with ￥, e.g. money "99" shows as ￥99.
            holder.setText(R.id.font_org, "￥" + item.getMoney());
            // Shows the is_g string, a colon, then buyNo.
            holder.setText(R.id.isNum, getResources().getString(R.string.is_g) + ":" + item.getBuyNo());

        }
    }

}
