/*
 * Lists shop products in a pull-to-refresh list fetched page by page from the server, ten per
 * page. Pulling down clears shopList and reloads page 1; pulling up advances page and appends.
 * Each load is a new ShopTicketTask. Its worker step reads the exhibition id from stored user
 * data, posts the request and collects Shops in a task-local list. Its main-thread step appends
 * them to shopList, rolls page back on error, binds the adapter once and ends the refresh
 * animation. Tapping a row opens ShopDetailActivity with that product's id.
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

public class PlayFragment extends Fragment {
    private JSONObject jsonObject;
    private ImageView imageView;
    private Thread ther, ther2;
    private JSONArray jsonData;
    private View thisview;
    private Context mContext;
    private String token = "";
    private String jsonString = "";

    private ZsAdapter mAdapter = null; // 门票列表适配器
    private MyTicketQuestionnaireAdapter shopAdapter = null;
    public List<Shop> shopList = new ArrayList<Shop>();
    /**
     * This first instance is never executed; onCreateView cancels it and replaces it with one
     * built from the attached context.
     */
    ShopTicketTask shopTicketTask = new ShopTicketTask(getContext());
    private String exhibitionId;
    private PullToRefreshListView listView;
    /**
     * One-based page number shared by the pull handlers and the task, which reads it when its
     * worker step runs.
     */
    private int page=1;
    /**
     * 填充Fragment的页面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        thisview = inflater.inflate(R.layout.fragment_ticket, container, false);
        mContext = getContext();
        listView = thisview.findViewById(R.id.shopList);
        // Recreating the view resets the paging state. Clearing shopAdapter forces onPostExecute
        // to bind a fresh adapter to this new listView.
        shopTicketTask.cancel(true);
        shopList.clear();
        page = 1;
        shopAdapter = null;
        shopTicketTask = new ShopTicketTask(mContext);
        // The argument is not read by the task; it takes the id from stored user data instead.
        shopTicketTask.execute(exhibitionId);
        // BOTH enables pull-down and pull-up, each handled by the listener set in init.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        init();
        JumpToOther(thisview);
        return thisview;
    }
    //观察页面生命周期
    @Override
    public void onStart() {
        super.onStart();

    }

    //视图创建完成
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag", "页面事件加载完成");
    }

    private void JumpToOther(View mLoginFormView) {
        listView = (PullToRefreshListView) mLoginFormView.findViewById(R.id.shopList);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);//填写跳转的类名
                        // The list position is shifted by one to index shopList, so position 1
                        // maps to index 0.
                        intent.putExtra("productId", shopList.get(position-1).getId());
                        intent.putExtra("type", "潮玩");
                        startActivity(intent); //打开Activity
                    }
                });
    }

    public void init(){
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            //下拉刷新时
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Emptying the list and notifying the adapter clears the rows on screen before the
                // new page arrives.
                shopList.clear();
                if (shopAdapter != null) {
                    shopAdapter.notifyDataSetChanged();
                }
                page=1;
                shopTicketTask = new ShopTicketTask(mContext);
                shopTicketTask.execute(exhibitionId);
            }

            //上拉刷新时
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page is advanced before the request. If page 3 fails, onPostExecute sets it back
                // to 2, so the next pull-up asks for 3 again.
                page = page+1;
                shopTicketTask = new ShopTicketTask(mContext);
                shopTicketTask.execute(exhibitionId);
            }
        });
        //下拉
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));
        //上拉
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field holds only the most recently started task, so that task is the one cancelled.
        shopTicketTask.cancel(true);
    }
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("接受到的值", String.valueOf(msg.what));
            switch (msg.what) {

                case 1000: {
                    mAdapter = new ZsAdapter(jsonData, mContext);
                    setListAdapter(mAdapter);
                    Log.i("消息：", "完成。。。。");
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    private void setListAdapter(ZsAdapter listAdapter) {
    }
    class ViewHolder {
        TextView shop_title;
        TextView tv_content;
        TextView tv_content2;
    }

    class MyTicketQuestionnaireAdapter extends MyAdapter<Shop> {

        public MyTicketQuestionnaireAdapter(Context mContext, int mLayoutId, List<Shop> mData) {
            super(mContext, mLayoutId, mData);
        }

        @Override
        public void convert(MyAdapter.ViewHolder holder, Shop shop, int Pos) {
            //这里的Pos是从0开始的
            holder.setImage(R.id.imagebig,shop.getImgUrl());
            holder.setText(R.id.font_title,shop.getTitle());
            holder.setText(R.id.font_org,"￥"+shop.getMoney());
            // Shows the label, a colon and the buyNo value, which is filled from the item's "max"
            // field.
            holder.setText(R.id.isNum,getResources().getString(R.string.is_g)+":"+shop.getBuyNo());
        }
    }

    /**
     * doInBackground collects the page on a worker thread and always returns null. shopList is only
     * extended and shown in onPostExecute, on the main thread.
     */
    public class ShopTicketTask extends AsyncTask<String,Void,String>{
        private Context mContext;
        /**
         * errorMsg marks a failed load and carries either the server's msg or the exception text.
         */
        private final List<Shop> loaded = new ArrayList<Shop>();
        private String errorMsg = null;
        public ShopTicketTask(Context context){
            mContext = context;
        }
        @Override
        protected String doInBackground(String... strings) {

            try {
                // The stored "pid" overwrites the exhibitionId field on the worker thread each
                // time a load runs.
                Map<String,String> map = new UserSharedHelper().read();
                exhibitionId = map.get("pid");
                Map<String, String> ticketMap = new HashMap<String, String>();
                ticketMap.put("exhibitionId",exhibitionId);
                // The request fields are fixed except page; limit "10" caps each page at ten
                // items.
                ticketMap.put("name", "4");
                ticketMap.put("page",""+page);
                ticketMap.put("limit","10");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.fairshop.example/shopping/lsit", ticketMap);
                if (jsonObject.optString("code")!= null) {
                    //请求得到的code为200，则继续处理
                    int code = (int) jsonObject.get("code");
                    if (code == 200) {
                        JSONArray arr0 = jsonObject.optJSONArray("data");
                        for (int j = 0; j < arr0.length(); j++) {
                            Shop shop = new Shop();
                            // Each field is read with optString, so a missing key becomes an empty
                            // string rather than failing.
                            shop.setId(new JSONObject(arr0.get(j).toString()).optString("id"));//商品id
                            shop.setImgUrl(new JSONObject(arr0.get(j).toString()).optString("img"));//商品图片
                            shop.setTitle(new JSONObject(arr0.get(j).toString()).optString("name"));//商品名称
                            shop.setMoney(new JSONObject(arr0.get(j).toString()).optString("price1"));//商品金额
                            shop.setBuyNo(new JSONObject(arr0.get(j).toString()).optString("max"));//最大数

                            loaded.add(shop);
                        }
                    } else { //否则查询商品信息失败
                        // A missing msg still gives a non-null empty string, so the load counts as
                        // failed and shows an empty toast.
                        String msg = jsonObject.optString("msg");
                        errorMsg = msg;
                    }
                }
            } catch (Exception e) {
               e.printStackTrace();
               errorMsg = e.toString();
            }
            // The result is ignored; onPostExecute reads loaded and errorMsg instead.
            return null;

        }

        @Override
        protected void onPostExecute(String s){
            super.onPostExecute(s);
            // Rows parsed before an exception partway through the array are still added; a non-200
            // response adds none.
            shopList.addAll(loaded);
            // A failed load, a network failure (a non-200 code) too, gives its page back.
            if (errorMsg != null && page > 1) {
                page--;
            }
            if (errorMsg != null) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
            // One adapter over shopList is set once per view and reused for later loads.
            if (shopAdapter == null) {
                shopAdapter = new MyTicketQuestionnaireAdapter(mContext, R.layout.shop_list, shopList);
                listView.setAdapter(shopAdapter);
            }
            // Runs on success and on failure, so the header or footer indicator always stops
            // spinning.
            listView.onRefreshComplete();
            shopAdapter.notifyDataSetChanged();
        }
    }
}
