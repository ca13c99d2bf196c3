/*
 * Shows a visitor the negotiation time slots for one exhibition and lets them pick a slot, either
 * to start a new invitation or to move an existing visit. On start it fetches the list of header
 * times with QueryPeriodTimeTask and builds one button per entry; the first button is selected at
 * once. Selecting a button stores the entry in time and dateTime and fetches that period's rows
 * with QueryDateTask, which rebuilds the ListView. A row's button either posts a reschedule
 * through UpdataDateTask when the "type" extra is "1", or opens InvitationApplyActivity with the
 * selected start and the row's date. The three tasks share the jsonObject field and the list
 * fields, which their onPostExecute callbacks replace on the main thread.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.NegotitionTimeBean;
import net.landelio.chinajoy.entity.VisitedListBean;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.JsonHelper;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network call runs in an inner AsyncTask whose onPostExecute updates the fields below and
 * redraws the views that depend on them.
 */
public class BusinessNegotiationTimeActivity extends LanguageBaseActivity implements View.OnClickListener {
    private ListView bn_time_list;
    private ImageView backImg;
    private LinearLayout btn_forEach;
    /**
     * Written by whichever task's doInBackground ran last; each task reads it right after its own
     * post returns.
     */
    private JSONObject jsonObject;
    private String exhibitorId;
    private String visitedId;
    /**
     * Both time and dateTime hold the header entry selected last: time becomes the "date" value
     * sent by UpdataDateTask, and dateTime becomes the "startTime" extra for
     * InvitationApplyActivity.
     */
    private String time;
    private String dateTime;
    private String pid;
    /**
     * Rows of the bottom list; set from each QueryDateTask response, and an empty list when that
     * response fails.
     */
    private List<VisitedListBean.DataBean> listBeanData;
    private List<String> timeList;
    /**
     * When "1", a row's button reschedules the visit named by visitedId; any other value,
     * including null, opens the invitation form.
     */
    private String type;
    private String currentTylp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_business_negotiation_time);
        visitedId = getIntent().getStringExtra("visitedId");
        // initData must run before the first queryDateList because that call sends the pid field,
        // and initView must run before addEvent, which sets a listener on backImg.
        initData();
        initView();
        addEvent();
        // Starts the chain: header times, then the rows for the first time, then the list.
        getTimeList();
    }

    private void initData() {
        UserSharedHelper helper = new UserSharedHelper();
        HashMap<String, Object> map = helper.read();
        exhibitorId = getIntent().getStringExtra("id");
        pid = (String) map.get("pid");
        currentTylp = getIntent().getStringExtra("tylp");
    }

    private void addEvent() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        backImg = (ImageView) findViewById(R.id.backImg);
        btn_forEach = (LinearLayout) findViewById(R.id.btn_forEach);
        bn_time_list = (ListView) findViewById(R.id.bn_time_list);
    }


    public void getTimeList() {
        UserSharedHelper helper = new UserSharedHelper();
        HashMap<String, Object> map = helper.read();
        // Reads pid from the stored user map on its own rather than from the field, and sends it
        // as the exhibition id.
        String pid = (String) map.get("pid");
        new QueryPeriodTimeTask().execute(pid);
    }

    /**
     * Inflates one button per timeList entry into btn_forEach, then attaches click listeners in a
     * second pass over btn_forEach's children, using the child index to pick the matching timeList
     * entry.
     */
    private void setTimeAdapter() {
        for (int i = 0; i < timeList.size(); i++) {
            final String time = timeList.get(i);
            // Inflated with a null parent, so the add_btn layout's own layout params are dropped
            // and addView applies the container's defaults.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_btn, null);
            Button tv = (Button) linearLayout.findViewById(R.id.add_button);
            tv.setText(time);
            btn_forEach.addView(linearLayout);
        }
        for (int j = 0; j < btn_forEach.getChildCount(); j++) {
            View view = btn_forEach.getChildAt(j);
            final Button bt = (Button) view.findViewById(R.id.add_button);

            final int finalJ = j;
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every button's selection first leaves exactly one selected button,
                    // the one just tapped.
                    for (int a = 0; a < btn_forEach.getChildCount(); a++) {
                        View view = btn_forEach.getChildAt(a);
                        Button btn = (Button) view.findViewById(R.id.add_button);
                        btn.setSelected(false);

                    }
                    bt.setSelected(true);
                    time = timeList.get(finalJ);
                    dateTime = timeList.get(finalJ);
                    queryDateList(time);
                }
            });
            // performClick runs the listener above for the first button, so time and dateTime hold
            // timeList[0] and its rows are requested before the user taps anything.
            if (j == 0) {
                bt.setSelected(true);
                bt.performClick();
                queryDateList(timeList.get(0));
            }
        }
    }

    /**
     * Sends the stored token, the chosen header entry and the pid field; the response arrives in
     * QueryDateTask.onPostExecute, which replaces the list adapter.
     */
    private void queryDateList(String time) {
        UserSharedHelper helper = new UserSharedHelper();
        HashMap<String, Object> map = helper.read();
        String token = (String) map.get("token");
        new QueryDateTask().execute(token, time, pid);
    }

    /**
     * Installs a new adapter on every response instead of notifying an existing one, so the list
     * always shows the current listBeanData.
     */
    private void setTimeListAdapter() {
        bn_time_list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return listBeanData.size();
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
                final VisitedListBean.DataBean dataBean = listBeanData.get(position);
                ViewHolder holder = null;
                // Inflated rows keep their looked-up views in a ViewHolder stored as the view's
                // tag, so recycled rows skip findViewById.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.business_negotiation_time_list, null);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    holder.tylp = (TextView) convertView.findViewById(R.id.tylp);
                    holder.meetingTylp = (TextView) convertView.findViewById(R.id.meetingTylp);
                    holder.meetingId = (TextView) convertView.findViewById(R.id.meetingId);
                    holder.companyName = (TextView) convertView.findViewById(R.id.companyName);
                    holder.topButten = (Button) convertView.findViewById(R.id.topButten);
                    holder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
                    holder.meetingId_title = (TextView) convertView.findViewById(R.id.meetingId_title);
                    holder.meetingTylp_title = (TextView) convertView.findViewById(R.id.meetingTylp_title);
                    holder.companyName_title = (TextView) convertView.findViewById(R.id.companyName_title);
                    holder.agenda_content = (LinearLayout) convertView.findViewById(R.id.agenda_content);
                    holder.is_not_kx = (TextView) convertView.findViewById(R.id.is_not_kx);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();

                }
                String time = dataBean.getDate();
                holder.time.setText(time);
                // The state label follows flag: empty means free, "1" means waiting for a reply,
                // and any other value means the invitation succeeded. For example, flag "2" shows
                // invitation_success.
                if (TextUtils.isEmpty(dataBean.getFlag())) {
                    holder.tvState.setText(getResources().getString(R.string.invitation_free));
                } else if (dataBean.getFlag().equals("1")) {
                    holder.tvState.setText(getResources().getString(R.string.wait_replay));
                } else if (!TextUtils.isEmpty(dataBean.getFlag())) {
                    holder.tvState.setText(getResources().getString(R.string.invitation_success));
                }
                holder.tvState.setTextColor(dataBean.getStateColor());

                final String code = dataBean.getCode();
                // Rows with a non-empty flag show the meeting details: method "1" shows the
                // on-site booth and company, and method "2" shows the meeting software name and
                // id.
                if (!TextUtils.isEmpty(dataBean.getFlag())) {
                    holder.agenda_content.setVisibility(View.VISIBLE);
                    holder.topButten.setVisibility(View.GONE);
                    if (dataBean.getMethod().equals("1")) {
                        holder.meetingTylp.setText(getResources().getString(R.string.on_site_exhibition) + ":");
                        holder.meetingId_title.setText(getResources().getString(R.string.invitation_negotiation_booth));
                        holder.meetingId.setText(dataBean.getBooth());
                        holder.companyName.setText(dataBean.getCompany());

                    } else if (dataBean.getMethod().equals("2")) {
                        holder.meetingTylp.setText(dataBean.getMeetingSoftName());
                        holder.meetingId_title.setText(getResources().getString(R.string.invitation_conference_id) + ":");
                        holder.meetingId.setText(dataBean.getMeetingSoftId());
                        holder.companyName.setText(dataBean.getCompany());
                    }
                    holder.meetingTylp_title.setText(getResources().getString(R.string.invitation_negotiation_mode) + ":");
                    holder.companyName_title.setText(getResources().getString(R.string.invitation_negotiation_company) + ":");
                } else {
                    // INVISIBLE rather than GONE keeps the row's height the same whether or not
                    // details are shown.
                    holder.agenda_content.setVisibility(View.INVISIBLE);
                    holder.topButten.setVisibility(View.VISIBLE);
                }
                // Runs after the flag branch, so its button visibility wins. With code "1" the
                // button is hidden and the kong_xian text is shown. Otherwise the button is shown
                // with the select label, even on a row whose flag hid it above: flag "1" with code
                // "0" shows both the details and the button.
                if ("1".equals(code)) {
                    holder.is_not_kx.setText(getResources().getString(R.string.bus_time_kong_xian));
                    holder.is_not_kx.setVisibility(View.VISIBLE);
                    holder.topButten.setVisibility(View.GONE);

                } else {
                    holder.is_not_kx.setVisibility(View.GONE);
                    holder.topButten.setVisibility(View.VISIBLE);
                    holder.topButten.setText(getResources().getString(R.string.invitation_select));
                }
                holder.topButten.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's date always comes from the bean captured at bind time, while
                        // the start comes from the header selection current at the moment of the
                        // click.
                        if ("1".equals(type)) {
                            updataDate(dataBean.getDate());
                        } else {
                            Intent intent = new Intent(BusinessNegotiationTimeActivity.this, InvitationApplyActivity.class);
                            intent.putExtra("exhibitorId", exhibitorId);
                            intent.putExtra("startTime", dateTime);
                            intent.putExtra("endTime", dataBean.getDate());
                            startActivity(intent);
                        }
                    }
                });
                return convertView;
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * For example, with header "09:00" selected and a row dated "10:00", the post carries
     * visitedId, date="09:00" and time="10:00".
     */
    private void updataDate(String date) {
        new UpdataDateTask().execute(visitedId, time, date);
    }

    class ViewHolder {

        TextView time, tylp, meetingTylp, meetingId, companyName, meetingId_title, meetingTylp_title, companyName_title;
        LinearLayout agenda_content;
        Button topButten;
        private TextView tvState;
        private TextView is_not_kx;
    }

    /**
     * Posts the exhibition id and, on a response code of 200 with a non-empty list, stores the
     * list in timeList and builds the time buttons.
     */
    public class QueryPeriodTimeTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("exhibitionId", params[0]);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/user/invite/dateList", map);
            } catch (JSONException e) {
                e.printStackTrace();
                // "err" is not valid JSON, so the Gson parse in onPostExecute fails. The empty
                // catch there swallows that, and no buttons are built.
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("查询洽谈头部时间段=============", "onPostExecute: " + s);
            Gson gson = new Gson();
            try {
                NegotitionTimeBean body = gson.fromJson(s, NegotitionTimeBean.class);

                // Any other code, a null body or an empty list leaves btn_forEach untouched, and
                // the bottom list is never requested.
                if (body != null && body.getCode() == 200) {
                    timeList = body.getData();
                    if (timeList != null && timeList.size() > 0) {
                        setTimeAdapter();
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Fetches the rows for one header time; params are token, date and exhibition id, in that
     * order.
     */
    public class QueryDateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("token", params[0]);
                map.put("date", params[1]);
                map.put("exhibitiorId", params[2]);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/user/invite/dateVisitedList", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("查询底部洽谈时间段============", "onPostExecute: " + s);
            Gson gson = new Gson();
            try {
                VisitedListBean body = JsonHelper.getGson().fromJson(s, VisitedListBean.class);

                // Every path through this callback ends in setTimeListAdapter, so a failure or
                // empty reply clears the list rather than leaving the previous period's rows.
                if (body != null && body.getCode() == 200) {
                    listBeanData = body.getData();
                    if (listBeanData != null && listBeanData.size() > 0) {
                        setTimeListAdapter();
                    } else {
                        listBeanData = new ArrayList<>();
                        setTimeListAdapter();
                    }
                } else {
                    listBeanData = new ArrayList<>();
                    setTimeListAdapter();
                }
            } catch (Exception e) {
                listBeanData = new ArrayList<>();
                setTimeListAdapter();
            }
        }
    }

    /**
     * Posts through OkHttpUtil rather than OkHttpReleaseUtil; params are visitedId, the header
     * entry and the row's date, in that order.
     */
    public class UpdataDateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("visitedId", params[0]);
                map.put("date", params[1]);
                map.put("time", params[2]);
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo.example/user/invite/update", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("tag", "修改时间返回参数===== " + s);
            Gson gson = new Gson();
            try {
                ResponseBody body = gson.fromJson(s, ResponseBody.class);

                // This response body's code is compared as the string "200", unlike the numeric
                // codes checked by the other two tasks.
                if (body != null && body.getCode() != null && body.getCode().equals("200")) {

                    // The result code 200 is set before finish, so the launching activity receives
                    // it in its onActivityResult.
                    setResult(200);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.modification_time_succeeded), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_modify_time), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.failed_to_modify_time), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
