/*
 * Lets a signed-in user search exhibitors by name within the current exhibition, and lists the
 * matches with a button per row that opens BusinessNegotiationTimeActivity. Tapping the search
 * button calls queryInvitation, which reads the token and exhibition id from UserSharedHelper and
 * starts QueryMemberListTask. That task's onPostExecute stores the rows in dataList and then
 * either binds a fresh adapter or shows the empty views. A result with code 200 and extras goes
 * through updataMetting to UpdateMettingTask, which posts the chosen date and time and reports the
 * outcome in a toast. Both tasks write the shared jsonObject field.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MemberListBean;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessNegotiationSearchActivity extends LanguageBaseActivity {

    private ImageView backIma;
    private EditText ex_text;
    private TextView btn_apply;
    private ListView list;
    private ImageView empty_img;
    private TextView empty_text;
    /**
     * Rows from the last search that returned code 200. The adapter reads this field on every call
     * rather than holding its own copy, so reassigning it changes what the current adapter
     * reports.
     */
    private List<MemberListBean.DataBean> dataList;
    /**
     * Holds the last response from either task. It is written on a background thread and turned
     * into a string within the same doInBackground call.
     */
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // initVieW must run before addEvent, because addEvent attaches listeners to the fields
        // that initVieW fills; the other order would set listeners on null references.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_negotiation_search);
        initVieW();
        addEvent();
    }

    private void addEvent() {
        backIma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so blank input such as "   " gets a toast and sends no
                // request with an empty name.
                String searchText = ex_text.getText().toString().trim();
                if (searchText.equals("")) {
                    Toast.makeText(getApplication(),"请输入搜索条件！",Toast.LENGTH_SHORT).show();
                } else {
                    queryInvitation(searchText);
                }
            }
        });
    }

    private void initVieW() {
        backIma = (ImageView) findViewById(R.id.backIma);
        ex_text = (EditText) findViewById(R.id.ex_text);
        btn_apply = (TextView) findViewById(R.id.btn_apply);
        list = (ListView) findViewById(R.id.list);
        empty_img = (ImageView) findViewById(R.id.empty_img);
        empty_text = (TextView) findViewById(R.id.empty_text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 200 with a non-null Intent starts an update. The date, time and id
        // extras go straight to updataMetting, which posts them as mdDate, hmDate and exhibitorId.
        super.onActivityResult(requestCode, resultCode, data);
        // Never runs with data: BusinessNegotiationTimeActivity sets 200 (with no data) only when
        // rescheduling (type "1"); a new invitation is sent by InvitationApplyActivity.
        if (resultCode == 200) {
            if (data != null) {
                String date = data.getStringExtra("date");
                String time = data.getStringExtra("time");
                String id = data.getStringExtra("id");
                updataMetting(date,time,id);
            }
        }
    }

    private void queryInvitation(String searchText) {
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, String> stringStringMap = userSharedHelper.read();
        String token = stringStringMap.get("token");
        String exhibitionId = stringStringMap.get("pid");
        // With no stored token, no request is made and the empty state is shown, just as when a
        // search finds nothing. The exhibition id comes from the "pid" key of the same stored map.
        if (token == null || token.equals("")) {
            empty_img.setVisibility(View.VISIBLE);
            empty_text.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            new QueryMemberListTask().execute(token,exhibitionId,searchText);
        }
    }

    /**
     * The params are positional: token, exhibition id, search name, in the order queryInvitation
     * passes them. doInBackground returns the response JSON as text, or "err" when posting throws
     * JSONException.
     */
    public class QueryMemberListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("token", params[0]);
                map.put("exhibitionId", params[1]);
                map.put("name", params[2]);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.fairservice.example/user/invite/search", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("tag", "onPostExecute: " + s);
            Gson gson = new Gson();
            try {
                MemberListBean responseBody = gson.fromJson(s, MemberListBean.class);
                if (responseBody != null) {
                    if (responseBody.getCode() == 200) {
                        dataList = responseBody.getData();
                        if (dataList != null && dataList.size() > 0) {
                            // 上次搜索为空时列表被隐藏，这里恢复显示
                            empty_img.setVisibility(View.GONE);
                            empty_text.setVisibility(View.GONE);
                            list.setVisibility(View.VISIBLE);
                            setAdapter();
                        } else {
                            empty_img.setVisibility(View.VISIBLE);
                            empty_text.setVisibility(View.VISIBLE);
                            list.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                empty_img.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new adapter for each search instead of updating an existing one. getItem and
     * getItemId return fixed values, so taps are handled by each row's button and not by list item
     * listeners.
     */
    private void setAdapter() {
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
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
                final MemberListBean.DataBean dataBean = dataList.get(position);
                ViewHolder holder;
                // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only
                // when a row is first inflated.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.business_agenda, null);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.projectName = (TextView) convertView.findViewById(R.id.projectName);
                    holder.boothNo = (TextView) convertView.findViewById(R.id.boothNo);
                    holder.matchingText = (TextView) convertView.findViewById(R.id.matchingText);
                    holder.invitationBtn = (Button) convertView.findViewById(R.id.invitationBtn);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.tv_title.setText(dataBean.getTitle());
                holder.projectName.setText(dataBean.getProject());
                holder.boothNo.setText(dataBean.getBooths());
                holder.matchingText.setText(dataBean.getMatching());
                // A new listener is set on every bind, so a reused button always acts on the bean
                // for its current position rather than on the row it last showed.
                holder.invitationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplication(), BusinessNegotiationTimeActivity.class);
                        // The id is turned into a string by concatenation, so 42 becomes "42". The
                        // "tylp" extra is always "1" from this screen.
                        intent.putExtra("id", dataBean.getId() + "");
                        intent.putExtra("tylp", "1");
                        // Request code 100. No result comes back on this path: the time screen
                        // opens InvitationApplyActivity, which sends the invitation itself.
                        startActivityForResult(intent, 100);
                    }
                });
                return convertView;
            }
        });
    }

    /**
     * Caches the five child views of one business_agenda row, so they are looked up once per
     * inflated view.
     */
    class ViewHolder {
        TextView tv_title;
        TextView projectName;
        TextView boothNo;
        TextView matchingText;
        Button invitationBtn;
    }

    /**
     * Reads the token and "pid" from storage again instead of reusing the values from the search.
     * Unlike queryInvitation, it does not check for an empty token before starting the task.
     */
    private void updataMetting(String date, String time, String id) {
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        Map<String, String> stringStringMap = userSharedHelper.read();
        String token = stringStringMap.get("token");
        String exhibitionId = stringStringMap.get("pid");
        //提交洽谈邀约时间
        new UpdateMettingTask().execute(token, exhibitionId,id,date,time);
    }

    /**
     * The params are positional: token, exhibition id, exhibitor id, date, time. They map to the
     * keys token, exhibitionId, exhibitorId, mdDate and hmDate.
     */
    public class UpdateMettingTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("token", params[0]);
                map.put("exhibitionId", params[1]);
                map.put("exhibitorId", params[2]);
                map.put("mdDate",params[3]);
                map.put("hmDate",params[4]);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.fairservice.example/user/invite/visitedExhibitorDate", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("tag", "onPostExecute: " + s);
            Gson gson = new Gson();
            try {
                ResponseBody responseBody = gson.fromJson(s, ResponseBody.class);
                if (responseBody != null) {
                    if (responseBody.getCode() != null && responseBody.getCode().equals("200")) {
                        Toast.makeText(getApplicationContext(),"邀约成功！",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),"邀约失败！",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"邀约失败！",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(),"邀约失败！",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
