/*
 * Shows the signed-in user's certificates of coupon type "2" in a list, with an image and two
 * texts as a placeholder when there is nothing to show. Once the activity is created, it reads the
 * saved token and QueryCertificateTask posts it to the ticket list endpoint off the main thread.
 * The reply is then parsed with Gson on the main thread. A successful, non-empty reply is stored
 * in bnDataList and setAdapter binds it to rows and row clicks; every other outcome hides the
 * list. Tapping a row opens MyCertificateDetails, and a result code of 200 coming back starts the
 * whole query again.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.graphics.Color;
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

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MyCertificateBean;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCertificateMediaFragment extends Fragment {

    /**
     * The list and the three placeholder views are assigned in onCreateView and toggled together
     * in onPostExecute. In each branch there, either the list or the placeholder is visible, never
     * both.
     */
    private ListView listView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyText2;
    /**
     * Replaced only by a successful, non-empty reply. After an empty or failed reload it still
     * holds the previous rows while the list is hidden, and both the adapter and the click
     * listener index into it.
     */
    private List<MyCertificateBean.DataBean> bnDataList;// 接口集合
    /**
     * Written by doInBackground on the worker thread and read back within the same call; it holds
     * the latest raw reply.
     */
    private JSONObject jsonObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.linsten_book_list, container, false);
        listView  = view.findViewById(R.id.my_certificate_listen_book_list);
        //空占位
        emptyImage = view.findViewById(R.id.empty_img);
        emptyText = view.findViewById(R.id.empty_text);
        emptyText2 = view.findViewById(R.id.empty_text2);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that onPostExecute toggles are already assigned
        // when the reply arrives.
        queryCertificateList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag","页面事件加载完成");
    }


    /**
     * Reads the saved user map and passes the coupon type and the token, in that order, as the
     * task's two parameters; a missing "token" entry is passed on as null. Each call starts a new
     * task, and nothing here cancels one already running.
     */
    private void queryCertificateList() {
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, String> user = userSharedHelper.read();
        String userToken = user.get("token");
        QueryCertificateTask task = new QueryCertificateTask();
        task.execute("2",userToken);
    }

    /**
     * The parameters are strings[0] as the coupon type and strings[1] as the token. The result is
     * the reply as a JSON string or the marker "err".
     */
    public class QueryCertificateTask extends AsyncTask<String , Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("couponType",strings[0]);
                map.put("token",strings[1]);
                // Only page 1 is requested, with a limit of 500, so the list shows no more than
                // that one page returns.
                map.put("page","1");
                map.put("limit","500");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.expo-app.example/tickets/list",map);
            } catch (JSONException e) {
                e.printStackTrace();
                // The "err" marker is not a JSON object, so Gson throws on it in onPostExecute and
                // the catch shows the placeholder.
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String strings) {
            // Runs on the main thread, which is why the views can be changed here.
            Gson gson = new Gson();
            try {
                MyCertificateBean myCertificateBean = gson.fromJson(strings, MyCertificateBean.class);
                // A bean with code 200 and at least one row shows the list. A null or empty data
                // list, any other code, or a null bean shows the placeholder, and an exception
                // while parsing or binding does the same through the catch.
                if(myCertificateBean!=null && myCertificateBean.getCode()== 200){
                    List<MyCertificateBean.DataBean> dataBeans = myCertificateBean.getData();
                    if(dataBeans != null && dataBeans.size() > 0 ){
                        bnDataList = dataBeans;
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        emptyText2.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        setAdapter();
                    }else{
                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText2.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }else{
                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText2.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText2.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Installs a fresh adapter and click listener over bnDataList on each successful reload; the
     * guard repeats the non-empty check made by the caller.
     */
    private void setAdapter() {
        if (bnDataList != null && bnDataList.size() > 0) {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() { return bnDataList.size(); }
                // getItem and getItemId carry no data, so the click listener reads the row from
                // bnDataList by position instead.
                @Override
                public Object getItem(int position) { return null; }
                @Override
                public long getItemId(int position) {
                    return 0;
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    final MyCertificateBean.DataBean dataBean = bnDataList.get(position);
                    ViewHolder viewHolder;
                    // A new row is inflated and its five TextViews are cached in a ViewHolder
                    // stored as the view's tag; a recycled row reads the holder back instead of
                    // searching again.
                    if (convertView == null){
                        viewHolder=new ViewHolder();
                        convertView = LayoutInflater.from(requireContext()).inflate(R.layout.linsten_book, null);
                        viewHolder.my_certificate_listen_book_text1 = convertView.findViewById(R.id.my_certificate_listen_book_text1);
                        viewHolder.my_certificate_listen_book_text2 = convertView.findViewById(R.id.my_certificate_listen_book_text2);
                        viewHolder.my_certificate_listen_book_text3 = convertView.findViewById(R.id.my_certificate_listen_book_text3);
                        viewHolder.my_certificate_listen_book_text4 = convertView.findViewById(R.id.my_certificate_listen_book_text4);
                        viewHolder.style = convertView.findViewById(R.id.style);
                        convertView.setTag(viewHolder);
                    }else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    viewHolder.my_certificate_listen_book_text1.setText(dataBean.getProductName());
                    viewHolder.my_certificate_listen_book_text2.setText(dataBean.getValidTime());
                    String type=dataBean.getType();
                    int flag =dataBean.getFlag();
                    String category = dataBean.getCouponType();

                    // Types "1" to "7" set a label. Any other value, or null, leaves the label
                    // empty.
                    viewHolder.my_certificate_listen_book_text3.setText("");
                    if (category != null){
                        if(category.equals("1")){
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_exhibitor_papers));
                        }else if (category.equals("2")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_media_papers));
                        } else if (category.equals("3")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_lecture_papers));
                        } else if (category.equals("4")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_spectator_papers));
                        } else if (category.equals("5")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_actor_papers));
                        } else if (category.equals("6")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.My_order_tpye6));
                        } else if (category.equals("7")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.My_order_tpye8));
                        }
                    }
                    // Type "1" gets one label and every other non-null type gets the second. A
                    // null type leaves the label empty.
                    viewHolder.my_certificate_listen_book_text4.setText("");
                    if (type != null ){
                        if (type.equals("1")){
                            viewHolder.my_certificate_listen_book_text4.setText(getResources().getString(R.string.title_shop));
                        }else {
                            viewHolder.my_certificate_listen_book_text4.setText(getResources().getString(R.string.personal_my_ticket_given));
                        }
                    }
                    // A flag of 0 gets the not-activated label in one color; any other value,
                    // negatives included, gets the binding label in a second color.
                    if (flag == 0) {
                        viewHolder.style.setText(getResources().getString(R.string.personal_my_ticket_noActivation));
                        viewHolder.style.setTextColor(Color.parseColor("#031272"));
                    } else {
                        viewHolder.style.setText(getResources().getString(R.string.personal_my_ticket_is_Binding));
                        viewHolder.style.setTextColor(Color.parseColor("#00916E"));
                    }
                    return convertView;
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyCertificateBean.DataBean dataBean = bnDataList.get(position);
                    // The id goes out as a string extra, so id 42 becomes "42", and request code
                    // 100 marks this launch.
                    Intent intent = new Intent(getContext(),MyCertificateDetails.class);
                    intent.putExtra("id",""+dataBean.getId());
                    startActivityForResult(intent, 100);
                }
            });
        }
    }

    /**
     * Holds one inflated row's five views so getView can set text without repeated lookups.
     */
    class ViewHolder {
        TextView my_certificate_listen_book_text1;
        TextView my_certificate_listen_book_text2;
        TextView my_certificate_listen_book_text3;
        TextView my_certificate_listen_book_text4;
        TextView style;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: any result code of 200 re-runs the query, which
        // rebuilds the list from the new reply.
        if(resultCode == 200){
            queryCertificateList();
        }
    }
}
