/*
 * Shows a read-only profile of the user's company and its contact person, fetched from a remote
 * service. onCreate binds the views, hides the three participation panels, may show a logo passed
 * in the launching intent, and starts CompanyTask. The task posts the exhibition id in the
 * background. Its onPostExecute then fills the text fields, reveals only the panels whose codes
 * appear in the reply, and replaces the logo. The edit button opens CompanyEditActivity, and the
 * back image finishes the activity.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener only for the edit button; the back image gets its own
 * anonymous listener in CloseTheCurrent.
 */
public class CompanyActivity extends LanguageBaseActivity implements View.OnClickListener{

    /**
     * Bound once in onCreate and written later by CompanyTask.onPostExecute on the UI thread; all
     * the values shown come from the server reply.
     */
    private TextView btnEdit,company_cname,company_detail,company_caddr,company_cemail,company_curl,company_cphone,company_czw_no,
            company_uemail,company_uname,company_sex,company_job,company_idcard,company_uphone,company_ugphone,game_develop_schedule,
            game_client_tpe,comic_operate,comic_ysqnx,comic_xz,other_years,other_xz,game_operate,game_company_xz,game_employment_year;
    private LinearLayout compan_participation,game_content_detail,comic_content_detail,other_content_detail;
    private JSONArray jsonData;
    private CompanyTask companyTask;
    /**
     * Set by doInBackground to the raw reply; onPostExecute reparses the returned string into a
     * local of the same name instead of reading this field.
     */
    private JSONObject jsonObject;
    private ImageView login_back,company_log;
    /**
     * Replaced by the launching intent's "imgUrls" extra, which is null when the extra is absent;
     * the check in onCreate covers that case.
     */
    private String imgUrls="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);
        btnEdit = (TextView) findViewById(R.id.btn_compan_edit);
        company_cname = (TextView) findViewById(R.id.company_cname);
        company_detail = (TextView) findViewById(R.id.company_detail);
        company_caddr = (TextView) findViewById(R.id.company_caddr);
        company_cemail = (TextView) findViewById(R.id.company_cemail);
        company_curl = (TextView) findViewById(R.id.company_curl );
        company_cphone = (TextView) findViewById(R.id.company_cphone);
        company_czw_no = (TextView) findViewById(R.id.company_czw_no );
        company_uemail = (TextView) findViewById(R.id.company_uemail);
        company_uname = (TextView) findViewById(R.id.company_uname);
        company_sex = (TextView) findViewById(R.id.company_sex);
        company_job = (TextView) findViewById(R.id.company_job);
        company_idcard = (TextView) findViewById(R.id.company_idcard);
        company_uphone = (TextView) findViewById(R.id.company_uphone);
        company_ugphone = (TextView) findViewById(R.id.company_ugphone);
        compan_participation = (LinearLayout) findViewById(R.id.compan_participation);
        game_company_xz = (TextView) findViewById(R.id.game_company_xz);
        game_employment_year = (TextView) findViewById(R.id.game_employment_year);
        game_content_detail = (LinearLayout) findViewById(R.id.game_content_detail);
        comic_content_detail = (LinearLayout) findViewById(R.id.comic_content_detail);
        other_content_detail = (LinearLayout) findViewById(R.id.other_content_detail);
        // The panels start hidden so that a section whose code is missing from the reply stays out
        // of view; onPostExecute only ever makes them VISIBLE.
        comic_content_detail.setVisibility(View.GONE);
        other_content_detail.setVisibility(View.GONE);
        game_content_detail.setVisibility(View.GONE);
        game_develop_schedule = (TextView) findViewById(R.id.game_develop_schedule);
        game_client_tpe = (TextView) findViewById(R.id.game_client_tpe);
        game_operate = (TextView) findViewById(R.id.game_operate);
        comic_xz = (TextView) findViewById(R.id.comic_xz );
        comic_ysqnx = (TextView) findViewById(R.id.comic_ysqnx);
        comic_operate = (TextView) findViewById(R.id.comic_operate);
        other_years = (TextView) findViewById(R.id.other_years);
        company_log = (ImageView) findViewById(R.id.company_log);
        other_xz = (TextView) findViewById(R.id.other_xz);
        game_content_detail = (LinearLayout) findViewById(R.id.game_content_detail);
        // An intent-supplied logo appears before the request returns; the reply later replaces it
        // with the server logo, or with the default image when the server sends no logo.
        imgUrls = getIntent().getStringExtra("imgUrls");
        if(imgUrls != null && !"".equals(imgUrls)){
            Glide.with(this).load(imgUrls).into(company_log);
        }
        btnEdit.setOnClickListener(this);
        // No reference to the task is kept, so the isDestroyed check in onPostExecute is what
        // stops it from writing to a finished activity.
        new CompanyTask().execute();
        CloseTheCurrent();
    }

    @Override
    public void onClick(View v) {
        // No extras are passed and no result is awaited; this screen does not reload on return,
        // because the fetch runs only in onCreate.
        if(v.getId() == R.id.btn_compan_edit){
            Intent intent = new Intent(CompanyActivity.this,CompanyEditActivity.class);
            startActivity(intent);
        }
    }
    //初始化“关闭”按钮；
    private void CloseTheCurrent(){
        // Called from onCreate after setContentView, so the back_login view exists when it is
        // looked up.
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The String parameters are unused; the result is the reply as JSON text, or the sentinel
     * "err" on any failure.
     */
    public class CompanyTask extends AsyncTask<String, Void, String >{


        @Override
        protected String doInBackground(String... params) {
            try {
                // The stored value is cast to String, so a non-string value throws
                // ClassCastException; the catch below turns that into "err".
                String pid =(String)new UserSharedHelper().read().get("pid");
                String tmp = "1";
                String exhibitionId = "";
                // fall back to exhibition "1" when no pid is stored
                if("".equals(pid)||pid==null){
                    exhibitionId=tmp;
                }else {
                    exhibitionId = pid;
                }
                // For example, with no stored pid the body carries exhibitionId=1, and with pid
                // "7" it carries exhibitionId=7.
                Map<String,String> map = new HashMap<String, String>();
                map.put("exhibitionId",exhibitionId);
                jsonObject = OkHttpUtil.getInstance().postData("https://api.expo.example/user/company/Detail",map);
                System.out.println("jsonObject========"+jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception yields "err", which new JSONObject cannot parse as an object; the
                // JSONException handler in onPostExecute then leaves every view unchanged.
                return "err";
            }
            return jsonObject.toString();
        }
        @Override
        protected void onPostExecute(String data){
            if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
            Log.i("加载公司信息数据",data);
            try {
                JSONObject jsonObject =new JSONObject(data);
                // A reply whose result field is "err" leaves all views untouched; any other value,
                // including a missing field, goes on to fill the screen.
                if(!"err".equals(jsonObject.optString("result"))){
                    JSONObject jo =(JSONObject)jsonObject.get("data");

                    // get throws JSONException if "data" or "basic" is missing, which stops all
                    // later filling; only the first element of basic is shown.
                    JSONArray json_A = (JSONArray) jo.get("basic");
                    if (json_A.length() >0 ){
                        JSONObject json_B = (JSONObject) json_A.get(0);
                        company_cname.setText(json_B.optString("company"));
                        company_detail.setText(json_B.optString("intro"));
                        company_caddr.setText(json_B.optString("companyRegistration"));
                        company_cemail.setText(json_B.optString("companyEmail"));
                        company_curl.setText(json_B.optString("url"));
                        company_cphone.setText(json_B.optString("companyMobile"));
                        company_czw_no.setText(json_B.optString("booths"));
                    }

                    // As with basic, only the first linkman element is used, and an empty array
                    // leaves the contact fields at their layout defaults.
                    JSONArray json_C = (JSONArray) jo.get("linkman");
                    if(json_C.length()>0){
                        JSONObject json_D =(JSONObject) json_C .get(0);
                        company_uemail.setText(json_D.optString("companyLinkmanEmail"));
                        company_uname.setText(json_D.optString("companyLinkman"));
                        company_sex.setText(json_D.optString("companyLinkmanGender"));
                        company_idcard.setText(json_D.optString("companyIDnum"));
                        company_uphone.setText(json_D.optString("companyLinkmanMobile"));
                        company_ugphone.setText(json_D.optString("companyLinkmanTelephone"));
                        company_job.setText(json_D.optString("companyPosition"));
                    }
                    // optString gives "" for a missing logo, and that empty value selects the
                    // bundled default image.
                    String logoUrl = jo.optString("logo");
                    if(logoUrl.equals("")){
                        company_log.setImageResource(R.mipmap.img_home_company_default);
                    }else {
                        Glide.with(CompanyActivity.this).load(jo.optString("logo")).into(company_log);
                    }
                    jo.optInt("memberType");

                    //游戏类
                    JSONArray json_E = (JSONArray) jo.get("goal");
                    // Every goal entry is checked against all three codes, and each match reveals
                    // its own panel. For example, entries with codes A003_001 and A003_003 show
                    // the game and other panels, while the comic panel stays hidden. When a code
                    // repeats, the later entry's text overwrites the earlier one.
                    if(json_E.length() >0){
                        for(int i=0; i<json_E.length(); i++){
                            JSONObject json_F = (JSONObject) json_E.get(i);
                            // The first five elements of the entry's type array map by position to
                            // five fixed fields. With fewer than five elements, get throws
                            // JSONException, which ends the loop; texts already set stay in place
                            // and the panel stays hidden.
                            if(json_F.optString("code").equals("A003_001")){
                                JSONArray json_G = (JSONArray) json_F.get("type");
                                JSONObject json_H = (JSONObject) json_G.get(0);
                                JSONObject json_I = (JSONObject) json_G.get(1);
                                JSONObject json_J = (JSONObject) json_G.get(2);
                                JSONObject json_K = (JSONObject) json_G.get(3);
                                JSONObject json_L = (JSONObject) json_G.get(4);
                                game_company_xz.setText(json_H.optString("type"));
                                game_operate.setText(json_I.optString("type"));
                                game_client_tpe.setText(json_J.optString("type"));
                                game_develop_schedule.setText(json_K.optString("type"));
                                game_employment_year.setText(json_L.optString("type"));
                                game_content_detail.setVisibility(View.VISIBLE);
                            }

                            // The same positional mapping applies here with three elements; a
                            // shorter array aborts the loop before the comic panel is shown.
                            if(json_F.optString("code").equals("A003_002")){
                                JSONArray json_M = (JSONArray) json_F.get("type");
                                JSONObject json_N = (JSONObject) json_M.get(0);
                                JSONObject json_O = (JSONObject) json_M.get(1);
                                JSONObject json_P = (JSONObject) json_M.get(2);
                                comic_xz.setText(json_N.optString("type"));
                                comic_operate.setText(json_O.optString("type"));
                                comic_ysqnx.setText(json_P.optString("type"));
                                comic_content_detail.setVisibility(View.VISIBLE);
                            }

                            // Two positional elements fill the two fields; a shorter array aborts
                            // the loop before the panel is shown.
                            if(json_F.optString("code").equals("A003_003")){
                                JSONArray json_Q = (JSONArray) json_F.get("type");
                                JSONObject json_R = (JSONObject) json_Q.get(0);
                                JSONObject json_S = (JSONObject) json_Q.get(1);
                                other_xz.setText(json_R.optString("type"));
                                other_years.setText(json_S.optString("type"));
                                other_content_detail.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                // Parse failures are only logged: fields set before the failure keep their new
                // text, and the rest keep their layout defaults.
                e.printStackTrace();
            }

        }
    }
}
