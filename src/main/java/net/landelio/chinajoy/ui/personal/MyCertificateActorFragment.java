/*
 * Loads the signed-in user's certificates of coupon type 5 from the ticket list endpoint and shows
 * them in a list, or an empty-state image and texts when there are none. onActivityCreated starts
 * QueryCertificateTask, which posts the stored token in the background. Its onPostExecute parses
 * the response with Gson and switches between the list and the empty state. setAdapter builds a
 * fresh adapter over bnDataList and opens MyCertificateDetails for result when a row is tapped. A
 * result code of 200 from that screen triggers a reload.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

/**
 * 演员证件
 *
 */
public class MyCertificateActorFragment extends Fragment {

    /**
     * Last response, written on the background thread before being turned into text for
     * onPostExecute.
     */
    private JSONObject jsonObject;
    /**
     * Replaced as a whole by each successful load; both the adapter and the click handler read
     * rows from it by position.
     */
    private List<MyCertificateBean.DataBean> bnDataList;
    private ListView listView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyText2;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list and empty-state views are bound here, before onActivityCreated starts the load
        // whose result toggles them.
        View view = inflater.inflate(R.layout.linsten_book_list, container, false);
        listView = view.findViewById(R.id.my_certificate_listen_book_list);
        emptyImage = view.findViewById(R.id.empty_img);
        emptyText = view.findViewById(R.id.empty_text);
        emptyText2 = view.findViewById(R.id.empty_text2);
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views exist by the time the task's result arrives.
        queryCertificateList();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag", "页面事件加载完成");


    }

    //证件列表接口调用
    private void queryCertificateList(){
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        String token =(String) userSharedHelper.read().get("token");
        QueryCertificateTask queryCertificateTask = new QueryCertificateTask();
        // 5 is this fragment's coupon type; getView shows the actor certificate label for the same
        // value.
        queryCertificateTask.execute("5",token);
    }


    /**
     * 证件列表调用
     */
    public class QueryCertificateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            String type = strings[0];
            String token = strings[1];
            try {

                Map<String, String> params = new HashMap<>();
                params.put("couponType", type);
                params.put("token", token);
                // A single request for up to 500 entries; no further pages are requested.
                params.put("page", "1");
                params.put("limit", "500");


                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.chinajoy.net/tickets/list", params);


            } catch (JSONException e) {
                e.printStackTrace();
                // This text goes to Gson in onPostExecute, where any parse exception is caught and
                // leads to the empty state.
                return "err";
            }


            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            // Gson maps the whole response onto MyCertificateBean; code and data are then read
            // from the bean.
            Gson son = new Gson();
            try {


                MyCertificateBean bean = son.fromJson(s, MyCertificateBean.class);


                // Only code 200 with a non-empty data list shows the list; every other case,
                // including a parse error, shows the empty state.
                if (bean != null && bean.getCode() == 200) {

                    List<MyCertificateBean.DataBean> data = bean.getData();
                    if (data != null && data.size() > 0) {
                        // Stored before setAdapter, which reads the field rather than a parameter.
                        bnDataList = data;

                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        emptyText2.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter is built for every successful load instead of notifying
                        // the old one.
                        setAdapter();

                    }else{

                        emptyImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText2.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } else {

                    emptyImage.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText2.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                e.printStackTrace();
                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText2.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }


        }
    }
    //开始添加数据
    private void setAdapter() {
        if (bnDataList != null && bnDataList.size() > 0) {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return bnDataList.size();
                }

                @Override
                public Object getItem(int position) {
                    // getItem and getItemId return fixed values; the click handler reads
                    // bnDataList by position directly instead.
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    MyCertificateBean.DataBean dataBean = bnDataList.get(position);
                    ViewHolder viewHolder;
                    // The four text views and the status view are looked up once per inflated row
                    // and kept in its tag, so recycled rows skip findViewById.
                    if (convertView == null) {
                        viewHolder = new ViewHolder();
                        // requireContext throws if the fragment is no longer attached when a row
                        // is built.
                        convertView = LayoutInflater.from(requireContext()).inflate(R.layout.linsten_book, null);
                        viewHolder.my_certificate_listen_book_text1 = (TextView) convertView.findViewById(R.id.my_certificate_listen_book_text1);
                        viewHolder.my_certificate_listen_book_text2 = (TextView) convertView.findViewById(R.id.my_certificate_listen_book_text2);
                        viewHolder.my_certificate_listen_book_text3 = (TextView) convertView.findViewById(R.id.my_certificate_listen_book_text3);
                        viewHolder.my_certificate_listen_book_text4 = (TextView) convertView.findViewById(R.id.my_certificate_listen_book_text4);
                        viewHolder.style = (TextView) convertView.findViewById(R.id.style);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }
                    viewHolder.my_certificate_listen_book_text1.setText(dataBean.getProductName());
                    viewHolder.my_certificate_listen_book_text2.setText(dataBean.getValidTime());
                    String type = dataBean.getType();
                    int flag = dataBean.getFlag();

                    String couponType = dataBean.getCouponType();


                    // Maps couponType 1 to 7 to a label string, with 6 and 7 using the order-type
                    // strings; any other value sets no text here.
                    if (couponType != null) {
                        if (couponType.equals("1")) {
                            //展商证件
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_exhibitor_papers));

                        } else if (couponType.equals("2")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_media_papers));   //媒体证件

                        } else if (couponType.equals("3")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_lecture_papers));   //演讲证件

                        } else if (couponType.equals("4")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_spectator_papers));  //观众证件


                        } else if (couponType.equals("5")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_actor_papers));   //演员证件

                        } else if (couponType.equals("6")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.My_order_tpye6));

                        } else if (couponType.equals("7")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.My_order_tpye8));  //其他证件

                        }
                    }


                    // A type of 1 shows the shop label and any other non-null type shows the
                    // transfer label; a null type sets no text.
                    if (type != null) {
                        if (type.equals("1")) {
                            viewHolder.my_certificate_listen_book_text4.setText("商城");
                        } else {
                            viewHolder.my_certificate_listen_book_text4.setText("转赠");
                        }
                    }


                    // A flag of 0 shows the unbound state and any other value the bound state,
                    // each with its own text colour.
                    if (flag == 0) {
                        viewHolder.style.setText("未绑定");
                        viewHolder.style.setTextColor(Color.parseColor("#031272"));
                    } else {
                        viewHolder.style.setText("已绑定");
                        viewHolder.style.setTextColor(Color.parseColor("#00916E"));
                    }

                    return convertView;
                }
            });

            // Positions index bnDataList directly, and the detail screen gets the row id as a
            // string under the key id with request code 100.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    MyCertificateBean.DataBean dataBean = bnDataList.get(i);
                    Intent intent = new Intent(getContext(), MyCertificateDetails.class);
                    intent.putExtra("id", "" + dataBean.getId());
                    startActivityForResult(intent, 100);


                }
            });
        }
    }



    /**
     * Holds the views of one list row, kept in the row's tag.
     */
    class ViewHolder {
        TextView my_certificate_listen_book_text1;
        TextView my_certificate_listen_book_text2;
        TextView my_certificate_listen_book_text3;
        TextView my_certificate_listen_book_text4;
        TextView  style;

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 200 reloads the list, whatever the request code; any other result
        // leaves the current rows in place.
        if (resultCode == 200) {
            queryCertificateList();

        }
    }
}
