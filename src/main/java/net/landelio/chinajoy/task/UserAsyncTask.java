/*
 * Logs a user in off the UI thread and then acts on the outcome. doInBackground posts the
 * AppUser's login name and password. On a reply whose code is 200, it stores the profile and token
 * from the reply's data object through UserSharedHelper and returns the reply text. onPostExecute
 * then opens NavButtonActivity on 200, or shows a toast for either of the two known code-300
 * messages. The Context given to the constructor serves the preferences helper, the activity start
 * and the toasts.
 */
package net.landelio.chinajoy.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.util.AppUser;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAsyncTask extends AsyncTask<AppUser, Void, String> {
    private UserSharedHelper userSharedHelper;
    private JSONObject jsonObject;
    private Context mContext;

    public UserAsyncTask(Context context){
        this.mContext=context;
    }

    @Override
    protected String doInBackground(AppUser ... param) {
        Log.i("获取值:",param.toString());
        // Only the first AppUser argument is read, so execute must be given at least one.
        AppUser appUser=param[0];
        Log.i("获取值:",appUser.getUsername());


        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("loginName",appUser.getUsername());
            params.put("loginPwd",appUser.getPwa());

            jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-portal.example/adminLogin",params);
            userSharedHelper=new UserSharedHelper(mContext);
            System.out.println("jsonObject========"+jsonObject);
            if (jsonObject.get("code") != null && ((int) jsonObject.get("code")) == 200) {
                JSONObject jsonObject1 = (JSONObject)jsonObject.get("data");
                Log.i("登录之前操作:",jsonObject1.optString("memberType"));
                // Keys missing from data are saved as empty strings, because optString returns ""
                // for absent keys. The username and password stored are the ones typed in, not
                // values from the reply.
                userSharedHelper.save(jsonObject1.optString("nickName"),appUser.getUsername(),appUser.getPwa(),jsonObject1.optString("token"),jsonObject1.optString("memberType"),jsonObject1.optString("head"));
                return jsonObject.toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // The "err" sentinel is not valid JSON. onPostExecute therefore lands in its catch
            // block and shows the generic failure toast.
            return "err";
        }
        return jsonObject.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("登录之前操作:","用于修改UI");
    }
    @Override
    protected void onPostExecute(String result) {
        Log.i("登录请求完成",result);
        JSONObject jsonObj= null;
        try {
            jsonObj = new JSONObject(result);
            int code = (int) jsonObj.get("code");
            if (jsonObj.get("code") != null) {
                //登录成功
                if (code==200) {
                    Intent intent=new Intent(mContext, NavButtonActivity.class);
                    mContext.startActivity(intent);
            }else if(code==300){
                    // Any other code-300 msg, or any code other than 200 and 300, produces no
                    // visible reaction.
                    if(jsonObj.get("msg").equals("账号不存在")){
                        Toast.makeText(mContext,"用户名不存在",Toast.LENGTH_SHORT).show();
                    }
                    else if (jsonObj.get("msg").equals("密码错误")){
                        Toast.makeText(mContext,"密码错误",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(mContext,"登录失败",Toast.LENGTH_SHORT).show();
        }

    }
}
