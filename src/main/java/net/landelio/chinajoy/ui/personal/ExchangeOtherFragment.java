/*
 * Shows the signed-in user's exchange certificates as a list, or an empty-state image and text
 * when there are none. onActivityCreated reads the saved token; if one exists it starts
 * QueryVoucherTask, which posts the token and a type value in the background. onPostExecute parses
 * the reply with Gson into ExchangeCertificate. On code 200 with a non-empty list, the list goes
 * into the static bnDataList and setAdapter binds it. Tapping a row opens
 * CertificateMessageActivity for that item.
 */
package net.landelio.chinajoy.ui.personal;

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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.ExchangeCertificate;
import net.landelio.chinajoy.ui.collection.ZsAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeOtherFragment extends Fragment{


    private String token="",jsonString="";
    private Context mContext;
    /**
     * Written by doInBackground on the worker thread and turned into the string that onPostExecute
     * receives.
     */
    private JSONObject jsonObject;
    private JSONArray jsonData;
    private ListView listView;
    private View thisview;
    private ZsAdapter mAdapter = null;
    private ImageView emptyImage ;
    private TextView emptyText ;

    private Thread ther,ther2;

    /**
     * Static, so the list is shared by every instance of this fragment and outlives a recreated
     * view. The adapter and the click handler both index into it by row position, so it must not
     * be reassigned while the list is on screen.
     */
    public static List<ExchangeCertificate.DataBean> bnDataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.exchange_certificate_list, container, false);
        this.mContext = this.getContext();
        thisview = view;
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These views are looked up before the task starts because onPostExecute toggles their
        // visibility.
        listView =   getView().findViewById(R.id.exchangeList);
        emptyImage =   getView().findViewById(R.id.empty_img);
        emptyText =   getView().findViewById(R.id.empty_text);

        //获取保存的用户token
        Map<String, ?> tokens = new UserSharedHelper().read();
        String tk =  (String) tokens.get("token");
        // The token must be present and non-empty; a missing key or an empty string both lead to
        // the empty state without any request.
        if(!"".equals(tk) && tk != null) {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The two strings arrive in doInBackground as strings[0] (token) and strings[1]
            // (type).
            new QueryVoucherTask().execute(tk,"7");
        }else{
            emptyImage.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }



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


    /**
     * Called only after bnDataList holds the fetched rows. It installs a fresh anonymous adapter
     * each time, so a repeated query rebinds the list.
     */
    private void setAdapter() {
        listView.setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                return bnDataList.size();
            }

            @Override
            public Object getItem(int position) {
                // The click listener below reads bnDataList directly, so nothing depends on
                // getItem or getItemId.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a new row is inflated and its views are cached in a
                // ViewHolder tag, and a reused row just takes the cached holder back.
                ViewHolder viewHolder = null;
                ExchangeCertificate.DataBean dataBean= bnDataList.get(position);
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(requireContext()).inflate(R.layout.exchange_certificate, null);
                    viewHolder.exchage_title = (TextView) convertView.findViewById(R.id.exchange_title);
                    viewHolder.tylpName = convertView.findViewById(R.id.tylpName);
                    viewHolder.time = convertView.findViewById(R.id.time);
                    viewHolder.totalNmunber = convertView.findViewById(R.id.totalNmunber);
                    viewHolder.bindedNumber = convertView.findViewById(R.id.bindedNumber);
                    viewHolder.unBindNumber = convertView.findViewById(R.id.unBindNumber);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.exchage_title.setText(dataBean.getProductName());
                String tyname ="";
                // Type codes 1 through 7 each map to a fixed label; any other code leaves tyname
                // empty, so the label shows blank.
                switch (dataBean.getType()){
                    case 1:
                        tyname = "展商证券";
                        break;
                    case 2:
                        tyname = "媒体证券";
                        break;
                    case 3:
                        tyname = "听课证券";
                        break;
                    case 4:
                        tyname = "专业观众证券";
                        break;
                    case 5:
                        tyname = "演员证券";
                        break;
                    case 6:
                        tyname = "门票";
                        break;
                    case 7:
                        tyname = "其他";
                        break;
                }
                viewHolder.tylpName.setText(tyname);

                viewHolder.time.setText(dataBean.getActivationTime());
                // Appending "" turns the numbers into text so setText(CharSequence) is used;
                // setText(int) would treat the number as a string resource id.
                viewHolder.totalNmunber.setText(dataBean.getSum()+"");
                viewHolder.bindedNumber.setText(dataBean.getYesQuantity()+"");
                viewHolder.unBindNumber.setText(dataBean.getNoQuantity()+"");


                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExchangeCertificate.DataBean dataBean= bnDataList.get(position);
                Log.d("tag", "onItemClick: "+dataBean.toString());
                Intent intent = new Intent(getContext(),CertificateMessageActivity.class);
                // The id is passed as a String extra, so the receiving activity must read it with
                // getStringExtra.
                intent.putExtra("exhibitorCouponId",dataBean.getId()+"");
                startActivity(intent);
            }
        });

    }


    private void setListAdapter(ZsAdapter mAdapter) {
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.i("接受到的值", String.valueOf(msg.what));
            // Only message code 1000 is acted on; any other code is just logged.
            if (msg.what == 1000) {
                mAdapter = new ZsAdapter((JSONArray)jsonData,mContext);

                setListAdapter(mAdapter);
                Log.i("消息：", "完成。。。。");

            }
            super.handleMessage(msg);
        }
    };



    /**
     * The first argument is the user token and the second is the type value, matching the two keys
     * sent in the POST body.
     */
    public class QueryVoucherTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String,String> map = new HashMap<>();
                map.put("token",strings[0]);
                map.put("type",strings[1]);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-service.example/user/exhibitorCoupon/list",map);
            }catch(JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String jsonString) {
            Gson gson = new Gson();
            try {
                // Any parse failure, including a null result that makes the following log call
                // throw, is handled by the catch below, which shows the empty state.
                ExchangeCertificate exchangeCertificate = gson.fromJson(jsonString,ExchangeCertificate.class);
                Log.d("tag", "onPostExecute: "+exchangeCertificate.toString());
                // The list is shown only for code 200 with at least one entry; every other outcome
                // shows the empty image and text.
                if(exchangeCertificate != null && exchangeCertificate.getCode() == 200){

                    List<ExchangeCertificate.DataBean> dataBeans = exchangeCertificate.getData();
                        if(dataBeans != null && dataBeans.size()>0){
                            // The reference is replaced rather than copied, so bnDataList becomes
                            // the parsed list itself before setAdapter reads it.
                            bnDataList = dataBeans;
                            emptyImage.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            setAdapter();
                        }else{
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                }else{
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }

        }
    }





    /**
     * Caches the six row TextViews so getView skips repeated findViewById calls on recycled rows.
     */
    class ViewHolder {
        TextView exchage_title,tylpName,time,totalNmunber,bindedNumber,unBindNumber;
    }

}
