/*
 * Lists members fetched from the server so the user can invite them, and shows an empty-state
 * image and text when there is nothing to show. It reads the stored token and pid, and
 * QueryMemberListTask posts them with the filter fields. onPostExecute parses the reply with Gson,
 * fills dataList and builds the list adapter. The apply button opens NegTionTypeActivity, and a
 * result code of 99 copies new filter values into the fields and runs the query again.
 * UpdateMettingTask posts a date and time for one exhibitor and then refreshes the list. Both
 * tasks write the shared jsonObject field, and the adapter reads dataList each time it is asked.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MemberListBean;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.nav.NegTionTypeActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BinviteNowFragment extends Fragment {
    private ListView list;
    private JSONObject jsonObject;
    private List<MemberListBean.DataBean> dataList;
    private ImageView empty_img;
    private TextView empty_text;
    private RelativeLayout title_text;
    private TextView ex_text;
    private TextView btn_apply;
    /**
     * The filter fields start as empty strings, so the first query sends every filter blank; they
     * are replaced only when a result with code 99 arrives.
     */
    private String game_property = "";
    private String game_run = "";
    private String game_clientSideType = "";
    private String game_degree = "";
    private String game_jobNum = "";

    private String anime_property = "";
    private String anime_impowerType = "";
    private String anime_impowerNum = "";
    private String anime_jobNum = "";

    private String else_property = "";
    private String else_jobNum = "";

    private TextView btn_game;
    private TextView btn_comic;
    private TextView btn_other;

    private int requestCode;
    private int resultCode;
    private Intent data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.business_negotiation_list, container, false);
        // The views must be looked up here, because onActivityCreated uses empty_img, empty_text,
        // list and btn_apply right away.
        initView(view);
        return view;
    }

    /**
     * 事件处理
     */
    private void addEvent() {
        // The title bar and ex_text both open the same search screen with no extras.
        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), BusinessNegotiationSearchActivity.class);
                startActivity(intent);
            }
        });
        ex_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getContext(), BusinessNegotiationSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initView(View view) {
        // Each id must exist in business_negotiation_list, or the field stays null and the first
        // call on it fails.
        list = view.findViewById(R.id.list);
        empty_img = view.findViewById(R.id.empty_img);
        empty_text = view.findViewById(R.id.empty_text);
        title_text = view.findViewById(R.id.title_text);
        ex_text = view.findViewById(R.id.ex_text);
        btn_apply = view.findViewById(R.id.btn_apply);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onCreateView, so every view field used by the query and the click
        // handlers is already set.
        super.onActivityCreated(savedInstanceState);
        // 查询已经建议的互访邀请
        queryInvitation();
        //搜索事件的处理
        addEvent();
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NegTionTypeActivity.class);
                // Request code 99 is not checked later; onActivityResult reacts only to the result
                // code 99 that the filter screen returns.
                startActivityForResult(intent,99);
            }
        });
    }

    /**
     * 查询出已经建议的互访邀请
     */
    private void queryInvitation() {
        // The pid stored with the user is sent to the server as exhibitionId.
        Map<String, String> userInfoMap = new UserSharedHelper().read();
        String token = userInfoMap.get("token");
        String pid = userInfoMap.get("pid");
        // A missing or empty token shows the empty state without any network call.
        if (token == null || token.equals("")) {
            empty_img.setVisibility(View.VISIBLE);
            empty_text.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        } else {
            new QueryMemberListTask().execute(token, pid);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i("tag", "页面事件加载完成");
    }

    /**
     * 设置参展商列表的适配器
     */
    private void setAdapter() {
        // A new adapter is built for every successful reply, and it reads the dataList field at
        // call time, so it always shows the latest list.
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

                // Holder pattern: a new row inflates business_agenda once and keeps its child
                // views in the tag, and a recycled row reuses them.
                ViewHolder viewHolder = null;
                View def = null;
                MemberListBean.DataBean dataBean = dataList.get(position);
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    // Inflating with a null parent leaves the root layout parameters of
                    // business_agenda unapplied.
                    def = LayoutInflater.from(requireContext()).inflate(R.layout.business_agenda, null);
                    viewHolder.tv_title = def.findViewById(R.id.tv_title);
                    viewHolder.projectName = def.findViewById(R.id.projectName);
                    viewHolder.boothNo = def.findViewById(R.id.boothNo);
                    viewHolder.matchingText = def.findViewById(R.id.matchingText);
                    viewHolder.invitationBtn = def.findViewById(R.id.invitationBtn);
                    def.setTag(viewHolder);
                } else {
                    def = convertView;
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.tv_title.setText(dataBean.getTitle());
                viewHolder.projectName.setText(dataBean.getProject());
                viewHolder.boothNo.setText(dataBean.getBooths());
                viewHolder.matchingText.setText(dataBean.getMatching());
                // The listener is set again on every bind, so a recycled row's button acts on the
                // current dataBean and not on the row it first showed.
                viewHolder.invitationBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), BusinessNegotiationTimeActivity.class);
                        // The id is turned into a string by appending "", because the next screen
                        // reads it as a string extra.
                        intent.putExtra("id", dataBean.getId() + "");
                        intent.putExtra("tylp", "1");
                        // Request code 100. No result comes back on this path: the time screen
                        // opens InvitationApplyActivity, which sends the invitation itself.
                        startActivityForResult(intent,100);
                    }
                });
                return def;
            }


        });
    }


    /**
     * 列表项控件缓存
     */
    class ViewHolder {
        TextView tv_title;
        TextView projectName;
        TextView boothNo;
        TextView matchingText;
        Button invitationBtn;
    }

    /**
     * 查询出参展商的信息
     */
    public class QueryMemberListTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                // params[0] is the token and params[1] the pid, in the order queryInvitation
                // passes them.
                map.put("token", params[0]);
                map.put("exhibitionId", params[1]);
                map.put("game_property",game_property);
                map.put("game_run",game_run);
                map.put("game_clientSideType",game_clientSideType);
                map.put("game_degree",game_degree);
                map.put("game_jobNum",game_jobNum);

                map.put("anime_property",anime_property);
                map.put("anime_impowerType",anime_impowerType);
                map.put("anime_impowerNum",anime_impowerNum);
                map.put("anime_jobNum",anime_jobNum);

                map.put("else_property",else_property);
                map.put("else_jobNum",else_jobNum);

                // A JSONException from the post is caught below, and the string "err" is returned
                // in place of a reply.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/user/invite/memberList", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            // The reply is stored in the shared jsonObject field before it is turned into a string
            // for onPostExecute.
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String o) {
            Log.d("tag", "onPostExecute: " + o);
            Gson gson = new Gson();
            try {
                // A body that is not a JSON object, such as "err", fails to parse and falls into
                // the catch, which shows the empty state.
                MemberListBean memberListBean = gson.fromJson(o, MemberListBean.class);
                // Here the code is compared as a number; any code other than 200 leaves the
                // current views as they are.
                if (memberListBean != null && memberListBean.getCode() == 200) {
                    dataList = memberListBean.getData();
                    // A null or empty data list, for example a reply with 0 entries, hides the
                    // list and shows the empty state.
                    if (dataList != null && dataList.size() > 0) {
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
            } catch (Exception e) {
                empty_img.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 200 with date, time and id never arrives: BusinessNegotiationTimeActivity
        // sets 200 (with no data) only when rescheduling (type "1"), which this tab never asks for.
        if(resultCode == 200 ){
            if (data != null){
                String time = data.getStringExtra("time");
                String date = data.getStringExtra("date");
                String id = data.getStringExtra("id");
                updataMetting(date,time,id);
            }
        }

        // Only the result code is checked, so any screen that returns 99 to this fragment replaces
        // all 11 filter values.
        if (resultCode == 99) {
            game_property = data.getStringExtra("game_property");
            game_run = data.getStringExtra("game_run");
            game_clientSideType = data.getStringExtra("game_clientSideType");
            game_degree = data.getStringExtra("game_degree");
            game_jobNum = data.getStringExtra("game_jobNum");

            // The log messages join the values with "==" so that a blank filter shows up as
            // nothing between two separators.
            Log.i("加载游戏详细信息数据====",""+game_property+"=="+game_run+"=="+game_clientSideType+"=="+game_degree+"=="+game_jobNum);

            anime_property = data.getStringExtra("anime_property");
            anime_impowerType = data.getStringExtra("anime_impowerType");
            anime_impowerNum = data.getStringExtra("anime_impowerNum");
            anime_jobNum = data.getStringExtra("anime_jobNum");

            Log.i("加载动漫详细信息数据====",""+anime_property+"=="+anime_impowerType+"=="+anime_impowerNum+"=="+anime_jobNum);

            else_property = data.getStringExtra("else_property");
            else_jobNum = data.getStringExtra("else_jobNum");

            Log.i("加载其他详细信息数据====",""+else_property+"=="+else_jobNum);

            // 查询已经建议的互访邀请
            Map<String, String> userInfoMap = new UserSharedHelper().read();
            String token = userInfoMap.get("token");
            String pid = userInfoMap.get("pid");
            if (token == null || token.equals("")) {
                empty_img.setVisibility(View.VISIBLE);
                empty_text.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                new QueryMemberListTask().execute(token, pid);
            }

        }
    }


    /**
     * 更改参展商洽谈时间
     * @param date
     * @param time
     * @param id
     */
    private void updataMetting(String date,String time,String id){
        // The same stored token and pid are used as in the list query.
        Map<String, String> userInfoMap = new UserSharedHelper().read();
        String token = userInfoMap.get("token");
        String pid = userInfoMap.get("pid");
        // token,pid,exhibitorId,mdDate,hmDate
        new UpdateMettingTask().execute(token, pid,id,date,time);
    }

    /**
     * 修改参展商洽谈时间
     */
    public class UpdateMettingTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("token", params[0]);
                map.put("exhibitionId", params[1]);
                // The exhibitor id comes from the activity result, while exhibitionId is the
                // user's stored pid.
                map.put("exhibitorId", params[2]);
                map.put("mdDate", params[3]);
                map.put("hmDate", params[4]);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/user/invite/visitedExhibitorDate", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String o) {
            Log.d("tag", "onPostExecute: " + o);
            Gson gson = new Gson();
            try {
                ResponseBody memberListBean = gson.fromJson(o, ResponseBody.class);
                // Here the code is read as a string and compared with "200", unlike the numeric
                // check in QueryMemberListTask.
                if (memberListBean != null && memberListBean.getCode() !=null && memberListBean.getCode().equals("200") ) {
                    Toast.makeText(getContext(), getResources().getString(R.string.invitation_success_btn), Toast.LENGTH_SHORT).show();
                    // 查询已经建议的互访邀请
                    queryInvitation();
                }else{
                    Toast.makeText(getContext(), getResources().getString(R.string.invitation_fail_btn), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A parse failure shows the same failure toast as a non-200 code.
                Toast.makeText(getContext(), getResources().getString(R.string.invitation_fail_btn), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
