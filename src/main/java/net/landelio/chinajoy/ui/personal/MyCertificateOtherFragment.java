/*
 * Lists the signed-in user's certificates of coupon type "8" and falls back to a placeholder image
 * and two texts when nothing can be shown. After the activity is created, queryCertificateList
 * hands the stored token to QueryCertificateTask, which posts it to the ticket list endpoint on a
 * worker thread. The task's result is decoded with Gson on the main thread. Only a reply with code
 * 200 and rows fills bnDataList and calls setAdapter, which binds rows and opens
 * MyCertificateDetails on a tap. A result code of 200 from that screen repeats the query.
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

public class MyCertificateOtherFragment extends Fragment {

    /**
     * The list and the placeholder image and texts are found once in onCreateView. onPostExecute
     * then switches between them, so one group is visible and the other gone.
     */
    private ListView listView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyText2;
    /**
     * Set only on a successful, non-empty reply, so an empty or failed refresh leaves the old rows
     * here while the list is hidden. getView and the click listener both read rows from it by
     * position.
     */
    private List<MyCertificateBean.DataBean> bnDataList;
    /**
     * Holds the raw reply; the worker thread assigns it and serialises it back to a string in the
     * same call.
     */
    private JSONObject jsonObject;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.linsten_book_list, container, false);
        listView  = view.findViewById(R.id.my_certificate_listen_book_list);
        emptyImage = view.findViewById(R.id.empty_img);
        emptyText = view.findViewById(R.id.empty_text);
        emptyText2 = view.findViewById(R.id.empty_text2);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run at this point, so the views touched when the reply arrives
        // are not null.
        queryCertificateList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag","页面事件加载完成");
    }


    /**
     * The stored user map supplies the token, which is null if the key is absent. The coupon type
     * comes first and the token second, matching how doInBackground reads its arguments. Every
     * call launches another task.
     */
    private void queryCertificateList() {
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, String> user = userSharedHelper.read();
        String userToken = user.get("token");
        QueryCertificateTask task = new QueryCertificateTask();
        task.execute("8",userToken);
    }

    /**
     * Takes the coupon type and the token as its two string parameters and returns either the
     * reply JSON as text or "err".
     */
    public class QueryCertificateTask extends AsyncTask<String , Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("couponType",strings[0]);
                map.put("token",strings[1]);
                // The request is fixed to page 1 and a limit of 500; later pages are never asked
                // for.
                map.put("page","1");
                map.put("limit","500");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.expo-app.example/tickets/list",map);
            } catch (JSONException e) {
                e.printStackTrace();
                // Gson cannot read "err" as the bean's object, so onPostExecute lands in its catch
                // and shows the placeholder.
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String strings) {
            // onPostExecute runs on the main thread, so changing view visibility here is allowed.
            Gson gson = new Gson();
            try {
                MyCertificateBean myCertificateBean = gson.fromJson(strings, MyCertificateBean.class);
                // A code of 200 with a non-empty data list shows the list. A missing bean, another
                // code, or empty data shows the placeholder, as does any exception thrown while
                // decoding or binding.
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
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText2.setVisibility(View.VISIBLE);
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
     * Called after each successful reply; it replaces the previous adapter and click listener
     * rather than updating them.
     */
    private void setAdapter() {
        if (bnDataList != null && bnDataList.size() > 0) {
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() { return bnDataList.size(); }
                // getItem returns null and getItemId returns 0, so the click handler takes the row
                // straight from bnDataList.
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
                    // The first use of a row view inflates the layout and keeps its TextViews in a
                    // ViewHolder on the tag; later reuse of that view skips the lookups.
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

                    // Only "1" to "8" are mapped ("8" is this tab's own type). For other values
                    // and null, the row keeps the text it showed before recycling.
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
                        } else if (category.equals("7") || category.equals("8")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.My_order_tpye8));
                        }
                    }
                    // Type "1" and every other non-null type set different literal texts rather
                    // than string resources, so these do not follow the device locale. A null type
                    // leaves whatever the recycled row showed.
                    if (type != null ){
                        if (type.equals("1")){
                            viewHolder.my_certificate_listen_book_text4.setText("商城");
                        }else {
                            viewHolder.my_certificate_listen_book_text4.setText("转赠");
                        }
                    }
                    // Flag 0 selects one literal status text and color; every other flag value
                    // selects the second pair.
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

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyCertificateBean.DataBean dataBean = bnDataList.get(position);
                    // The row's id is passed as text, so id 7 travels as "7". Request code 100
                    // tags the launch, though onActivityResult does not look at it.
                    Intent intent = new Intent(getContext(),MyCertificateDetails.class);
                    intent.putExtra("id",""+dataBean.getId());
                    startActivityForResult(intent, 100);
                }
            });
        }
    }

    /**
     * Caches the five TextViews of one inflated row; it is stored as that row's tag.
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
        // Only the result code matters here: a result code of 200 triggers a fresh query and
        // rebinds the list.
        if(resultCode == 200){
            queryCertificateList();
        }
    }

}
