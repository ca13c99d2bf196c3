package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.DiscussAgendaBean;
import net.landelio.chinajoy.entity.PeriodTimeBean;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BagendaFragment extends Fragment {

    private LinearLayout btn_forEach; //动态添加的按钮
    private DiscussAgendaTask discussAgendaTask = new DiscussAgendaTask();
    private JSONObject jsonObject;
    private PullToRefreshListView list;
    private BaseAdapter baseAdapter;
    private ImageView empty_img;
    private TextView empty_text;
    private TextView empty_text2;
    private List<List<String>> timeList;
    private List<DiscussAgendaBean.DataBean> agendaList;
    private String currentDate;   //当前选中的日期
    
    public BagendaFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.business_negotiation_list4, container, false);
        btn_forEach = view.findViewById(R.id.btn_forEach2);
        empty_img = view.findViewById(R.id.empty_img);
        empty_text = view.findViewById(R.id.empty_text);
        empty_text2 = view.findViewById(R.id.empty_text2);
        list = view.findViewById(R.id.list);//下拉刷新列表
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        queryTime();//查询时间按钮列表
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("tag","页面事件加载完成");
    }

    /**
     * 该查询时间列表的请求
     */
    private void queryTime(){
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, Object> map = userSharedHelper.read();   //读取token

        String token = (String) map.get("token");
        if(token !=null && !token.equals("")){
            new QueryPeriodTimeTask().execute(token);
        }else{
            empty_img.setVisibility(View.VISIBLE);
            empty_text.setVisibility(View.VISIBLE);
            empty_text2.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        
    }


    /**
     * 设置按钮列表
     */
    private void setButtenList(int chosen) {
        btn_forEach.removeAllViews(); //先清除列表，然后再重新生成
        
        if(timeList!=null && timeList.size()>0){
            for (int i=0;i< timeList.size(); i++){
                //data.get(0)是日期，data.get(1)是按钮显示的文本
                List<String> data = timeList.get(i);
                if(data !=null && data.size()==2){
                    LinearLayout add_button = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.add_btn, null);
                    Button button =add_button.findViewById(R.id.add_button);
                    String text = data.get(1);
                    if(text!=null){
                        button.setText(text); //给按钮设置文本
                        button.setTag(i); //按钮对应的timeList下标
                        btn_forEach.addView(add_button); //往容器添加按钮
                        if(i==chosen){
                            button.setSelected(true);
                        }
                    }
                }
            }

            //给全部的按钮设置点击事件
            for (int i = 0; i< btn_forEach.getChildCount(); i++){
                View view = btn_forEach.getChildAt(i);
                Button itemButton = view.findViewById(R.id.add_button);

                int index = (Integer) itemButton.getTag();
                itemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int j = 0; j< btn_forEach.getChildCount(); j++){
                            View v1 = btn_forEach.getChildAt(j);
                            Button button = v1.findViewById(R.id.add_button);
                            button.setSelected(false);
                        }
                        itemButton.setSelected(true);

                        List<String> data = timeList.get(index);
                        if(data !=null && data.size()==2){
                            String time = data.get(0);
                            currentDate = time;
                            querySchedule(time);
                        }
                        
                    }
                });
            }
            
        }
    }

    /**
     * 设置列表适配器
     */
    private void setAdapter() {
        baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return agendaList.size();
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
                DiscussAgendaBean.DataBean data = agendaList.get(position);
                ViewHolder holder = null;
                View view = null;
                if(convertView == null){
                    holder = new ViewHolder();
                    view = LayoutInflater.from(requireContext()).inflate(R.layout.business_negotiation_list3, null);
                    holder.time = view.findViewById(R.id.time);   //时间：时分
                    holder.tylp = view.findViewById(R.id.tylp);   //日程状态描述
                    holder.meetingTylp = view.findViewById(R.id.meetingTylp);  //会面方式（面对面；视频会议）
                    holder.meetingId = view.findViewById(R.id.meetingId);  //如果是面对面：显示展位号。如果是视频会议，则显示会议ID
                    holder.companyName = view.findViewById(R.id.companyName);  //公司名称
                    holder.topButten = view.findViewById(R.id.topButten);   //上选择按钮
                    holder.bottomButten = view.findViewById(R.id.bottomButten);   //下选择按钮
                    holder.booth = view.findViewById(R.id.bottomButten);   //展位号
                    holder.meetingId_title = view.findViewById(R.id.meetingId_title);  //如果是面对面：显示展位号标题。如果是视频会议，则显示会议ID标题
                    view.setTag(holder);
                }else{
                    holder = (ViewHolder) convertView.getTag();
                    view = convertView;
                }

                //设置时间格式
                String dateString = data.getDate();
                if(dateString!=null && !dateString.equals("")){
                    //日期和时间以空格分隔，只显示时间部分
                    String [] dateByteArray = dateString.split(" ");
                    if(dateByteArray.length ==2){
                        holder.time.setText(dateByteArray[1]);
                        
                    }
                }
                
                //设置日程状态描述
                holder.tylp.setText(data.getFlagDesc()); 

                //设置会面方式
                holder.meetingTylp.setText(data.getMethod());
                if(data.getMethodId().equals("1")){   //1是展会洽谈
                    holder.meetingId_title.setText(getResources().getString(R.string.invitation_negotiation_booth));
                    holder.meetingId.setText(data.getBooth());  //展位号
                }else if(data.getMethodId().equals("2")){  //2是线上会议
                    holder.meetingId_title.setText(getResources().getString(R.string.invitation_conference_id));
                    holder.meetingId.setText(data.getMettingId());
                }

                //设置公司名称
                String company = data.getCompany();
                final int flag = data.getFlag();
                final int memberFlag = data.getMemberFlag();
                holder.companyName.setMaxWidth(Integer.MAX_VALUE);   //复用行时先恢复公司名默认宽度

                if(flag == 1){   //1是已邀请面谈
                    holder.tylp.setTextColor(Color.parseColor("#031272"));
                    holder.topButten.setVisibility(View.VISIBLE);
                    holder.topButten.setBackgroundResource(R.drawable.btn_bead);
                    holder.topButten.setText(getResources().getString(R.string.update_time)); //修改时间
                    holder.bottomButten.setVisibility(View.VISIBLE);
                    holder.bottomButten.setBackgroundResource(R.drawable.btn_bead_fff);
                    holder.bottomButten.setTextColor(Color.parseColor("#031272"));
                    holder.bottomButten.setText(getResources().getString(R.string.input_cancel));

                    if(company.length()>6){   //公司名超过6个字时限制显示宽度
                        holder.companyName.setMaxEms(5);
                    }
                    
                }else if(flag == 2){ //2是双方已经确认面谈
                    holder.tylp.setTextColor(Color.parseColor("#00916E"));

                    holder.topButten.setVisibility(View.VISIBLE);
                    holder.topButten.setBackgroundResource(R.drawable.btn_bead4);
                    
                    if(memberFlag == 1){  //1是我主动邀请的人
                        holder.topButten.setText(getResources().getString(R.string.message));//留言
                        if(company.length()>6){   //公司名超过6个字时限制显示宽度
                            holder.companyName.setMaxEms(5);
                        }
                    }else {
                        holder.topButten.setVisibility(View.INVISIBLE);
                    }
                    
                    holder.bottomButten.setVisibility(View.INVISIBLE);
                    
                }else if(flag == 5){ //5代表你被别人邀请
                    holder.tylp.setTextColor(Color.parseColor("#EF701B"));
                    holder.topButten.setVisibility(View.VISIBLE);
                    holder.topButten.setBackgroundResource(R.drawable.btn_bead_orang);
                    holder.topButten.setText(getResources().getString(R.string.my_consent)); //我同意
                    holder.bottomButten.setVisibility(View.VISIBLE);
                    holder.bottomButten.setBackgroundResource(R.drawable.btn_bead_ef7);
                    holder.bottomButten.setTextColor(Color.parseColor("#EF701B"));
                    holder.bottomButten.setText(getResources().getString(R.string.my_refuse)); //我拒绝
                    if(company.length()>6){   //公司名超过6个字时限制显示宽度
                        holder.companyName.setMaxEms(5);
                    }
                }else if(flag ==6){   //6不显示操作按钮
                    holder.tylp.setTextColor(Color.parseColor("#00916E"));
                    holder.topButten.setVisibility(View.INVISIBLE);
                    holder.bottomButten.setVisibility(View.INVISIBLE);
                }else {  //其他状态不显示操作按钮
                    holder.tylp.setTextColor(Color.parseColor("#00916E"));
                    holder.topButten.setVisibility(View.INVISIBLE);
                    holder.bottomButten.setVisibility(View.INVISIBLE);                    
                }



                //设置会面日程公司名称
                holder.companyName.setText(company);
                
                holder.topButten.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(flag == 1){ //1是已邀请面谈
                            Intent intent = new Intent(getContext(), BusinessNegotiationTimeActivity.class);//修改时间
                            intent.putExtra("type", "1");
                            intent.putExtra("visitedId", data.getId()+"");
                            intent.putExtra("tylp", "0");
                            startActivityForResult(intent, 100);
                        }else if(flag == 2){  //2是双方已经确认面谈
                            String company = data.getCompany();
                            int fromMemberId = data.getFromMemberId();
                            Intent browser = new Intent(getContext(), MyMessageComebackMessage.class);//进入留言页面
                            browser.putExtra("fromMemberId", fromMemberId+"");
                            browser.putExtra("company", company);//转递的数据
                            startActivityForResult(browser, 200);
                        }else if(flag == 5){
                            int id = data.getId();
                            operationSchedule("1", id+"");  //同意
                        }
                    }
                });


                holder.bottomButten.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(flag == 1){ //1是已邀请面谈
                            int id = data.getId();
                            operationSchedule("3", id+"");  //取消
                            
                        }else if(flag == 2){  //2是双方已经确认面谈
                            //什么都不做
                        }else if(flag == 5){
                            int id = data.getId();
                            operationSchedule("2", id+"");  //拒绝
                        }
                    }
                });

                
                return view;
            }


        };
        list.setAdapter(baseAdapter);
        list.onRefreshComplete(); //结束刷新状态
        baseAdapter.notifyDataSetChanged();
        
    }


    /**
     * 查询会面日程
     * @param date
     */
    private void querySchedule(String date){
        
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, Object> map = userSharedHelper.read();   //读取token
        final String token = (String) map.get("token");

        discussAgendaTask = new DiscussAgendaTask();
        discussAgendaTask.execute(token, date);
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置只能下拉加载
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                queryTime();
                agendaList.clear();
                if(baseAdapter != null) baseAdapter.notifyDataSetChanged();
                discussAgendaTask = new DiscussAgendaTask();
                discussAgendaTask.execute(token, date);
            }
        });

        //定义下拉刷新时的状态提示
        ILoadingLayout startLabels = list.getLoadingLayoutProxy(true, false);  //获取头部的刷新提示布局
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));   //下拉刷新状态下的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));    //正在刷新状态下的提示
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));   //放开刷新状态下的提示

    }

    
    /**
     * 操作会面日程按钮
     * @param type
     * @param visitedId
     */
    private void operationSchedule(String type, String visitedId){
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, Object> map = userSharedHelper.read();   //读取token
        final String token = (String) map.get("token");
        new OperationTask().execute(token, type, visitedId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 200){
            //返回结果码为200时，刷新当前选择的日期列表
            if(currentDate !=null) querySchedule(currentDate);
        }
    }

    /**
     *新的按钮控制
     */
    public class OperationTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", strings[0]);   //token
                map.put("type", strings[1]);   
                map.put("visitedId", strings[2]);   
                OkHttpReleaseUtil okHttpReleaseUtil = OkHttpReleaseUtil.getInstance();
                jsonObject=okHttpReleaseUtil.postData("https://app.expo-service.example/user/invite/schedule/button", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            Log.d("tag", "onPostExecute: "+s);
            Gson gson = new Gson();

            try{
                ResponseBody responseBody = gson.fromJson(s, ResponseBody.class);
                if(responseBody!=null && responseBody.getCode()!=null && responseBody.getCode().equals("200")){
                    Toast.makeText(getContext(), getResources().getString(R.string.cao_zuo_success), Toast.LENGTH_SHORT).show();
                    if(currentDate !=null) querySchedule(currentDate);
                }else{
                    Toast.makeText(getContext(), getResources().getString(R.string.cao_zuo_shi_bai), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Toast.makeText(getContext(), getResources().getString(R.string.cao_zuo_shi_bai), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 查询一个用户的会面日程表
     */
    public class DiscussAgendaTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", strings[0]);   //token
                map.put("page", "1");   //页码
                map.put("limit", "500");   //显示条数
                map.put("date", strings[1]);   //具体日程的日期
                OkHttpReleaseUtil okHttpReleaseUtil = OkHttpReleaseUtil.getInstance();
                jsonObject=okHttpReleaseUtil.postData("https://app.expo-service.example/user/invite/schedule", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            Log.d("tag", "onPostExecute: "+s);
            Gson gson = new Gson();
            
            try {
                list.onRefreshComplete(); //结束刷新状态
                DiscussAgendaBean discussAgendaBean = gson.fromJson(s, DiscussAgendaBean.class);
                if (discussAgendaBean != null && discussAgendaBean.getCode() == 200) {

                    agendaList  = discussAgendaBean.getData();
                    
                    if(agendaList!=null && agendaList.size()>0){
                        empty_img.setVisibility(View.GONE);
                        empty_text.setVisibility(View.GONE);
                        empty_text2.setVisibility(View.GONE);
                        list.setVisibility(View.VISIBLE);
                        setAdapter();
                    }else{
                        empty_img.setVisibility(View.VISIBLE);
                        empty_text.setVisibility(View.VISIBLE);
                        empty_text2.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                empty_img.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.VISIBLE);
                empty_text2.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 查询一个用户的可预订的时间日期
     */
    public class QueryPeriodTimeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("token", strings[0]);   //token
                OkHttpReleaseUtil okHttpReleaseUtil = OkHttpReleaseUtil.getInstance();
                jsonObject=okHttpReleaseUtil.postData("https://app.expo-service.example/user/invite/date", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }


        @Override
        protected void onPostExecute(String s) {
            Log.d("tag", "onPostExecute: "+s);
            Gson gson = new Gson();

            try {
                PeriodTimeBean periodTimeBean = gson.fromJson(s, PeriodTimeBean.class);
                if (periodTimeBean != null && periodTimeBean.getCode() == 200) {

                     timeList = periodTimeBean.getData();

                     if(timeList!=null && timeList.size()>0){
                         // a pull-down keeps the date chosen before it, while that date is offered
                         int chosen = 0;
                         for (int i = 0; i < timeList.size(); i++) {
                             List<String> day = timeList.get(i);
                             if (day != null && day.size() == 2 && day.get(0).equals(currentDate)) chosen = i;
                         }
                         setButtenList(chosen);//设置按钮列表
                         List<String> data = timeList.get(chosen);
                         if(data !=null && data.size()==2){
                             String time = data.get(0);
                             currentDate = time;
                             querySchedule(time);
                         }else{
                             empty_img.setVisibility(View.VISIBLE);
                             empty_text.setVisibility(View.VISIBLE);
                             empty_text2.setVisibility(View.VISIBLE);
                             list.setVisibility(View.GONE);                             
                         }
                         
                     }else{
                         empty_img.setVisibility(View.VISIBLE);
                         empty_text.setVisibility(View.VISIBLE);
                         empty_text2.setVisibility(View.VISIBLE);
                         list.setVisibility(View.GONE);
                     }
                }
            } catch (Exception e) {
                empty_img.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.VISIBLE);
                empty_text2.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }
    }



    class ViewHolder {
        TextView time;   //时间：时分
        TextView tylp;   //日程状态描述
        TextView meetingTylp;  //会面内容（面对面；视频会议）
        TextView meetingId;  //如果是面对面：显示展位号。如果是视频会议，则显示会议ID
        TextView meetingId_title;  //展位号或会议ID的标题
        TextView companyName;  //公司名称
        Button topButten;   //顶部按钮
        Button bottomButten;   //底部按钮
        TextView booth;   //展位号

    }

}
