/*
 * Asks the server on a background thread whether the current login token is still valid and
 * records the answer in tokenState on the UI thread. doInBackground posts an empty form and
 * returns the reply as JSON text, or "err" if the call throws; onPostExecute parses that text.
 */
package net.landelio.chinajoy.task;

import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenTask extends AsyncTask<String, Void, String> {

    private JSONObject jsonObject;
    private Boolean tokenState;

    @Override
    protected String doInBackground(String... param) {
        Log.i("获取值:", param.toString());

        try {
            HashMap<String, String> params = new HashMap<>();
            jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-portal.example/sys/IsToken", params);
        } catch (Exception e) {
            e.printStackTrace();
            return "err";
        }
        return jsonObject.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("登录之前操作:", "用于修改UI");
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("登录请求完成", result);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(result);
            int code = (int) jsonObj.get("code");
            if (jsonObj.get("code") != null && code == 200) {
                String str = jsonObj.optString("msg");
                // A msg of "0" sets tokenState to false and "1" sets it to true. Any other msg, a
                // code other than 200, or an "err" result (which fails to parse) leaves it
                // unchanged, and it starts as null.
                if (str.equals("0")) {
                    tokenState = false;
                } else if (str.equals("1")) {
                    tokenState = true;

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
