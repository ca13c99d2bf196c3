/*
 * Shows the signed-in user's invitation records for one date, with a row of date buttons above a
 * pull-to-refresh list. After the activity is created, queryTime reads the stored token and starts
 * QueryPeriodTimeTask, whose onPostExecute builds the buttons through setButtenList and then calls
 * querySchedule for the chosen date. querySchedule starts RecordsAgendaTask, whose onPostExecute
 * either fills the list through setAdapter or shows the empty views. Both tasks write the shared
 * jsonObject field, and currentDate holds the date last requested, which button clicks and reloads
 * of the date list rely on. Each date entry is a pair read as the value to send and the label to
 * show.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.PeriodTimeBean;
import net.landelio.chinajoy.entity.RecordsEntity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BinvitationRecordFragment extends Fragment {

    /**
     * Holds index 0 of the pair last queried. It starts null, so the first date load matches
     * nothing and picks index 0; after that, QueryPeriodTimeTask uses it to keep the same date
     * selected.
     */
    private String currentDate;
    private LinearLayout btn_forEach;
    private PullToRefreshListView list;
    /**
     * A new task is created before every run, because an AsyncTask instance can be executed only
     * once.
     */
    private RecordsAgendaTask recordsAgendaTask=new RecordsAgendaTask();
    /**
     * Rows from the last records reply whose code was 200. The adapter reads this field on every
     * call rather than keeping its own copy, and onRefresh clears it in place before reloading.
     */
    private List<RecordsEntity.DataBean> recordsEntityData;
    /**
     * Written by both tasks on their background threads; each doInBackground turns it into a
     * string straight after assigning it.
     */
    private JSONObject jsonObject;
    private ImageView empty_img;
    private TextView empty_text;
    private TextView empty_text2;
    private BaseAdapter baseAdapter;
    /**
     * Date pairs from the dates reply: index 0 is sent as the date parameter and index 1 is the
     * button label. Button tags and click handlers index into this list.
     */
    private List<List<String>> timeList;
    private Context mContext;

    public BinvitationRecordFragment() {

    }

    /**
     * Only inflates the layout and looks up views. Loading starts later in onActivityCreated, so
     * these fields are set before any task result touches them.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 获取布局XML
        View root = inflater.inflate(R.layout.business_negotiation_list2,container,false);
        // 初始化xml控件
        // 空数据图片
        empty_img=root.findViewById(R.id.empty_img);

        // 空数据提示
        empty_text=root.findViewById(R.id.empty_text);

        // 空数据提示
        empty_text2=root.findViewById(R.id.empty_text2);

        // 获取列表
        list=root.findViewById(R.id.list2);
        // 日期按钮容器
        btn_forEach=root.findViewById(R.id.btn_forEach2);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the empty-state views and the list already exist when the
        // tasks finish.
        queryTime();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag","页面事件加载完成");
    }

    /**
     * With a missing or empty token no request is made and the empty state is shown at once;
     * otherwise the dates request starts, and the records request follows when it succeeds.
     */
    private void queryTime() {
        String token= (String) new UserSharedHelper().read().get("token");
        if (token!=null&&!token.equals("")) {
            QueryPeriodTimeTask queryPeriodTimeTask=new QueryPeriodTimeTask();
            queryPeriodTimeTask.execute(token);
        }else {
            empty_img.setVisibility(View.VISIBLE);
            empty_text.setVisibility(View.VISIBLE);
            empty_text2.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }

    /**
     * 自动解析时间list
     */
    private void setButtenList(int chosen) {
        btn_forEach.removeAllViews();
        if (timeList != null && timeList.size() > 0) {
            for (int i = 0; i < timeList.size(); i++) {
                List<String> strings = timeList.get(i);
                if (strings != null&&strings.size()==2) {
                    LinearLayout linearLayout= (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.add_btn,null);
                    Button level_btn=linearLayout.findViewById(R.id.add_button);
                    String date=strings.get(1);
                    if (date!=null) {
                        level_btn.setText(date);
                        level_btn.setTag(i);
                        btn_forEach.addView(linearLayout);
                        // Only the chosen entry is marked selected, matching the date queried
                        // after the list loads. It is marked only if that entry has a non-null
                        // label.
                        if (i==chosen) {
                            level_btn.setSelected(true);
                        }
                    }
                }
            }
            // Listeners are attached in a second pass, once every button exists, so each click can
            // reach all of its siblings.
            for (int i = 0; i < btn_forEach.getChildCount(); i++) {
                Button bt= (Button) btn_forEach.getChildAt(i).findViewById(R.id.add_button);
                // The timeList index stored on the button when it was added is used when the
                // button is clicked.
                int finalI = (Integer) bt.getTag();
                bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 切换日期, 查询该日期的记录
                        for (int i = 0; i < btn_forEach.getChildCount(); i++) {
                            //取消所有按钮选中
                            btn_forEach.getChildAt(i).findViewById(R.id.add_button).setSelected(false);
                        }
                        //显示当前按钮
                        bt.setSelected(true);
                        //获取当前时间
                        List<String> strings = timeList.get(finalI);
                        // currentDate is updated before the query, so a later pull-down or date
                        // reload keeps this date selected.
                        if (strings!=null&&strings.size()==2){
                            String date = strings.get(0);
                            currentDate=date;
                            querySchedule(date);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取邀约记录
     * @param currentDate 查询日期
     */
    private void querySchedule(String currentDate) {
        String token= (String) new UserSharedHelper().read().get("token");
        recordsAgendaTask=new RecordsAgendaTask();
        recordsAgendaTask.execute(token,currentDate);
        // Only pulling down from the top of the list triggers onRefresh.
        list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh first reloads the date list, which on success rebuilds the buttons and
                // queries the chosen date again. The request below reloads the date captured
                // when this listener was set.
                queryTime();
                // Clearing the shared list and notifying the adapter blanks the visible rows while
                // the reload runs.
                recordsEntityData.clear();
                if (baseAdapter!=null) {
                    baseAdapter.notifyDataSetChanged();
                }
                //加载list
                recordsAgendaTask=new RecordsAgendaTask();
                recordsAgendaTask.execute(token,currentDate);
            }
        });

        // true, false selects the header loading layout only, which matches PULL_FROM_START.
        ILoadingLayout cardLoadingLayout = list.getLoadingLayoutProxy(true,false);
        cardLoadingLayout.setPullLabel(getResources().getString(R.string.drop_down_refresh));//下拉刷新
        cardLoadingLayout.setRefreshingLabel(getResources().getString(R.string.refreshing));//刷新中...
        cardLoadingLayout.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));//放开刷新
    }

    /**
     * 显示邀约记录
     */
    private void setAdapter() {
        baseAdapter=new BaseAdapter(){
            @Override
            public int getCount() {
                return recordsEntityData.size();
            }

            @Override
            public Object getItem(int position) {
                // No item objects or stable ids are provided; getView reads recordsEntityData by
                // position instead.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RecordsEntity.DataBean dataBean=recordsEntityData.get(position);
                ViewHolder viewHolder;
                // A new row is inflated only when there is no view to reuse. Its views are kept in
                // a ViewHolder stored as the tag, so a recycled row skips the findViewById
                // lookups.
                if (convertView==null){
                    viewHolder=new ViewHolder();
                    convertView= LayoutInflater.from(requireContext()).inflate(R.layout.business_invitation,null);
                    viewHolder.time=convertView.findViewById(R.id.time);
                    viewHolder.comply=convertView.findViewById(R.id.comply);
                    viewHolder.mettingName=convertView.findViewById(R.id.mettingName);
                    viewHolder.mettingId=convertView.findViewById(R.id.mettingId);
                    viewHolder.tylp=convertView.findViewById(R.id.tylp);
                    viewHolder.status=convertView.findViewById(R.id.status);
                    viewHolder.mettingName_title=convertView.findViewById(R.id.mettingName_title);
                    viewHolder.mettingId_title=convertView.findViewById(R.id.mettingId_title);
                    convertView.setTag(viewHolder);
                }else {
                    viewHolder= (ViewHolder) convertView.getTag();
                }
                //1现场展位，2线上会议id
                if (dataBean.getMethodId()==1) {
                    viewHolder.mettingName.setText(getResources().getString(R.string.on_site_exhibition));
                    viewHolder.mettingId_title.setText(getResources().getString(R.string.invitation_negotiation_booth)+"：");
                    viewHolder.mettingId.setText(dataBean.getBooth());
                }else if (dataBean.getMethodId()==2){
                    viewHolder.mettingName.setText(dataBean.getMethod());
                    viewHolder.mettingId_title.setText(getResources().getString(R.string.invitation_conference_id)+"：");
                    viewHolder.mettingId.setText(dataBean.getMettingId());
                }
                viewHolder.time.setText(dataBean.getDate());
                viewHolder.comply.setText(dataBean.getCompany());
                viewHolder.tylp.setText(dataBean.getType());
                viewHolder.status.setText(dataBean.getFlagDesc());
                // Flags 1, 2 and 6 colour the status green, 3, 4 and 7 grey, and 5 orange. Any
                // other flag leaves the colour the row already had.
                switch (dataBean.getFlag()){
                    case 1:
                        viewHolder.status.setTextColor(Color.parseColor("#00916E"));//绿色
                        break;
                    case 2:
                        viewHolder.status.setTextColor(Color.parseColor("#00916E"));//绿色
                        break;
                    case 3:
                        viewHolder.status.setTextColor(Color.parseColor("#BBBBBB"));//灰色
                        break;
                    case 4:
                        viewHolder.status.setTextColor(Color.parseColor("#BBBBBB"));//灰色
                        break;
                    case 5:
                        viewHolder.status.setTextColor(Color.parseColor("#EF701B"));//橙
                        break;
                    case 6:
                        viewHolder.status.setTextColor(Color.parseColor("#00916E"));//绿
                        break;
                    case 7:
                        viewHolder.status.setTextColor(Color.parseColor("#BBBBBB"));//灰
                        break;
                }
                return convertView;
            }
        };
        list.setAdapter(baseAdapter);
        list.onRefreshComplete();
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Posts the token and date from execute(token, date) to the records endpoint. The reply is
     * handed to onPostExecute as a JSON string; on a JSONException the string "err" is passed
     * instead.
     */
    public class RecordsAgendaTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {

            try {
                Map<String, String> params = new HashMap<>();
                params.put("token", strings[0]);
                params.put("date", strings[1]);

                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/user/invite/records", params);

            } catch (JSONException e) {

                e.printStackTrace();
                // "err" is not a JSON object, so Gson cannot read it as RecordsEntity.
                // onPostExecute then falls into its catch branch and shows the empty state.
                return "err";
            }

            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("tag","查询邀约记录====="+result);
            // The spinner is stopped before parsing, so a pull-down ends whether the reply
            // succeeds, fails or is rejected.
            list.onRefreshComplete();

            Gson gson = new Gson();

            try {

                RecordsEntity recordsEntity = gson.fromJson(result, RecordsEntity.class);
                if (recordsEntity!=null) {
                    // A reply that parses but has a code other than 200 changes nothing else on
                    // screen, so the previous list or empty state stays.
                    if (recordsEntity.getCode()== 200) {
                        // The field is replaced before the size check, so an empty reply also
                        // replaces the rows the old adapter was reading.
                        recordsEntityData=recordsEntity.getData();
                        if (recordsEntityData!= null&&recordsEntityData.size()>0) {
                            empty_img.setVisibility(View.GONE);
                            empty_text.setVisibility(View.GONE);
                            empty_text2.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            setAdapter();
                        }else {
                            empty_img.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.VISIBLE);
                            empty_text2.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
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
     * 查询时间
     */
    public class QueryPeriodTimeTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> params=new HashMap<String, String>();
                params.put("token",strings[0]);
                // This writes the same jsonObject field that RecordsAgendaTask uses.
                jsonObject= OkHttpReleaseUtil.getInstance().postData("https://app.example/user/invite/date",params);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("tag", "onPostExecute: "+s);
            Gson gson=new Gson();
            try {
                PeriodTimeBean periodTimeBean=gson.fromJson(s,PeriodTimeBean.class);
                if (periodTimeBean !=null) {
                    if (periodTimeBean.getCode()==200) {
                        // Stored before the buttons are built, because setButtenList and the click
                        // handlers read this field.
                        timeList=periodTimeBean.getData();
                        if (timeList!=null&&timeList.size()>0) {
                            // a pull-down keeps the date chosen before it, while that date is offered
                            int chosen = 0;
                            // The last pair whose value equals currentDate wins, and 0 is kept
                            // when none match. For example, with currentDate "x" and timeList
                            // [[w,W],[x,X]], chosen becomes 1, the second button is selected, and
                            // "x" is queried again.
                            for (int i = 0; i < timeList.size(); i++) {
                                List<String> day = timeList.get(i);
                                if (day != null && day.size() == 2 && day.get(0).equals(currentDate)) chosen = i;
                            }
                            setButtenList(chosen);
                            // The chosen pair (else the first) decides the query. If it is malformed,
                            // the empty state is shown even when later pairs are valid.
                            List<String> strings = timeList.get(chosen);
                            if (strings!=null&&strings.size()==2){
                                String date = strings.get(0);
                                currentDate=date;
                                querySchedule(date);
                            }else {
                                empty_img.setVisibility(View.VISIBLE);
                                empty_text.setVisibility(View.VISIBLE);
                                empty_text2.setVisibility(View.VISIBLE);
                                list.setVisibility(View.GONE);
                            }
                        }else {
                            empty_img.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.VISIBLE);
                            empty_text2.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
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
     * Caches a row's eight text views so that getView can refill a recycled row without looking
     * its views up again.
     */
    class ViewHolder{
        TextView time;
        TextView comply;
        TextView mettingName;
        TextView mettingId;
        TextView tylp;
        TextView status;
        TextView mettingName_title;
        TextView mettingId_title;
    }

}
