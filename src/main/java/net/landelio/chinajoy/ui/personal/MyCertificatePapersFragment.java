/*
 * Shows the signed-in user's certificates as a list fetched from the server in the background.
 * onCreateView finds the list and three empty-state views. onActivityCreated then starts
 * QueryCertificateTask with the stored token, and its result handler parses the JSON with Gson,
 * keeps the rows in bnDataList, and either installs the adapter or shows the empty state. The
 * adapter and the row click listener both index bnDataList by position. Tapping a row opens
 * MyCertificateDetails for a result, and a result code of 200 runs the whole query again.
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

public class MyCertificatePapersFragment extends Fragment {

    /**
     * Written by the background task and read back at the end of doInBackground; holds the most
     * recent raw response.
     */
    private JSONObject jsonObject;
    /**
     * Rows the adapter shows; replaced only when a response has code 200 and a non-empty data
     * list, so an empty or failed reload keeps the earlier list in memory.
     */
    private List<MyCertificateBean.DataBean> bnDataList;
    private ListView listView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyText2;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list and empty views found here are toggled later by onPostExecute, which can only
        // run after onActivityCreated has started the task.
        View view = inflater.inflate(R.layout.linsten_book_list, container, false);
        listView = (ListView) view.findViewById(R.id.my_certificate_listen_book_list);
        emptyImage = (ImageView) view.findViewById(R.id.empty_img);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyText2 = (TextView) view.findViewById(R.id.empty_text2);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query starts here, once the view and its children exist, so the result handler
        // always has views to show or hide.
        queryCertificateList();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag", "页面事件加载完成");
    }

    /**
     * Reads the saved session map and sends its token with the fixed couponType "4"; in the
     * adapter that value is labelled with my_certificate_spectator_papers. A missing token gives
     * null, which is passed on unchanged.
     */
    private void queryCertificateList() {
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map map = userSharedHelper.read();
        String token = (String) map.get("token");
        MyCertificatePapersFragment.QueryCertificateTask queryCertificateTask = new QueryCertificateTask();
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once, so reloads from onActivityResult need a fresh one.
        queryCertificateTask.execute("4", token);
    }

    /**
     * Takes couponType and then token as its two arguments and returns the response as a JSON
     * string, or the literal "err" when a JSONException is thrown.
     */
    public class QueryCertificateTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("couponType", strings[0]);
                map.put("token", strings[1]);
                // Page 1 with a limit of 500 means at most the first 500 entries come back, all in
                // this one request.
                map.put("page", "1");
                map.put("limit", "500");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.example/tickets/list", map);
            } catch (JSONException e) {
                e.printStackTrace();
                // Gson cannot turn "err" into a MyCertificateBean, so onPostExecute ends in its
                // catch branch and shows the empty state.
                return "err";
            }

            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Gson gson = new Gson();
            try {
                MyCertificateBean ListenBook = gson.fromJson(s, MyCertificateBean.class);
                if (ListenBook != null && ListenBook.getCode() == 200) {
                    List<MyCertificateBean.DataBean> data = ListenBook.getData();
                    if (data != null && data.size() > 0) {
                        bnDataList = data;
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        emptyText2.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter is built on each call, so a repeated query replaces the
                        // rows shown before.
                        setAdapter();
                    } else {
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


    /**
     * Installs an anonymous BaseAdapter over bnDataList and a row click listener; does nothing
     * when the list is null or empty, so the old adapter stays.
     */
    private void setAdapter() {
        if (bnDataList != null && bnDataList.size() > 0) {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return bnDataList.size();
                }

                @Override
                public Object getItem(int i) {
                    return null;
                }

                @Override
                public long getItemId(int i) {
                    return 0;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    MyCertificateBean.DataBean bean = bnDataList.get(i);
                    ViewHolder holder;
                    // View holder pattern: a recycled row already carries its ViewHolder in its
                    // tag, so the five findViewById lookups run only when a row is first inflated.
                    if (view == null) {
                        holder = new ViewHolder();
                        view = LayoutInflater.from(requireContext()).inflate(R.layout.linsten_book, null);
                        holder.my_certificate_listen_book_text1 = (TextView) view.findViewById(R.id.my_certificate_listen_book_text1);
                        holder.my_certificate_listen_book_text2 = (TextView) view.findViewById(R.id.my_certificate_listen_book_text2);
                        holder.my_certificate_listen_book_text3 = (TextView) view.findViewById(R.id.my_certificate_listen_book_text3);
                        holder.my_certificate_listen_book_text4 = (TextView) view.findViewById(R.id.my_certificate_listen_book_text4);


                        holder.style = (TextView) view.findViewById(R.id.style);
                        view.setTag(holder);
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }

                    holder.my_certificate_listen_book_text1.setText(bean.getProductName());

                    holder.my_certificate_listen_book_text2.setText(bean.getValidTime());

                    String type = bean.getType();
                    int flag = bean.getFlag();
                    String couponType = bean.getCouponType();

                    // couponType values "1" to "7" each pick a label string; for null or any other
                    // value no text is set, so the view keeps whatever it held before, which for a
                    // recycled row is the earlier row's label.
                    if (couponType != null) {
                        if (couponType.equals("1")) {
                            holder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_exhibitor_papers));

                        } else if (couponType.equals("2")) {
                            holder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_media_papers));
                        } else if (couponType.equals("3")) {
                            holder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_lecture_papers));
                        } else if (couponType.equals("4")) {
                            holder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_spectator_papers));

                        } else if (couponType.equals("5")) {
                            holder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_actor_papers));


                        } else if (couponType.equals("6")) {
                            holder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.My_order_tpye6));

                        } else if (couponType.equals("7")) {
                            holder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.My_order_tpye8));
                        }
                    }
                    // type "1" shows 商城 (mall) and every other non-null value shows 转赠 (transfer);
                    // a null type sets no text.
                    if (type != null) {
                        if (type.equals("1")) {
                            holder.my_certificate_listen_book_text4.setText("商城");

                        } else {
                            holder.my_certificate_listen_book_text4.setText("转赠");

                        }
                    }

                    // flag 0 shows 未绑定 (not bound) in dark blue; any other value shows 已绑定 (bound)
                    // in green.
                    if (flag == 0) {
                        holder.style.setText("未绑定");
                        holder.style.setTextColor(Color.parseColor("#031272"));

                    } else {
                        holder.style.setText("已绑定");
                        holder.style.setTextColor(Color.parseColor("#00916E"));

                    }

                    return view;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes bnDataList directly, the same list the adapter counts, so
                    // the tapped row and the bean match.
                    MyCertificateBean.DataBean bean = bnDataList.get(i);
                    Intent intent = new Intent(getContext(), MyCertificateDetails.class);
                    intent.putExtra("id", bean.getId() + "");
                    // The row id goes as a string extra and request code 100 is used; the reply
                    // arrives in onActivityResult.
                    startActivityForResult(intent, 100);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 200 reloads; the request code is not checked, so any activity started
        // for a result from this fragment that returns 200 triggers a refresh.
        if (resultCode == 200) {
            queryCertificateList();
        }
    }

    /**
     * Caches a row's five text views; each inflated row stores its holder in its tag.
     */
    class ViewHolder {
        TextView my_certificate_listen_book_text1;
        TextView my_certificate_listen_book_text2;
        TextView my_certificate_listen_book_text3;
        TextView style;
        TextView my_certificate_listen_book_text4;
    }
}
