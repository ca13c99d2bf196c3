/*
 * Lists the certificates of coupon type "1" for the user whose token is stored, with an image and
 * two texts standing in when there is nothing to show. Once the activity is created,
 * queryCertificateList starts QueryCertificateTask, which posts to the tickets list endpoint on a
 * background thread and hands the JSON text to onPostExecute on the main thread. There Gson builds
 * a MyCertificateBean. A 200 code with a non-empty data list is kept in bnDataList and bound by
 * setAdapter, while every other outcome shows the empty state. Tapping a row opens
 * MyCertificateDetails, and a result code of 200 reloads the list.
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

public class MyCertificateExhibitorFragment extends Fragment {

    private ListView listView;
    /**
     * Response from the latest request, written by the background task and read only there to
     * build the text passed to onPostExecute.
     */
    private JSONObject jsonObject;
    /**
     * Rows currently shown. It is set only when a response carries a non-empty data list, and both
     * the adapter and the row click listener read it, so they follow the latest successful load.
     */
    private List<MyCertificateBean.DataBean> bnDataList;
    /**
     * These three views make up the empty state. Each branch of onPostExecute sets all three to
     * the same visibility, always the opposite of the list's.
     */
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView emptyText2;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The ids looked up below must exist in this layout, because onPostExecute changes the
        // visibility of all four views without null checks.
        View inflate = inflater.inflate(R.layout.linsten_book_list, container, false);

        listView = inflate.findViewById(R.id.my_certificate_listen_book_list);

        emptyImage = inflate.findViewById(R.id.empty_img);
        emptyText = inflate.findViewById(R.id.empty_text);
        emptyText2 = inflate.findViewById(R.id.empty_text2);
        return inflate;
    }

    /**
     * onActivityCreated runs after onCreateView, so the view fields are assigned before the task
     * starts and before its result can touch them.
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
     * Starts a load for coupon type "1" with the saved token. It runs on first show and again
     * after the details screen returns 200, and each call sends a new request.
     */
    private void queryCertificateList(){
        UserSharedHelper userSharedHelper=new UserSharedHelper();
        Map<String, String> map = userSharedHelper.read();
        String token = map.get("token");

        // A new task object is built on every call because an AsyncTask instance can be executed
        // only once. Argument 0 is the coupon type and argument 1 the token, in the order
        // doInBackground reads them.
        new QueryCertificateTask().execute("1",token);
    }

    /**
     * As an inner class it writes the fragment's jsonObject field directly, and its onPostExecute
     * updates bnDataList and the views.
     */
    public class QueryCertificateTask extends AsyncTask<String,Void,String>{
        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("couponType",strings[0]);
                map.put("token",strings[1]);
                // Only page 1 with a limit of 500 is ever requested, so no further pages are
                // loaded.
                map.put("page","1");
                map.put("limit","500");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://api.expo.example/tickets/list", map);
            } catch (JSONException e) {
                e.printStackTrace();
                // The literal "err" is not a JSON object, so Gson fails to parse it in
                // onPostExecute and the catch there shows the empty state.
                return "err";
            }
            return  jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("tag", "onPostExecute: "+s);
            Gson gson=new Gson();
            try{

                // Every failure path below ends in the same empty state: a null result, a code
                // other than 200, missing or empty data, or any thrown exception.
                MyCertificateBean myCertificateBean = gson.fromJson(s, MyCertificateBean.class);
                if(myCertificateBean!=null){

                    if(myCertificateBean.getCode()==200){
                        List<MyCertificateBean.DataBean> data = myCertificateBean.getData();
                        if (data!=null&& data.size()>0){
                            // Keeping the list in the field lets setAdapter and the row click
                            // listener index into it after this method returns.
                            bnDataList =data;
                            emptyImage.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                            emptyText2.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // Each successful load installs a fresh adapter, so a reload after the
                            // details screen rebinds the list from scratch.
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
     * Binds bnDataList to the list and wires row taps to the details screen. The size check
     * repeats the one in onPostExecute, so nothing is installed for a null or empty list.
     */
    private void setAdapter(){
        if (bnDataList!=null &&bnDataList.size()>0){
            listView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    // The count is read from the field on each call, so the adapter follows
                    // whatever list bnDataList holds at that moment.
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
                    // With no recycled row, a new one is inflated and its five text views are
                    // cached in a ViewHolder stored as the view's tag. A recycled row gets its
                    // holder back from the tag instead of repeating the lookups.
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
                    // couponType picks the label for the third text. "1" to "5" map in order to
                    // the exhibitor, media, lecture, spectator and actor paper strings, "6" maps
                    // to My_order_tpye6 and "7" to My_order_tpye8. A null or any other value
                    // leaves that text unchanged.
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
                    // Only a type of exactly "1" gets the first label, and any other non-null type
                    // gets the second.
                    if(s!=null){
                        if (s.equals("1")) {
                            viewHolder.my_certificate_listen_book_text4.setText("商城");//商城
                        }else{
                            viewHolder.my_certificate_listen_book_text4.setText("转赠");//转赠
                        }

                    }
                    // A flag of 0 shows the first status label in colour #031272. Any other value,
                    // negatives included, shows the second in #00916E.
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
            // The tapped position indexes bnDataList directly. The row's id is sent as a String
            // extra named "id" by appending it to an empty string, and the launch is tagged with
            // request code 100.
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
     * Caches a row's five TextViews so getView can rebind a recycled row without calling
     * findViewById again.
     */
    class ViewHolder{
        TextView my_certificate_listen_book_text1;
        TextView my_certificate_listen_book_text2;
        TextView my_certificate_listen_book_text3;
        TextView my_certificate_listen_book_text4;
        TextView style;

    }

    /**
     * A result code of 200 reloads the list whatever the request code was. Any other code leaves
     * the current rows in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==200){
            queryCertificateList();
        }
    }
}
