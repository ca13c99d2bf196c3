/*
 * Shows a paged, pull-to-refresh list of shop items requested with name=3, and opens
 * ShopDetailActivity with type 听课证 for a tapped row. onCreateView binds
 * MyTicketQuestionnaireAdapter to shopList and starts a ShopTicketTask for page 1. Pulling down
 * clears the list and reloads page 1, and pulling up advances page and loads the next one. Each
 * task posts the stored pid, the page and a limit of 10, and turns a 200 response's data array
 * into Shop objects on the worker thread. It then appends them to shopList on the main thread and
 * refreshes the adapter. The page field is shared by the refresh listeners and every task, and a
 * failed load steps it back.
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

public class SpectatorFragment extends Fragment {
    /**
     * Overwritten inside each task with the stored pid, so the request uses that value and not the
     * argument given to execute.
     */
    private String exhibitionId;
    private JSONArray jsonData;
    /**
     * Last response body, assigned on the worker thread in doInBackground.
     */
    private JSONObject jsonObject;
    private PullToRefreshListView listView;
    private Context mContext;
    private String token = "";
    private Thread ther;
    private Thread ther2;
    private String jsonString = "";
    private View thisview;
    private ZsAdapter mAdapter = null;
    /**
     * Changed only on the main thread (cleared in onCreateView and on pull-down, appended in
     * onPostExecute), and each later change is followed by notifyDataSetChanged.
     */
    public List<Shop> shopList = new ArrayList<>();
    private MyTicketQuestionnaireAdapter ticketAdapter;
    /**
     * Built before the fragment has a context; onCreateView cancels it and replaces it before any
     * execute call.
     */
    ShopTicketTask shopTicketTask = new ShopTicketTask(getContext());
    /**
     * Page number sent with each request, starting at 1; pull-down resets it to 1 and pull-up adds
     * 1.
     */
    private int page =1;
    /**
     * A no-arg Handler binds to the looper of the thread that builds the fragment.
     */
    private Handler mHandler = new Handler() {
        // Acts only on what == 1000, wrapping the jsonData field in a ZsAdapter and passing it to
        // setListAdapter; other codes are only logged.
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

        // Cancels whatever task the field holds before the list is cleared, so the load started
        // below is the one that fills the empty list.
        shopTicketTask.cancel(true);
        shopList.clear();
        page = 1;
        ticketAdapter = new MyTicketQuestionnaireAdapter(mContext, R.layout.shop_list, shopList);
        listView.setAdapter(ticketAdapter);
        shopTicketTask = new ShopTicketTask(mContext);

        // page was just reset, so this first request carries page=1 and limit=10.
        shopTicketTask.execute(exhibitionId);

        // BOTH turns on the pull-down header and the pull-up footer, which fire the two callbacks
        // registered in init.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Must follow the listView lookup above, since init registers listeners on it and reads
        // labels through getResources.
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

    private ImageView imageView;
    //跳转页面
    private void JumpToOther(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.shopList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);

                // The pull-to-refresh list counts its header as row 0, so i - 1 maps the tap back
                // to shopList; a tap on the first item gives i = 1 and shopList.get(0).
                intent.putExtra("productId", shopList.get(i - 1).getId());
                // TicketFragment sends 门票 as this extra instead.
                intent.putExtra("type", "听课证");
                startActivity(intent);
            }
        });
    }

    public void init() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Emptied and announced before the reload, so the view is blank while page 1 is
                // fetched.
                shopList.clear();
                ticketAdapter.notifyDataSetChanged();
                page=1;

                shopTicketTask = new ShopTicketTask(mContext);
                shopTicketTask.execute(exhibitionId);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request so the task sends the next page; on failure
                // onPostExecute steps it back, e.g. 2 becomes 3, the load fails, it returns to 2,
                // and the next pull-up asks for 3 again.
                page++;
                shopTicketTask = new ShopTicketTask(mContext);
                shopTicketTask.execute(exhibitionId);
            }
        });
        // (true, false) picks only the pull-down header; the (false, true) call below picks only
        // the footer.
        ILoadingLayout startLabelse = listView.getLoadingLayoutProxy(true, false);

        startLabelse.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabelse.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
        startLabelse.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下来达到一定距离时，显示的提示


        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task cancelled before it finishes gets no onPostExecute, so it does not touch the list
        // or show a toast after this point.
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
         * Per-task buffer filled on the worker thread; only onPostExecute moves it into shopList,
         * on the main thread.
         */
        private List<Shop> loaded = new ArrayList<>();
        /**
         * Null on success; set to the server msg or the exception text, which makes onPostExecute
         * roll page back and show a toast.
         */
        private String error;

        /**
         * A new instance is made for every load because an AsyncTask can be executed only once.
         */
        public ShopTicketTask(Context context) {
            this.mContext = context;

        }


        @Override
        protected String doInBackground(String... str) {

            // 此处返回的数据将返回到 onPostExecute 方法的参数中

                try {

                    UserSharedHelper userSharedHelper = new UserSharedHelper();
                    Map<String, String> map = userSharedHelper.read();

                    exhibitionId = map.get("pid");


                    Map<String, String> parmas = new HashMap<String, String>();//表单信息

                    parmas.put("exhibitionId", exhibitionId);
                    // This list sends name=3; TicketFragment posts name=1 to the same address.
                    parmas.put("name", "3");
                    // Read on the worker thread, so it carries whatever value the listener set
                    // before execute.
                    parmas.put("page", page+"");
                    parmas.put("limit", "10");

                    String url = "https://app.expo-mall.example/shopping/lsit";//访问的地址
                    OkHttpReleaseUtil uniqueInstance = OkHttpReleaseUtil.getInstance();
                    jsonObject = uniqueInstance.postData(url, parmas);//接口第一步 访问url地址
                    if (jsonObject.optString("code") != null) {

                        // A missing code makes get throw and a non-integer code fails the Integer
                        // cast; both land in the catch block and become error.
                        int code = (Integer) jsonObject.get("code");
                        switch (code) {

                            case 200:

                                // This local array, not the jsonData field, holds the page; a
                                // missing data entry makes optJSONArray return null, and length()
                                // then throws into the catch block.
                                JSONArray jsonData = jsonObject.optJSONArray("data");
                                for (int i = 0; i < jsonData.length(); i++) {

                                    Shop shop = new Shop();
                                    // optString gives an empty string for a missing key, so absent
                                    // fields become "" instead of failing.
                                    shop.setId(new JSONObject(jsonData.get(i).toString()).optString("id"));
                                    shop.setImgUrl(new JSONObject(jsonData.get(i).toString()).optString("img"));
                                    shop.setTitle(new JSONObject(jsonData.get(i).toString()).optString("name"));
                                    // price1 becomes the price shown after ￥, and max the count
                                    // shown with the is_g label.
                                    shop.setMoney(new JSONObject(jsonData.get(i).toString()).optString("price1"));
                                    shop.setBuyNo(new JSONObject(jsonData.get(i).toString()).optString("max"));

                                    loaded.add(shop);

                                }


                                break;
                            default:
                                // a network failure also comes as a non-200 code; shown by
                                // onPostExecute, which gives the page back
                                error = jsonObject.optString("msg");
                                break;
                        }

                    }


                } catch (Exception e) {
                    // Failures are logged and shown by onPostExecute, which still runs, so the
                    // refresh indicator is dismissed even when nothing loaded.
                    error = e.toString();
                    e.printStackTrace();
                }


            return null;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);
            // Appended before error is checked, so rows parsed before an exception mid-loop are
            // still shown.
            shopList.addAll(loaded);
            if (error != null) {
                // Only a page above 1 is stepped back, so a failed first load leaves page at 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
            }

            // Runs on the main thread after every request. The adapter reads the same shopList,
            // so the list shows every page loaded so far.
            // Must be called after each load, or the header or footer keeps spinning.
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
            holder.setImage(R.id.imagebig,item.getImgUrl() );
            holder.setText(R.id.font_title, item.getTitle());
            // Prefixes the money text with ￥, e.g. money "99" shows as ￥99.
            holder.setText(R.id.font_org, "￥" + item.getMoney());
            // Shows the is_g string, a colon, then buyNo.
            holder.setText(R.id.isNum, getResources().getString(R.string.is_g) + ":" + item.getBuyNo());

        }
    }

}
