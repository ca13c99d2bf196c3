/*
 * Lists the user's orders that can be invoiced, lets the user check them singly or all at once,
 * and opens an invoice form for the checked ones. initUI starts OrderDelOrCancel, which posts
 * invoice=1 to the order list endpoint on a background thread and fills listItems. Its
 * onPostExecute then either attaches MyOrderAdapter or shows the empty state. Each item's
 * checkOrNo flag is the one record of selection: row icons, the header icon and isCheckAll all
 * read it. Both invoice buttons first run clickMakeOut, which rebuilds idArray and totalMoney from
 * those flags before the limit checks and the Intent use them.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.OrderListItem;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderMarkInvoiceActivity extends BaseActivity {

    private LinearLayout checkAll;
    private ImageView topay_btn;
    private List<OrderListItem> listItems = new ArrayList<>();//订单list数据
    private List<String> idArray = new ArrayList<>();//选中的订单id
    /**
     * Select-all toggle state, read with isCheckAll in clickCheckAll: set to true when a click
     * checks every item, false when a click clears them all.
     */
    private boolean checkAllFlag = true;
    private int flagNum = 0;
    OrderDelOrCancel orderDelOrCancel;
    private JSONObject jsonObject;
    /**
     * Sum of the checked orders' amounts, recomputed by clickMakeOut on each invoice button press;
     * single row checks do not update it.
     */
    private double totalMoney;
    /**
     * Cleared in onPostExecute when no orders load, which makes the select-all click do nothing.
     */
    private boolean states = true;
    private ImageView login_back;

    ListView listView;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_my_order_mark_invoice;
    }

    @Override
    public void initUI() {
        listView = (ListView) findViewById(R.id.list);
        checkAll = (LinearLayout) findViewById(R.id.checkAll);
        topay_btn = (ImageView) findViewById(R.id.topay_btn);
        // Kept in a field so onDestroy can cancel the same task.
        orderDelOrCancel = new OrderDelOrCancel(this);
        orderDelOrCancel.execute();
        CloseTheCurrent();
        clickCheckAll();
        clickSpecialty();
        clickCommon();
    }


    /**
     * Returns false as soon as one item is unchecked; an empty list returns true, since the loop
     * finds nothing unchecked.
     */
    public boolean isCheckAll() {
        for (OrderListItem pp : listItems) {
            if (!pp.isCheckOrNo()) {
                return false;
            }
        }
        return true;
    }


    //全选
    private void clickCheckAll() {
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // states is false only after the list loaded empty, when there is nothing to
                // select.
                if(states){
                    // With every item checked and checkAllFlag set, the click clears all
                    // selections and flips the flag to false; otherwise, if any item is unchecked,
                    // it checks all and sets the flag to true.
                    if (isCheckAll() && checkAllFlag) {
                        if (!checkAllFlag) {
                            for (OrderListItem p : listItems) {
                                p.setCheckOrNo(true);
                            }
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            topay_btn.setImageResource(R.mipmap.icon_signup_interesting_selected);
                        } else {
                            // Clears every flag, then refreshes the rows, which redraw from those
                            // flags, and resets the header icon to match.
                            for (OrderListItem pp : listItems) {
                                pp.setCheckOrNo(false);
                            }
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            topay_btn.setImageResource(R.mipmap.icon_signup_interesting_normal);
                        }
                        checkAllFlag = !checkAllFlag;
                    } else {
                        // Because isCheckAll is tested again here, a click with every item checked
                        // but checkAllFlag false changes nothing.
                        if (!isCheckAll()) {
                            for (OrderListItem pp : listItems) {
                                pp.setCheckOrNo(true);
                            }
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                            topay_btn.setImageResource(R.mipmap.icon_signup_interesting_selected);
                            checkAllFlag = true;
                        }
                    }
                }
            }
        });
    }

    //专票申请
    private void clickSpecialty() {
        Button specialtyBtn = (Button) findViewById(R.id.specialty);
        specialtyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickMakeOut must run first so idArray and totalMoney reflect the current checks
                // rather than a previous press; this path needs only one checked order and has no
                // count or amount limit.
                clickMakeOut();
                if (idArray.size() == 0) {
                    Toast.makeText(MyOrderMarkInvoiceActivity.this, R.string.Select_at_least_one_order, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MyOrderMarkInvoiceActivity.this, OrderBillingApplyActivity.class);
                    // The total goes as a string, so 200.0 arrives as "200.0"; the id list goes as
                    // a Serializable extra.
                    intent.putExtra("totalMoney", totalMoney + "");
                    intent.putExtra("orderIds", (Serializable) idArray);
                    startActivity(intent);
                }
            }

        });
    }

    //收集选中的订单并计算总金额
    private void clickMakeOut() {
        // Both outputs are reset first so repeated presses don't add to earlier selections.
        idArray.clear();
        totalMoney = 0;
        for (OrderListItem pp : listItems) {
            // Only checked items count, and each amount must be a decimal string or the BigDecimal
            // constructor throws NumberFormatException.
            if (pp.isCheckOrNo()) {
                // Amounts "120.5" and "79.5" give 200.0, which the intent carries as the string
                // "200.0". Added as decimals, so "0.1" and "0.2" give 0.3, not 0.30000000000000004.
                totalMoney = new BigDecimal(String.valueOf(totalMoney)).add(new BigDecimal(pp.getAmount())).doubleValue();
                idArray.add(pp.getId());
            }
        }
    }

    //普通开票
    private void clickCommon() {
        Button commonBtn = (Button) findViewById(R.id.ptp);
        commonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickMakeOut();
                // Checks run in order: none selected, more than 8 orders, then a total above
                // 10000; only the first failing one is shown. Exactly 8 orders or a total of
                // exactly 10000 still passes.
                if (idArray.size() == 0) {
                    Toast.makeText(MyOrderMarkInvoiceActivity.this, R.string.Select_at_least_one_order, Toast.LENGTH_SHORT).show();
                }else if(idArray.size()>8){
                    Toast.makeText(MyOrderMarkInvoiceActivity.this, R.string.max_eight, Toast.LENGTH_SHORT).show();
                }
                else if(totalMoney>10000){
                    Toast.makeText(MyOrderMarkInvoiceActivity.this, R.string.max_money, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MyOrderMarkInvoiceActivity.this, OrderBillingCommonActivity.class);
                    intent.putExtra("totalMoney", totalMoney + "");
                    intent.putExtra("orderIds", (Serializable) idArray);
                    startActivity(intent);

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the task's thread if it is still running, and a cancelled
        // AsyncTask calls onCancelled instead of onPostExecute, so the views of a destroyed
        // activity are not touched.
        orderDelOrCancel.cancel(true);
    }

//返回键的方法======================

    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Binds one order per row; the row's check icon toggles that item's flag and keeps the header
     * icon in step with isCheckAll.
     */
    class MyOrderAdapter extends MyAdapter<OrderListItem> {

        public MyOrderAdapter(Context c, int resId, List<OrderListItem> d) {
            super(c, resId, d);
        }

        @Override
        public void convert(ViewHolder tHolder, final OrderListItem item, final int position) {

            // The status label and its color are set only when the flag equals this literal.
            if ("已付款".equals(item.getFlag())) {
                tHolder.setText(R.id.title_left, item.getFlag());
                tHolder.setTextColor(R.id.title_left, "#031272");
            }
            final ImageView topay_top = (ImageView) tHolder.getView(R.id.topay_top);
            // Set in both branches because list rows are recycled and may still show the previous
            // item's icon.
            if (item.isCheckOrNo()) {
                topay_top.setImageResource(R.mipmap.icon_signup_interesting_selected);
            } else {
                topay_top.setImageResource(R.mipmap.icon_signup_interesting_normal);
            }


            tHolder.setImage(R.id.img, item.getImg());
            tHolder.setText(R.id.title, item.getName());
            tHolder.setText(R.id.price, "￥" + item.getPrice());

            topay_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the model flag and refreshes, so convert redraws this icon; the header
                    // icon then shows selected only if every item is now checked.
                    item.setCheckOrNo(!item.isCheckOrNo());
                    ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                    if (isCheckAll()) {
                        topay_btn.setImageResource(R.mipmap.icon_signup_interesting_selected);
                    }else {
                        topay_btn.setImageResource(R.mipmap.icon_signup_interesting_normal);
                    }
                }
            });

        }

    }


    /**
     * Runs on a background thread and writes the activity's listItems and jsonObject fields, which
     * onPostExecute then reads on the main thread.
     */
    public class OrderDelOrCancel extends AsyncTask<String, Void, String> {
        private Context mContext;

        public OrderDelOrCancel(Context context) {
            this.mContext = context;
        }


        @Override
        protected String doInBackground(String... params) {

            try {
                Map<String, String> map = new HashMap();
                map.put("invoice", "1");
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-site.example/order/list", map);
                if (jsonObject.optString("code") != null) {

                    // Only code 200 fills the list: each element of data becomes one OrderListItem
                    // with its fields copied as strings, and a missing key becomes an empty string
                    // through optString.
                    if ((int) jsonObject.get("code") == 200) {
                        JSONArray orderListBeans = jsonObject.optJSONArray("data");
                        for (int i = 0; i < orderListBeans.length(); i++) {
                            OrderListItem orderListBean = new OrderListItem();
                            orderListBean.setId(new JSONObject(orderListBeans.get(i).toString()).optString("id"));
                            orderListBean.setAmount(new JSONObject(orderListBeans.get(i).toString()).optString("amount"));
                            orderListBean.setFlag(new JSONObject(orderListBeans.get(i).toString()).optString("flag"));
                            orderListBean.setFlag1(new JSONObject(orderListBeans.get(i).toString()).optString("flag1"));
                            orderListBean.setImg(new JSONObject(orderListBeans.get(i).toString()).optString("img"));
                            orderListBean.setName(new JSONObject(orderListBeans.get(i).toString()).optString("name"));
                            orderListBean.setPrice(new JSONObject(orderListBeans.get(i).toString()).optString("price"));
                            orderListBean.setQuantity(new JSONObject(orderListBeans.get(i).toString()).optString("quantity"));
                            listItems.add(orderListBean);
                        }
                    } else {
                        // A Toast needs a thread with a Looper, so the server's msg is shown on the
                        // main thread.
                        final String string = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MyOrderMarkInvoiceActivity.this, string, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any network or parse exception is only printed; null is still returned, and
                // onPostExecute shows the empty state if nothing was added.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty result shows the empty layout and clears states so the select-all click is
            // ignored.
            if (listItems != null && listItems.size()>0) {
                getStateLayout(R.id.list).showContent();
                // The adapter gets listItems itself, so checks made in rows change the same items
                // that clickMakeOut and isCheckAll later read.
                List<OrderListItem> tData = listItems;
                listView.setAdapter(new MyOrderAdapter(MyOrderMarkInvoiceActivity.this, R.layout.activity_my_order_mark_invoice_list, tData));
            } else {
                states = false;
                getStateLayout(R.id.list).showEmpty(R.string.no_order_kp,R.string.no_order_kp_en,R.mipmap.personal_collection_);
            }
        }
    }



}
