/*
 * Lists the certificates of coupon type "3" for the user whose token is stored, showing an image
 * and two texts instead when nothing can be listed. queryCertificateList runs once the activity is
 * created and starts QueryCertificateTask, which posts to the tickets list endpoint on a
 * background thread and passes the response text to onPostExecute. Only a response with code 200
 * and a non-empty data list fills bnDataList and triggers setAdapter, and all other outcomes show
 * the empty state. Row taps open MyCertificateDetails, and a returned result code of 200 triggers
 * a fresh load.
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

public class MyCertificateListenBookFragment extends Fragment {
    private ListView listView;
    /**
     * Holds the latest response. Only the background task assigns and reads it, turning it into
     * the string that onPostExecute parses.
     */
    private JSONObject jsonObject;
    /**
     * Backing list for the adapter and the click listener. It is replaced only by a successful,
     * non-empty load, so an empty or failed reload does not clear it.
     */
    private List<MyCertificateBean.DataBean> bnDataList;
    /**
     * Empty-state views, always shown or hidden together and always opposite to the list.
     */
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyText2;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Shares its list layout with the exhibitor fragment. All four ids below are needed there,
        // since onPostExecute uses the views unchecked.
        View inflate = inflater.inflate(R.layout.linsten_book_list, container, false);

        listView = inflate.findViewById(R.id.my_certificate_listen_book_list);

        emptyImage = inflate.findViewById(R.id.empty_img);
        emptyText = inflate.findViewById(R.id.empty_text);
        emptyText2 = inflate.findViewById(R.id.empty_text2);
        return inflate;
    }
    /**
     * By this callback onCreateView has already assigned the views, which onPostExecute later
     * changes.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        queryCertificateList();
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag","页面事件加载完成");

    }

    /**
     * Reads the saved token and launches a task for coupon type "3". It is called on first display
     * and after the details screen returns result code 200.
     */
    private void queryCertificateList(){
        UserSharedHelper userSharedHelper=new UserSharedHelper();
        Map<String, String> map = userSharedHelper.read();
        String token = map.get("token");

        // Every query gets its own task, as one AsyncTask object cannot be executed twice. The
        // order of the arguments matches the strings[0] and strings[1] reads in doInBackground.
        new QueryCertificateTask().execute("3",token);
    }

    /**
     * Being non-static, the task reaches the fragment's fields and views directly from both of its
     * callbacks.
     */
    public class QueryCertificateTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("couponType",strings[0]);
                map.put("token",strings[1]);
                // A single request for page 1 with limit 500 is all that is sent, and later pages
                // are never asked for.
                map.put("page","1");
                map.put("limit","500");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.expo.example/tickets/list", map);
            } catch (JSONException e) {
                e.printStackTrace();
                // Parsing "err" with Gson throws, because it is not a JSON object, and the catch
                // in onPostExecute then shows the empty state.
                return "err";
            }
            return  jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Gson gson=new Gson();
            try{

            // A null bean, a code other than 200, null or empty data, and any exception all lead
            // to the same empty-state views.
            MyCertificateBean myCertificateBean = gson.fromJson(s, MyCertificateBean.class);
            if(myCertificateBean!=null){

                if(myCertificateBean.getCode()==200){
                    List<MyCertificateBean.DataBean> data = myCertificateBean.getData();
                    if (data!=null&& data.size()>0){

                        // Stored in the field because the adapter and the click listener read rows
                        // from it long after this callback ends.
                        bnDataList =data;
                        emptyImage.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                        emptyText2.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // A new adapter replaces the old one on each successful load, including
                        // reloads after the details screen.
                        setAdapter();
                    }else {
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
     * Creates the row adapter and the tap listener over bnDataList. It repeats the non-empty
     * check, so it installs nothing for a null or empty list.
     */
    private void setAdapter(){
        if (bnDataList!=null &&bnDataList.size()>0){
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // The size is taken from bnDataList on every call rather than from a copy.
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
                    MyCertificateBean.DataBean dataBean = bnDataList.get(i);
                    ViewHolder viewHolder=null;
                    // A missing convertView means a new row is inflated and its text views are
                    // cached in a ViewHolder tag. Otherwise the tag of the recycled row supplies
                    // the holder.
                    if(view==null){
                        viewHolder = new ViewHolder();
                        view = LayoutInflater.from(requireContext()).inflate(R.layout.linsten_book, null);
                        viewHolder.my_certificate_listen_book_text1=view.findViewById(R.id.my_certificate_listen_book_text1);
                        viewHolder.my_certificate_listen_book_text2=view.findViewById(R.id.my_certificate_listen_book_text2);
                        viewHolder.my_certificate_listen_book_text3=view.findViewById(R.id.my_certificate_listen_book_text3);
                        viewHolder.my_certificate_listen_book_text4=view.findViewById(R.id.my_certificate_listen_book_text4);
                        viewHolder.style = view.findViewById(R.id.style);
                        view.setTag(viewHolder);
                    }else{
                        viewHolder= (ViewHolder) view.getTag();
                    }
                    viewHolder.my_certificate_listen_book_text1.setText(dataBean.getProductName());
                    viewHolder.my_certificate_listen_book_text2.setText(dataBean.getValidTime());

                    String s = dataBean.getType();
                    int flag = dataBean.getFlag();
                    String couponType = dataBean.getCouponType();
                    // Chooses the third text from couponType. "1" through "5" give the exhibitor,
                    // media, lecture, spectator and actor paper strings, "6" gives My_order_tpye6
                    // and "7" gives My_order_tpye8. Other values and null set nothing.
                    if(couponType!=null){
                        if (couponType.equals("1")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_exhibitor_papers));
                        }else if (couponType.equals("2")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_media_papers));
                        }else if (couponType.equals("3")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_lecture_papers));
                        }else if (couponType.equals("4")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_spectator_papers));
                        }else if (couponType.equals("5")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.my_certificate_actor_papers));
                        }else if (couponType.equals("6")) {
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.My_order_tpye6));
                        }else if (couponType.equals("7")){
                            viewHolder.my_certificate_listen_book_text3.setText(getResources().getString(R.string.My_order_tpye8));
                        }
                    }
                    // The first label appears only for type "1". Every other non-null type gets
                    // the second label.
                    if(s!=null){
                        if (s.equals("1")) {
                            viewHolder.my_certificate_listen_book_text4.setText("商城");//商城
                        }else{
                            viewHolder.my_certificate_listen_book_text4.setText("转赠");//转赠
                        }

                    }
                    // Flag 0 gives the first status label in #031272, and any nonzero flag gives
                    // the second in #00916E.
                    if(flag==0){
                        viewHolder.style.setText("未绑定");
                        viewHolder.style.setTextColor(Color.parseColor("#031272"));
                    }else {
                        viewHolder.style.setText("已绑定");
                        viewHolder.style.setTextColor(Color.parseColor("#00916E"));
                    }

                    return view;
                }
            });
            // Position i is used as the index into bnDataList. The id goes out as a String extra
            // "id", built by concatenation with an empty string, under request code 100.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    MyCertificateBean.DataBean dataBean = bnDataList.get(i);
                    Intent intent=new Intent(getContext(), MyCertificateDetails.class);
                    intent.putExtra("id",dataBean.getId()+"");
                    startActivityForResult(intent,100);
                }
            });
        }
    }

    /**
     * Per-row cache of the five TextViews, kept as the row view's tag between getView calls.
     */
    class ViewHolder{
        TextView my_certificate_listen_book_text1;
        TextView my_certificate_listen_book_text2;
        TextView my_certificate_listen_book_text3;
        TextView my_certificate_listen_book_text4;
        TextView style;

    }

    /**
     * Result code 200 triggers queryCertificateList regardless of the request code. Other codes
     * keep the rows already shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==200){
            queryCertificateList();
        }
    }
}
