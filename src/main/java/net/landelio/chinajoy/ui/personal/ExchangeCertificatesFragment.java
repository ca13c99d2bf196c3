/*
 * Shows the signed-in user's certificate records from the server in a list, or an empty-state
 * image and text when there is nothing to show. After the activity is created, the fragment looks
 * up its views and reads the stored token. With a token, it starts QueryVoucherTask, which posts
 * the token and type "1" off the main thread and returns the response text to onPostExecute. There
 * Gson parses the text into ExchangeCertificate. Only code 200 with a non-empty data list replaces
 * the static bnDataList and calls setAdapter, which binds one row per entry and opens
 * CertificateMessageActivity on a tap. Every other outcome leaves the empty state showing.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ExchangeCertificatesFragment extends Fragment {

    private ListView listView;
    private ImageView emptyImage;
    private TextView emptyText;
    private Thread ther;
    private Thread ther2;
    private Context mContext;
    private View thisview;//整个view
    private String token = "";
    private String jsonString = "";
    private JSONArray jsonData;//用于setlistadapter
    private ZsAdapter mAdapter = null;
    private JSONObject jsonObject;
    /**
     * Static, so one list is shared by every instance of this fragment class. The adapter from
     * setAdapter reads it on each call, and onPostExecute swaps in the server's list by reference
     * rather than copying entries.
     */
    public static List<ExchangeCertificate.DataBean> bnDataList = new ArrayList<>();
    /**
     * Runs on the looper of the thread that created the fragment; only what == 1000 builds a
     * ZsAdapter from jsonData and mContext and passes it to setListAdapter, and any other code is
     * only logged.
     */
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


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exchange_certificate_list, container, false);
        // Captured here, while the fragment is attached, for the handler, which builds its adapter
        // outside any view callback.
        mContext = getContext();
        thisview = view;
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has returned the layout, so getView() is
        // non-null; onPostExecute later toggles these same fields.
        listView = (ListView) getView().findViewById(R.id.exchangeList);
        emptyImage = (ImageView) getView().findViewById(R.id.empty_img);
        emptyText = (TextView) getView().findViewById(R.id.empty_text);

        UserSharedHelper helper = new UserSharedHelper();
        Map<String, String> map = helper.read();
        // A missing key yields null; the check below rejects both null and the empty string, and
        // "".equals(null) is simply false, so the order of the two tests is harmless.
        String tokenOffline = map.get("token");
        if (!"".equals(tokenOffline) && tokenOffline != null) {
            emptyImage.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Shows the list before any data arrives and starts the request, passing the token as
            // argument 0 and type "1" as argument 1, the indices doInBackground reads; without a
            // token no request is made.
            new QueryVoucherTask().execute(tokenOffline,"1");
        } else {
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
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag", "页面事件加载完成");
    }

    /**
     * Installs a new anonymous adapter over the static bnDataList plus a row click handler; it is
     * called from onPostExecute right after that list has been replaced with a non-empty one.
     */
    private void setAdapter() {
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Read live from the static field, so the row count follows whichever list was
                // last assigned.
                return bnDataList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                // Every row reports id 0, so the click handler below works from position instead
                // of the id argument.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ExchangeCertificate.DataBean dataBean = bnDataList.get(position);
                ViewHolder holder;
                // Inflates and looks up child views only for a new row; a recycled row brings its
                // ViewHolder in its tag, which avoids findViewById calls while scrolling.
                if (convertView == null) {
                    holder = new ViewHolder();
                    // requireContext throws IllegalStateException if the fragment is no longer
                    // attached when a row is built.
                    convertView = LayoutInflater.from(requireContext()).inflate(R.layout.exchange_certificate, null);
                    holder.exchage_title = (TextView) convertView.findViewById(R.id.exchange_title);
                    holder.tylpName = (TextView) convertView.findViewById(R.id.tylpName);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    holder.totalNmunber = (TextView) convertView.findViewById(R.id.totalNmunber);
                    holder.bindedNumber = (TextView) convertView.findViewById(R.id.bindedNumber);
                    holder.unBindNumber = (TextView) convertView.findViewById(R.id.unBindNumber);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.exchage_title.setText(dataBean.getProductName());
                String type = "";
                // Types 1 through 7 get fixed labels; any other value matches no case and leaves
                // the label empty, e.g. type 9 shows a blank type field.
                switch (dataBean.getType()){
                    case 1:
                        type = "展商证券";
                        break;
                    case 2:
                        type = "媒体证券";
                        break;
                    case 3:
                        type = "听课证券";
                        break;
                    case 4:
                        type = "专业观众证券";
                        break;
                    case 5:
                        type = "演员证券";
                        break;
                    case 6:
                        type = "门票";
                        break;
                    case 7:
                        type = "其他";
                        break;
                }
                holder.tylpName.setText(type);
                holder.time.setText(dataBean.getActivationTime());
                // Appending an empty string makes the count text, so the CharSequence overload of
                // setText is chosen; e.g. a sum of 5 shows "5", whereas a bare int would be read
                // as a string resource id.
                holder.totalNmunber.setText(dataBean.getSum() + "");
                holder.bindedNumber.setText(dataBean.getYesQuantity() + "");
                holder.unBindNumber.setText(dataBean.getNoQuantity() + "");
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes directly into bnDataList, the same list getCount sized the rows
                // from.
                ExchangeCertificate.DataBean dataBean = bnDataList.get(position);
                Log.d("tag", "onItemClick: "+dataBean.toString());
                Intent intent = new Intent(getContext(), CertificateMessageActivity.class);
                // The id is sent as a string extra under the key exhibitorCouponId, e.g. id 42
                // becomes "42".
                intent.putExtra("exhibitorCouponId",dataBean.getId()+"");
                startActivity(intent);
            }
        });
    }

    private void setListAdapter(ZsAdapter zsAdapter) {
    }

    /**
     * Holds a row's six text views; getView stores it as the row view's tag so recycled rows skip
     * the lookups.
     */
    class ViewHolder {
        TextView exchage_title;
        TextView tylpName;
        TextView time;
        TextView totalNmunber;
        TextView bindedNumber;
        TextView unBindNumber;
    }

    /**
     * Performs the list request on a background thread; execute must receive the token at index 0
     * and the type at index 1, and the returned string reaches onPostExecute on the main thread.
     */
    public class QueryVoucherTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("token", strings[0]);
                params.put("type",strings[1]);
                // The parsed response is kept in the fragment's jsonObject field, and its text
                // becomes the task result.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/user/exhibitorCoupon/list", params);
            } catch (JSONException e) {
                e.printStackTrace();
                // "err" is not a JSON object, so Gson throws when parsing it in onPostExecute and
                // the catch there shows the empty state.
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Gson gson = new Gson();
            try {
                ExchangeCertificate exchangeCertificate = gson.fromJson(s, ExchangeCertificate.class);
                Log.d("tag", "onPostExecute: "+exchangeCertificate.toString());
                if (exchangeCertificate != null) {
                    // Only code 200 with at least one entry shows rows; every other branch,
                    // including a null or empty data list, shows the empty image and text and
                    // hides the list.
                    if (exchangeCertificate.getCode() == 200) {
                        //转证列表
                        List<ExchangeCertificate.DataBean> data = exchangeCertificate.getData();
                        if (data != null && data.size() > 0) {
                            // The shared list is replaced before setAdapter runs, so the new
                            // adapter sizes and binds its rows from this data.
                            bnDataList = data;
                            emptyImage.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            setAdapter();
                        } else {
                            //无转证数据
                            emptyImage.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        //无转证数据
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {
                    //无转证数据
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } catch (Exception ce) {
                ce.printStackTrace();
                //无转证数据
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

}
