/*
 * Lists the members this user has in-site messages with, fetched once on creation by posting the
 * stored token to the server. QueryNstationNoticeTask sends the token in the background. Its
 * onPostExecute parses the reply with Gson into userListBean and calls setUserListAdapter, which
 * either fills the list or shows the empty image and text. Each row shows the member's avatar,
 * name, company and a count badge. Tapping a row opens MyMessageNoticeMessageActivity for that
 * member.
 */
package net.landelio.chinajoy.ui.personal;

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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.UserListBean;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageInstationNoticeActivity extends LanguageBaseActivity {



    private ImageView backImg;//返回
    private ListView lv;
    private JSONObject jsonObject;
    private UserListBean userListBean;
    /**
     * Rows from the last response with code 200. The adapter and the click listener both index
     * into this field, so it must not be replaced without resetting the adapter.
     */
    private List<UserListBean.DataBean>data;
    private ImageView empty_img;//提示
    private TextView empty_text;//提示
    /**
     * Shared Glide options for avatars: center crop, the default store image as both placeholder
     * and error image, no disk caching, and a GlideRoundTransform built with 25.
     */
    RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.img_store_default_small).error(R.mipmap.img_store_default_small).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new GlideRoundTransform(25));



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_instation);
        initView();
        addEvent();
        // The views and the back listener are set up before the query, because the task's result
        // writes into lv and the empty views.
        queryMessage();
    }
    //初始化控件
    private void initView(){
        backImg=(ImageView) this.findViewById(R.id.backImg);
        lv=(ListView) this.findViewById(R.id.my_message_instation_list);
        empty_img=(ImageView) this.findViewById(R.id.empty_img);
        empty_text=(TextView) this.findViewById(R.id.empty_text);
    }
    //设置设定监听
    private void addEvent(){
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //查询站内消息
    private void queryMessage(){
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map userSharedHelperread = userSharedHelper.read();
        String token = (String) userSharedHelperread.get("token");
        QueryNstationNoticeTask getAccount = new QueryNstationNoticeTask();
        getAccount.execute(token);//该方法包含doInBackground() and onPostExecute()
    }
    public class QueryNstationNoticeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String listStatement = params[0];
            try {


                Map<String, String> data = new HashMap<>();
                data.put("token", listStatement);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expoapp.example/user/UserList", data);

            } catch (JSONException e) {
                e.printStackTrace();
                // On a JSONException the task returns "err", which is not JSON. Gson then throws
                // in onPostExecute, and its catch shows the empty state.
                return "err";
            }

            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String getAccountResult) {

            Log.d("tag", "onPostExecute: "+getAccountResult);
            Gson gSon = new Gson();

            try {

                // Any exception from parsing or from filling the list lands in the catch, which
                // hides the list and shows the empty image and text.
                userListBean = gSon.fromJson(getAccountResult, UserListBean.class);
                setUserListAdapter();
            } catch (Exception e) {
                e.printStackTrace();
                empty_img.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }
        }
    }
    //显示  //适配器将数据加载到布局
    private void setUserListAdapter(){
        // Only a parsed body with code 200 changes the screen. A null body or any other code
        // leaves the views as they were.
        if(userListBean!=null ){
            int code=userListBean.getCode();
            if (code==200){
                data=userListBean.getData();
                // A null or empty data list shows the empty state instead of the list.
                if (data!=null&&data.size()>0){
                    empty_img.setVisibility(View.GONE);
                    empty_text.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    // A new anonymous adapter is set on every call and reads data directly.
                    // getItem and getItemId go unused, because the click handler indexes data
                    // itself.
                    lv.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return data.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return null;
                        }

                        @Override
                        public long getItemId(int position) {
                            return 0;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            // Newly inflated rows get a ViewHolder in their tag, and recycled rows
                            // reuse it. Every view below must therefore be set on each call, so no
                            // value carries over from another member.
                            ViewHolder viewHolder = null;
                            UserListBean.DataBean b1=data.get(position);
                            if(null ==convertView){
                                viewHolder= new ViewHolder();
                                convertView = LayoutInflater.from(MyMessageInstationNoticeActivity.this).inflate(
                                        R.layout.activity_my_message_instation_list, null);
                                viewHolder.image1=convertView.findViewById(R.id.image1);
                                viewHolder.image1Top=convertView.findViewById(R.id.image1Top);
                                viewHolder.instation_image_text1=convertView.findViewById(R.id.instation_image_text1);
                                viewHolder.instation_image_text2=convertView.findViewById(R.id.instation_image_text2);
                                convertView.setTag(viewHolder);
                            }else {
                                viewHolder = (ViewHolder) convertView.getTag();
                            }
                            String company= b1.getCompany();
                            String head= b1.getHead();
                            String name= b1.getName();
                            int num= b1.getNum();
                            // The badge is hidden when num is 0 or less, so a recycled row does
                            // not keep another member's count. A num of 3 shows "3".
                            if (num>0){
                                viewHolder.image1Top.setVisibility(View.VISIBLE);
                                viewHolder.image1Top.setText(""+num);
                            }else {
                                viewHolder.image1Top.setVisibility(View.GONE);
                            }
                            viewHolder.instation_image_text1.setText(name);
                            viewHolder.instation_image_text2.setText(company);
                            // With a null or empty head URL, any pending Glide load on the
                            // recycled ImageView is cleared before the default image is set. This
                            // stops an earlier row's avatar from arriving later and overwriting
                            // it.
                            if (head!=null&&!head.equals("")){
                                Glide.with(getBaseContext()).load(head).apply(options).into(viewHolder. image1);
                            } else {
                                Glide.with(getBaseContext()).clear(viewHolder.image1);
                                viewHolder.image1.setImageResource(R.mipmap.img_store_default_small);
                            }
                            return convertView;
                        }
                    });
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(MyMessageInstationNoticeActivity.this, MyMessageNoticeMessageActivity.class);
                            // The member id is sent as a string, so id 42 becomes "42". It goes
                            // under the same fromMemberId and company keys that
                            // MyMessageComebackMessage reads from its intent.
                            int outId =data.get(position).getId();//参数一
                            String company =data.get(position).getCompany();
                            intent.putExtra("fromMemberId", ""+outId);
                            intent.putExtra("company", company);
                            startActivity(intent);
                        }
                    });
                } else {
                    empty_img.setVisibility(View.VISIBLE);
                    empty_text.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Holds a row's avatar, badge, name and company views, so getView does not search the layout
     * again when a row is recycled.
     */
    class ViewHolder {
        ImageView image1;
        TextView image1Top;
        TextView instation_image_text1;
        TextView instation_image_text2;
    }

}
