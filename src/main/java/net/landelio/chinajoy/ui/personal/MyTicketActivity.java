/*
 * Shows the user's tickets in a pull-to-refresh list, ten rows per request, fetched by the
 * TicketList AsyncTask. Rows accumulate in ticketList, the same list object the adapter wraps, so
 * each response only appends and notifies. Pull-down clears the rows and restarts at page 1, while
 * pull-up asks for page + 1. page moves forward only when a response succeeds. Tapping a row opens
 * its details by coupon id, and the top-right action opens certificate settings.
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
import net.landelio.chinajoy.entity.MyTicket;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的门票activity  这个装着的是我的门票页面的UI
 */
public class MyTicketActivity extends BaseActivity{

    private TextView my_certificate_sz;
    private ImageView login_back;
    /**
     * Holds rows from every page loaded so far. Only a pull-down clears it, and the adapter
     * displays this same object.
     */
    List<MyTicket> ticketList = new ArrayList<>();
    private PullToRefreshListView listView;
    /**
     * An AsyncTask can execute only once, so every request builds a new TicketList and stores it
     * here for onDestroy.
     */
    TicketList ticket = new TicketList(MyTicketActivity.this);
    MyTicketAdapter myTicketAdapter;
    /**
     * The last page loaded successfully. It is set only in TicketList.onPostExecute and reset to 1
     * by pull-down.
     */
    private int page=1;
    private JSONObject jsonObject;//从后台获取到的json整体数据

