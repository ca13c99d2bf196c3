/*
 * Shows the user's orders in a pull-to-refresh list, ten per page, optionally filtered by an order
 * type picked in a dialog, and lets each row open a detail screen, start payment or delete its
 * order. Loads run through OrderList tasks that post page, limit and an optional typeId, and their
 * onPostExecute fills the shared orderListItems list that one MyOrderAdapter draws. The fields
 * page and finshInt carry state between loads: a result arriving with finshInt 1 replaces the
 * list, any other value appends, and a non-empty result resets it to 0. A successful
 * OrderDelOrCancel reloads page 1 through init. Every load or delete builds a new task object,
 * because an AsyncTask instance can execute only once.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import net.landelio.chinajoy.dialog.DialogOrderDel;
import net.landelio.chinajoy.dialog.DialogOrderType;
import net.landelio.chinajoy.entity.OrderListItem;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.ui.shop.OrderPayActivity;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity {

    private TextView mTitleText;
    private PullToRefreshListView listView;
    /**
     * Written by the background thread of both task types; OrderList.onPostExecute reads this
     * field rather than its result argument.
     */
    private JSONObject jsonObject;
    private ImageView login_back;
    /**
     * Holds the type id picked in the dialog; both "" and "1" make OrderList send no typeId.
     */
    private String shopTypeId="";
    /**
     * This same list object is handed to the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private List<OrderListItem> orderListItems = new ArrayList<>();
    /**
     * Number of the last page requested; pull-down and init set it back to 1, pull-up raises it by
     * one.
     */
    private int page = 1;
    MyOrderAdapter myOrderAdapter;
    /**
     * Both start as tasks that are never executed, so onDestroy has an object to cancel even if it
     * runs before any load or delete; later loads and deletes replace them.
     */
    OrderList orderList = new OrderList(this);
    OrderDelOrCancel delOrCancel = new OrderDelOrCancel(this);
    private int finshInt = 0;//0为第一次加载，1为刷新，2为加载
    @Override
    public void initUI() {
        // Views are looked up before the listeners that use them are attached.
        mTitleText = findViewById(R.id.title_text);
        listView = findViewById(R.id.order_list);
        CloseTheCurrent();
        clickSelect();
        clickListItem();
        clickInvoiced();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // init runs on every resume, so coming back from a detail, pay or invoice screen reloads
        // page 1.
        init();
        // Setting finshInt after execute still works: onPostExecute runs on the main thread only
        // after onResume returns, so on the first resume finshInt goes from 0 to 1 before the
        // reply arrives and the reply replaces the list.
        finshInt = 1;
    }

    /**
     * 点击选择里面的东西
     */
    private void clickSelect() {
        LinearLayout out_data = findViewById(R.id.out_click);
        out_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogOrderType(MyOrderActivity.this, new DialogOrderType.DialogOrderTypeCallBack() {
                    @Override
                    public void callback(String title, String id) {
                        // The header shows the picked type's title, and shopTypeId keeps its id
                        // for later pages.
                        mTitleText.setText(title);
                        shopTypeId = id;
                        finshInt = 1;
                        page = 1;
                        // Picking a type reloads page 1 with finshInt 1, so the filtered result
                        // replaces the list, and the next pull-up asks for its page 2.
                        orderList = new OrderList(MyOrderActivity.this);
                        orderList.execute("1", "10");
                    }
                }).show();
            }
        });
    }

    private void CloseTheCurrent() {
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest task in each field is cancelled; a cancelled AsyncTask does not run
        // onPostExecute, so no list or view is touched after destruction.
        orderList.cancel(true);
        delOrCancel.cancel(true);
    }

    /**
     * 点击开发票
     */
    private void clickInvoiced() {
        TextView btn_apply = findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invoice screen is opened with no extras.
                Intent intent = new Intent(MyOrderActivity.this, MyOrderMarkInvoiceActivity.class);
                startActivity(intent);
            }
        });
    }

    public void init() {
        page = 1; // the list starts again at page 1, as on a pull-down
        orderList = new OrderList(this);
        orderList.execute("1", "10");
        // Both directions are enabled, and the listener and labels below are set again on each
        // resume, replacing the earlier ones.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //当上拉和下拉刷新的时候会触发
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing at once means the page-1 reply is not appended to old rows even when
                // finshInt is 0, and notifying empties the visible list while the request runs.
                orderListItems.clear();
                if (myOrderAdapter != null) {
                    myOrderAdapter.notifyDataSetChanged();
                }
                page = 1;
                orderList =new OrderList(MyOrderActivity.this);
                orderList.execute(page + "", "10");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with pages 1 and 2 shown, page becomes 3 and finshInt 2 makes the
                // reply append below the twenty existing rows.
                page += 1;
                finshInt = 2;
                orderList =new OrderList(MyOrderActivity.this);
                orderList.execute(page + "", "10");

            }
        });
        //下拉刷新布局
        final ILoadingLayout loadingLayoutProxy = listView.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setPullLabel(getResources().getString(R.string.drop_down_refresh));
        loadingLayoutProxy.setRefreshingLabel(getResources().getString(R.string.refreshing));
        loadingLayoutProxy.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));

    }

    /**
     * 点击ListView里面的数据
     */
    private void clickListItem() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent();
                // PullToRefreshListView puts its loading header at position 0, so the clicked
                // row's item is at position - 1. Flag1 "1" opens OrderDetailTwoActivity, "2"
                // OrderDetailActivity and "3" OrderDetailThreeActivity; the row's icon has its
                // action from the adapter.
                if ("1".equals(orderListItems.get(position - 1).getFlag1())) {
                    intent = new Intent(MyOrderActivity.this, OrderDetailTwoActivity.class);
                } else if ("2".equals(orderListItems.get(position - 1).getFlag1())) {
                    intent = new Intent(MyOrderActivity.this, OrderDetailActivity.class);
                } else if ("3".equals(orderListItems.get(position - 1).getFlag1())) {
                    intent = new Intent(MyOrderActivity.this, OrderDetailThreeActivity.class);
                }
                intent.putExtra("orderId", orderListItems.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 订单列表
     */
    public class OrderList extends AsyncTask<String, Void, JSONObject> {

        private Context mContext;

        public OrderList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {

            // Arguments arrive as text, page first and limit second.
            String page = strings[0];
            String limit = strings[1];

            Map<String, String> map;
            try {

                map = new HashMap<>();
                // With no filter only page and limit are sent; any other type id adds typeId.
                if ("".equals(shopTypeId) || "1".equals(shopTypeId)) {
                    map.put("page", page);
                    map.put("limit", limit);
                } else {
                    map.put("page", page);
                    map.put("limit", limit);
                    map.put("typeId", shopTypeId);
                }
                jsonObject = OkHttpUtil.getInstance().postData("https://app.example/order/list", map);


            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null; // the last page's reply is not added again
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Any exception here, such as a null jsonObject after a failed request, a missing or
            // non-integer "code" or a missing "data" array, goes to the catch, which only ends the
            // spinner and leaves the list as it was.
            try {
                if (jsonObject.optString("code") != null) {
                    if ((int) jsonObject.get("code") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Only finshInt 1 (resume, type pick or delete reload) replaces the rows;
                        // 0 and 2 append.
                        if (finshInt == 1) {
                            orderListItems.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            OrderListItem orderListItem = new OrderListItem();
                            // Each field parses the element's text into a fresh JSONObject; a
                            // missing key yields an empty string through optString.
                            orderListItem.setId(new JSONObject(jsonArray.get(i).toString()).optString("id"));
                            orderListItem.setAmount(new JSONObject(jsonArray.get(i).toString()).optString("amount"));
                            orderListItem.setFlag(new JSONObject(jsonArray.get(i).toString()).optString("flag"));
                            orderListItem.setFlag1(new JSONObject(jsonArray.get(i).toString()).optString("flag1"));
                            orderListItem.setImg(new JSONObject(jsonArray.get(i).toString()).optString("img"));
                            orderListItem.setName(new JSONObject(jsonArray.get(i).toString()).optString("name"));
                            orderListItem.setPrice(new JSONObject(jsonArray.get(i).toString()).optString("price"));
                            orderListItem.setQuantity(new JSONObject(jsonArray.get(i).toString()).optString("quantity"));
                            orderListItems.add(orderListItem);
                        }

                    } else {
                        // onPostExecute already runs on the main thread, so this posts the server
                        // message as a toast to run after the method returns; the current rows are
                        // still shown or the empty state set below.
                        Handler handler = new Handler(Looper.myLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }

                // For example, an empty page on pull-up leaves the earlier rows, so content stays
                // shown; an empty reply on a replacing load shows the empty state.
                if (orderListItems != null && orderListItems.size() > 0) {
                    getStateLayout(R.id.order_list).showContent();

                    // The first rows set one adapter over the shared orderListItems; later loads
                    // only notify it, so the list keeps its scroll position.
                    if (myOrderAdapter == null) {
                        myOrderAdapter = new MyOrderAdapter(MyOrderActivity.this, R.layout.my_order_item, orderListItems);
                        listView.setAdapter(myOrderAdapter);
                    }
                    // Only a non-empty result resets finshInt to 0; after an empty or failed load
                    // it keeps its value for the next reply.
                    finshInt = 0;
                } else {
                    getStateLayout(R.id.order_list).showEmpty(R.string.empty_order_, R.string.empty_order_en, R.mipmap.personal_collection_);
                }
                // The adapter is notified after every parsed reply, including when rows were only
                // appended.
                if (myOrderAdapter != null) {
                    myOrderAdapter.notifyDataSetChanged();
                }
                // This ends the spinner for both pull directions; the catch ends it too when
                // anything above throws.
                listView.onRefreshComplete();
            } catch (Exception e) {
                listView.onRefreshComplete();
            }

        }
    }

    /**
     * Binds one order row of the shared list.
     */
    class MyOrderAdapter extends MyAdapter<OrderListItem> {

        public MyOrderAdapter(Context context, int layoutId, List<OrderListItem> list) {
            super(context, layoutId, list);
        }

        @Override
        public void convert(ViewHolder viewHolder, OrderListItem orderListItem, int i) {
            // The three flag texts each set the status label, its colour and the icon: the first
            // gets "#EF701B" and the pay icon, the second "#031272" and the others "#999999", both
            // with the delete icon.
            if ("待付款".equals(orderListItem.getFlag())) {
                viewHolder.setText(R.id.title_left, orderListItem.getFlag());
                viewHolder.setTextColor(R.id.title_left, "#EF701B");
                viewHolder.setImageByIdInthis(R.id.topay, R.mipmap.topay);
            } else if ("已付款".equals(orderListItem.getFlag())) {
                viewHolder.setText(R.id.title_left, orderListItem.getFlag());
                viewHolder.setTextColor(R.id.title_left, "#031272");
                viewHolder.setImageByIdInthis(R.id.topay, R.mipmap.todel);
            } else if ("已取消".equals(orderListItem.getFlag())) {
                viewHolder.setText(R.id.title_left, orderListItem.getFlag());
                viewHolder.setTextColor(R.id.title_left, "#999999");
                viewHolder.setImageByIdInthis(R.id.topay, R.mipmap.todel);
            }
            // The icon acts on this row's own order from the start, also in a row view reused
            // for another order: pay for flag1 "1", ask before deleting for "2" and "3".
            viewHolder.getView(R.id.topay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(orderListItem.getFlag1())) {
                        Intent intent = new Intent(MyOrderActivity.this, OrderPayActivity.class);
                        // The pay screen reads "order_id" and "total", keys that differ from the
                        // "orderId" used for detail screens.
                        intent.putExtra("order_id", orderListItem.getId());
                        intent.putExtra("total", orderListItem.getAmount());
                        startActivity(intent);
                    } else if ("2".equals(orderListItem.getFlag1()) || "3".equals(orderListItem.getFlag1())) {
                        new DialogOrderDel(MyOrderActivity.this) {
                            @Override
                            public void clickTrue() {
                                // A new task is built for each confirmed delete because an
                                // executed AsyncTask cannot run again.
                                delOrCancel = new OrderDelOrCancel(MyOrderActivity.this);
                                delOrCancel.execute("1", orderListItem.getId());
                            }
                        }.show();
                    }
                }
            });
            // The price is shown with a "￥" sign before the server's text.
            viewHolder.setImage(R.id.img,orderListItem.getImg());
            viewHolder.setText(R.id.title,orderListItem.getName());
            viewHolder.setText(R.id.price,"￥"+orderListItem.getPrice());
        }
    }

    /**
     * 删除订单
     */
    public class OrderDelOrCancel extends AsyncTask<String, Void, String> {

        private Context mContext;

        public OrderDelOrCancel(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Callers pass the type first ("1" from the delete dialog) and the order id second.
            String type = strings[0];
            String orderId = strings[1];
            Map<String, String> map;
            try {
                map = new HashMap<>();
                map.put("type", type);
                map.put("orderId", orderId);
                jsonObject = OkHttpUtil.getInstance().postData("https://app.example/order/edit", map);


                if (jsonObject.optString("code") != null) {
                    // Success uses the same test as the list load: an integer "code" of 200.
                    if ((int) jsonObject.get("code") == 200) {
                        // Toast needs a Looper on the calling thread, and the background thread
                        // has none. So each message is posted to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyOrderActivity.this, MyOrderActivity.this.getResources().getString(R.string.cao_zuo_success), Toast.LENGTH_SHORT).show();
                                // the deleted order leaves the list: page 1 is loaded again, as on resume
                                init();
                                // Set after init for the same reason as in onResume: the reload's
                                // reply arrives later on the main thread and so replaces the list.
                                finshInt = 1;
                            }
                        });

                    } else {
                        final String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }


            } catch (Exception e) {
                // A failed request or unreadable reply shows no toast and leaves the list
                // unchanged.
                e.printStackTrace();
            }
            // The result is always null and no onPostExecute is defined, so all UI work is posted
            // from the background thread above.
            return null;
        }


    }


}
