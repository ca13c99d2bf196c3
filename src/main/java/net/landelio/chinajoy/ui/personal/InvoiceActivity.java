/*
 * Shows the user's invoices as a paged list fetched by POST, where pulling down reloads from the
 * first page and pulling up appends the next page. initUI wires the list and back button, and init
 * starts the first InvoiceTask and installs the pull listeners and labels. Each InvoiceTask builds
 * Invoice rows off the UI thread, then on the UI thread appends them to the shared testDataList,
 * which InvoiceAdapter reads for every row. The page field is shared by the listeners and the
 * task: pulls move it, and a failed load steps it back.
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

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.Invoice;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActivity extends BaseActivity {

    /**
     * Rows from every page loaded since the last pull-down; only onPullDownToRefresh clears it,
     * and the adapter indexes it directly.
     */
    private List<Invoice> testDataList=new ArrayList<>();
    /**
     * Set as the tag of each newly inflated row and reassigned from the tag of a recycled row;
     * getView takes the displayed values from testDataList instead.
     */
    private Invoice invoice=new Invoice();
    /**
     * Reassigned to the current row's views on each getView call.
     */
    TextView money,ititle,itime,type,state;
    private PullToRefreshListView invoice_list;
    private InvoiceAdapter invoiceAdapter;
    private InvoiceTask invoiceTask;
    private Context mContext;
    /**
     * Next page to request: pull-up adds one, pull-down resets it to 1, and a failed load past
     * page 1 subtracts one.
     */
    private int page = 1;
    private ImageView login_back;
    /**
     * Last parsed response, written on the background thread and returned as text to
     * onPostExecute.
     */
    private JSONObject jsonObject;
    @Override
    public void initUI() {
        invoice_list=(PullToRefreshListView)findViewById(R.id.invoice_list);
        init();
        CloseTheCurrent();
    }

    /**
     * The back image finishes this activity.
     */
    private void CloseTheCurrent() {
        /**
         * 关闭当前页
         */
        login_back=(ImageView)findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The first request starts before the pull listeners are installed, so the initial load needs
     * no gesture.
     */
    public void init(){
        /**
         * 列表加载网络数据
         */
        invoiceTask=new InvoiceTask(InvoiceActivity.this);
        // This first request sends page 1 with a limit of 10; a later pull-down restarts there.
        invoiceTask.execute(page,10);

        //实现下拉刷新功能
        invoice_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新，
                testDataList.clear();
                // The adapter stays null until the first load with data; notifying it here removes
                // the old rows from view while the new request runs.
                if(invoiceAdapter!=null){
                    invoiceAdapter.notifyDataSetChanged();
                }
                //每次加载page=1
                invoiceTask=new InvoiceTask(mContext);
                // A pull-down after pages 1 to 3 were loaded sets page from 4 back to 1, so the
                // list refills from its start.
                page=1;
                invoiceTask.execute(page,10);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载
                page++;
                // page is already advanced here; after pages 1 and 2 loaded it is 3, so 10 more
                // rows are requested.
                invoiceTask=new InvoiceTask(mContext);
                invoiceTask.execute(page,10);
            }
        });

        //pullToRefreshListView值从上往下拉
        ILoadingLayout startLabels=invoice_list.getLoadingLayoutProxy(true,false);
        // The header labels, used in pull-from-start mode (getLoadingLayoutProxy(true,false)).
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));//刚下拉
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));//正在刷新
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));//释放刷新

        //pullToRefreshListView值从下往上拉
        ILoadingLayout endLabels=invoice_list.getLoadingLayoutProxy(false,true);
        // The footer labels, used in pull-from-end mode.
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));//刚上拉
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));//正在加载
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));//释放加载
    }

    /**
     * Positions map one to one onto testDataList indices, and each item id equals its position.
     */
    class InvoiceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return testDataList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return testDataList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Invoice invoices=testDataList.get(position);
            if(convertView==null){
                // New rows inflate activity_invoice_list; a recycled convertView is reused as is.
                convertView= LayoutInflater.from(InvoiceActivity.this).inflate(R.layout.activity_invoice_list,null);
                convertView.setTag(invoice);
            }else{
                invoice=(Invoice) convertView.getTag();
            }
            // look the row's views up on every call so recycled rows get their own text
            money=(TextView)convertView.findViewById(R.id.invoic_money_val);
            ititle=(TextView)convertView.findViewById(R.id.invoic_title_val);
            itime=(TextView)convertView.findViewById(R.id.invoic_time_val);
            type=(TextView)convertView.findViewById(R.id.invoic_type);
            state=(TextView)convertView.findViewById(R.id.invoic_state_val);
            // All five values are display strings built in doInBackground, with the title and time
            // already carrying their colon prefix.
            money.setText(invoices.getMoney());
            ititle.setText(invoices.getItitle());
            itime.setText(invoices.getItime());
            type.setText(invoices.getType());
            state.setText(invoices.getState());

            // The colour is picked by comparing the shown state text with these literals. An empty
            // or other state leaves the colour the view already had, which on a recycled row is
            // the previous row's colour.
            if(invoices.getState().equals("未开票")){
                state.setTextColor(getResources().getColor(R.color.colorHuise));
            }else if(invoices.getState().equals("已开票")){
                state.setTextColor(getResources().getColor(R.color.colorGreen));
            }else if(invoices.getState().equals("已申请")){
                state.setTextColor(getResources().getColor(R.color.colorBlue));
            }
            return convertView;
        }
    }

    /**
     * Takes page and limit as Integer parameters; the result is the response JSON as text.
     */
    public class InvoiceTask extends AsyncTask<Integer,Void,String> {
        private Context mContext;
        // Rows of this page; they join testDataList on the UI thread, in onPostExecute.
        private List<Invoice> rows = new ArrayList<>();
        /**
         * Server message for a reply whose code is not 200, shown as a toast.
         */
        private String msg;
        /**
         * Set by a non-200 code or by any exception; onPostExecute then steps the page back.
         */
        private boolean failed;

        public InvoiceTask(Context context){
            this.mContext=context;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            // Both numbers go to the server as decimal strings, e.g. 2 and 10 become "2" and "10".
            String page=integers[0].toString();
            String limit=integers[1].toString();

            try {
                //我的发票列表请求
                Map<String,String> parameter = new HashMap<String,String>();
                parameter.put("page",page);
                parameter.put("limit",limit);
                // Sends page and limit as POST parameters and takes the parsed JSON reply.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.example/order/invoice/list",parameter);
                if(jsonObject.optString("code")!=null){
                    // get throws if "code" is missing, and the cast fails if it is not an Integer;
                    // both land in the catch below as a failure.
                    if(((Integer)jsonObject.get("code")) ==200){
                        JSONArray jsonArray=jsonObject.optJSONArray("data");
                        // A missing "data" array makes optJSONArray return null, so length()
                        // throws and the catch marks the load failed; an empty array just yields
                        // no rows.
                        if(jsonArray.length()>0){
                            for(int i=0;i<jsonArray.length();i++){
                                // Each element is re-parsed from its string form into its own
                                // JSONObject.
                                JSONObject optJSONObject=new JSONObject(jsonArray.get(i).toString());
                                Invoice invoice=new Invoice();
                                invoice.setMoney(optJSONObject.optString("amount"));
                                invoice.setItitle("："+optJSONObject.optString("title"));
                                invoice.setItime("："+optJSONObject.optString("createTime"));
                                invoice.setId(optJSONObject.optString("id"));

                                String type="";
                                String states="";

                                // Only type "1" is a special ticket; any other value, including a
                                // missing one, is shown as general.
                                if(optJSONObject.optString("type").equals("1")){
                                    type=getResources().getString(R.string.special_ticket);
                                }else{
                                    type=getResources().getString(R.string.general_ticket);
                                }
                                // invoiceFlag "1", "2" and "3" map to not invoiced, applied and
                                // invoiced; any other flag leaves the state empty.
                                if(optJSONObject.optString("invoiceFlag").equals("1")){
                                    states=getResources().getString(R.string.not_invoiced);
                                }else if(optJSONObject.optString("invoiceFlag").equals("2")){
                                    states=getResources().getString(R.string.is_application);
                                }else if(optJSONObject.optString("invoiceFlag").equals("3")){
                                    states=getResources().getString(R.string.is_invoiced);
                                }
                                invoice.setType(type);
                                invoice.setState(states);
                                rows.add(invoice);
                            }
                        }
                    }else {
                        msg=jsonObject.optString("msg");
                        failed=true;
                    }
                }
            } catch (Exception e) {
                // Rows parsed before the exception stay in rows and are still added in
                // onPostExecute.
                failed=true;
                e.printStackTrace();
            }

            // The whole response is passed as text to onPostExecute, which parses "data" again;
            // a reply that was not JSON passes "null", which that parse rejects.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("加载发票数据",s.toString());
            super.onPostExecute(s);
            // Appends this page's rows even after a failure, so a partly parsed page still shows.
            testDataList.addAll(rows);
            // the failed page is requested again on the next pull
            if(failed&&page>1){
                page--;
            }
            // msg is set only for a reply whose code is not 200, so exceptions show no toast.
            if(msg!=null){
                Toast.makeText(InvoiceActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            JSONArray datas;
            try {
                // The data array of this latest response decides whether the list is shown; the
                // empty view shows only while no rows are kept.
                datas=(JSONArray)new JSONObject(s).get("data");
                if(datas.length()>0){
                    // showContent switches the state layout from the empty view to the list.
                    getStateLayout(R.id.empty).showContent();
                    // The first non-empty load sets the adapter; later loads only notify it. It
                    // always reads the whole accumulated testDataList.
                    if(invoiceAdapter==null){
                        invoiceAdapter=new InvoiceAdapter();
                        invoice_list.setAdapter(invoiceAdapter);
                    }
                    // The click listener is set again on each non-empty load, replacing the
                    // previous one.
                    invoice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The detail screen receives the row's displayed type text and its
                            // invoice id.
                            Intent intent=new Intent(InvoiceActivity.this,InvoiceDetailActivity.class);
                            Bundle bundle=new Bundle();
                            // The pull-to-refresh ListView puts its loading header at position 0,
                            // so the first invoice is clicked as position 1 and read at index 0.
                            bundle.putString("type",testDataList.get(position-1).getType());
                            bundle.putString("invoiceId",testDataList.get(position-1).getId());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    invoiceAdapter.notifyDataSetChanged();
                }else if(testDataList.isEmpty()){
                    // a pull-up past the last page keeps the rows already shown
                    getStateLayout(R.id.empty).showEmpty(R.string.one_fa_piao_not,R.string.one_fa_piao_not_en,R.mipmap.invoice_empty_img);
                }
            } catch (JSONException e) {

            }
            // Ends the pull header or footer animation for any reply, also one without rows or data.
            invoice_list.onRefreshComplete();
        }
    }

    @Override
    protected int getLayoutResID() {
        // Layout that holds the invoice_list and back_login views found in initUI.
        return R.layout.activity_invoice;
    }
}