    @Override
    public void initUI() {

        List<HashMap<String,String>> list = new ArrayList<>();
        my_certificate_sz = (TextView) findViewById(R.id.my_certificate_sz);
       //视类（我的票证-列表）
       listView =  (PullToRefreshListView)findViewById(R.id.my_ticket_list);

        //返回
        CloseTheCurrent();
        init();
        clickListItem();


        //票证设置
        my_certificate_sz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MyTicketActivity.this,MyCertificateRecipientActivity.class);
                // Opens certificate settings with the zjflag extra set to "0".
                intent.putExtra("zjflag","0");
                startActivity(intent);
            }
        });
    }

    /**
     * 返回
     */
    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        //选中时点击关闭现实的窗口
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    public void init(){
        //获取门票列表

        ticket = new TicketList(MyTicketActivity.this);
        // The first request is page "1" with limit "10". TicketList reads the page from strings[0]
        // and the limit from strings[1].
        ticket.execute(1+"",10+"");
        // BOTH enables both gestures, pull-down to refresh and pull-up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //调用架包处理下拉与上拉
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Clearing and notifying before the request makes the old rows disappear at once,
                // and the page counter restarts.
                ticketList.clear();
                if (myTicketAdapter != null) {
                    myTicketAdapter.notifyDataSetChanged();
                }
                page = 1;
                ticket = new TicketList(MyTicketActivity.this);
                ticket.execute(page+"",10+"");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-up requests the next page. The page advances only when that request
                // succeeds.
                int nextPage = page + 1;
                ticket = new TicketList(MyTicketActivity.this);
                ticket.execute(nextPage+"",10+"");
            }
        });
        // (true,false) returns the header labels and (false,true) the footer labels, so each
        // gesture gets its own texts.
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true,false);
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh)); // 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing)); // 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh)); // 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false,true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading)); // 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading)); // 加载时
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load)); // 上拉达到一定距离时，显示的提示

    }

    private void clickListItem(){
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //i 点击哪一条
                   Intent intent = new Intent(MyTicketActivity.this,MyTicketDetailsActivity.class);
                   // The click position counts one leading row ahead of the data, so position 1
                   // maps to ticketList index 0.
                   intent.putExtra("couponId", ticketList.get(i-1).getId());
                   startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the latest task. A cancelled AsyncTask skips onPostExecute, so that task
        // does not touch the finished page.
        ticket.cancel(true);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_my_ticket;
    }



    /**
     * 填充listVeiw的方法类
     */
    class MyTicketAdapter extends MyAdapter<MyTicket>{

        public MyTicketAdapter(Context context, int mLayoutId, List<MyTicket> mDatas) {
            super(context, mLayoutId, mDatas);
        }

        @Override
        public void convert(ViewHolder holder, MyTicket ticketOne,int i) {
            holder.setText(R.id.message_text1,ticketOne.getProductName());
            // aid is the row's 1-based place within its own page, so the first row of page 2 also
            // shows 1.
            holder.setText(R.id.message_no,ticketOne.getAid()+"");
            holder.setText(R.id.message_text2_1,ticketOne.getProductAddr());
            holder.setText(R.id.message_text3_1,ticketOne.getEntranceTime());
            // Type "1" shows the shop-purchase label, "2" the transfer label, and anything else a
            // blank.
            if("1".equals(ticketOne.getType())){
                holder.setText(R.id.message_text4_1,getResources().getString(R.string.shop_buy));
            }else if("2".equals(ticketOne.getType())){
                holder.setText(R.id.message_text4_1,getResources().getString(R.string.transfer_reception));
            }else{
                holder.setText(R.id.message_text4_1,"");
            }
            // Flag "0" shows not-activated in dark blue and "1" shows bound in green. Other values
            // set nothing on this view.
            if("0".equals(ticketOne.getFlag())){
                holder.setText(R.id.message_text4_2,getResources().getString(R.string.personal_my_ticket_noActivation));
                holder.setTextColor(R.id.message_text4_2,"#031272");

            }else if("1".equals(ticketOne.getFlag())){
                holder.setText(R.id.message_text4_2,getResources().getString(R.string.personal_my_ticket_is_Binding));
                holder.setTextColor(R.id.message_text4_2,"#00916E");

            }

        }
    }


    /**
     * 获取票列表
     */

    public class TicketList extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;
        /**
         * Keeps the requested page so that a successful response can commit it to the outer page
         * field.
         */
        private String reqPage;

        public TicketList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            // Callers must pass exactly two strings, the page first and the limit second.
            String page = strings[0];
            String limit = strings[1];
            JSONObject jsonObject = null;
            reqPage = page;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("couponType", "6");
                params.put("page",page);
                params.put("limit",limit);

                // postData is a blocking call run on this worker thread. If it throws, null is
                // returned and onPostExecute goes to its catch.
                jsonObject = OkHttpUtil.getInstance().postData("https://api.ticketing.example/tickets/list", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                // optString never yields null, so this test only passes over a null jsonObject by
                // throwing into the catch below.
                if (jsonObject.optString("code") != null) {
                    //取出该户状态码
                    Integer code = (Integer) jsonObject.get("code");
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Only a successful reply moves page. If page is 1 and a pull-up for 2
                        // fails, page stays 1 and the next pull-up asks for 2 again.
                        page = Integer.parseInt(reqPage);
                        for(int i = 0;i<jsonArray.length(); i++){
                            MyTicket ticketList1 = new MyTicket();
                            // Each element is parsed again from its string for every field, and a
                            // missing key becomes "" through optString.
                            ticketList1.setCouponType(new JSONObject(jsonArray.get(i).toString()).optString("couponType"));
                            ticketList1.setEntranceTime(new JSONObject(jsonArray.get(i).toString()).optString("entranceTime"));
                            ticketList1.setFlag(new JSONObject(jsonArray.get(i).toString()).optString("flag"));
                            ticketList1.setId(new JSONObject(jsonArray.get(i).toString()).optString("id"));
                            ticketList1.setName(new JSONObject(jsonArray.get(i).toString()).optString("name"));
                            ticketList1.setProductAddr(new JSONObject(jsonArray.get(i).toString()).optString("productAddr"));
                            ticketList1.setProductName(new JSONObject(jsonArray.get(i).toString()).optString("productName"));
                            ticketList1.setType(new JSONObject(jsonArray.get(i).toString()).optString("type"));
                            ticketList1.setValidTime(new JSONObject(jsonArray.get(i).toString()).optString("validTime"));
                            ticketList1.setAid(i+1);

                            ticketList.add(ticketList1);
                        }
                    } else {
                        // A non-200 reply adds no rows and shows the server msg. The empty or
                        // content state below is still refreshed.
                        Handler mHandler = new Handler(Looper.myLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyTicketActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });


                    }

                }
                if(ticketList==null || ticketList.size()<=0 ){
                    // Shown when no rows have loaded at all, including after a failed first page
                    // or a pull-down that returned nothing.
                    getStateLayout(R.id.empty).showEmpty(R.string.empty_ticket_,R.string.empty_ticket__en,R.mipmap.personal_tickets_empty_img);
                }else{
                    getStateLayout(R.id.empty).showContent();
                    // The first rows set one adapter over the whole accumulated list; later
                    // responses only notify it, so the list keeps its scroll position.
                    if (myTicketAdapter == null) {
                        myTicketAdapter = new MyTicketAdapter(MyTicketActivity.this,R.layout.activity_my_ticket_list,ticketList);
                        listView.setAdapter(myTicketAdapter);
                    }
                }
                // After a pull-down that comes back empty the adapter still exists, and this
                // notify clears the rows it was still showing.
                if (myTicketAdapter != null) {
                    myTicketAdapter.notifyDataSetChanged();
                }
                // This ends the pull indicator; the catch ends it too when anything above throws.
                listView.onRefreshComplete();
            }catch (Exception e){
                e.printStackTrace();
                listView.onRefreshComplete();
            }
        }
    }


}
