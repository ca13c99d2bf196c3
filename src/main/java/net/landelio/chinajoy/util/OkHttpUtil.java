/*
 * Sends POST forms for a signed-in user, adding the stored token to every form through
 * OkHttpReleaseUtil.formBody and running each call on OkHttpReleaseUtil's shared client. postData
 * blocks and returns the parsed JSON reply. postDataAsyn enqueues the call, splits the reply into
 * a ResponseBody and hands the outcome to the main thread through deliver. deliver drops the
 * callback if the returned Call has been cancelled by then. The token is read again for every
 * request, so a login or logout applies to the next call.
 */
package net.landelio.chinajoy.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.app.AppMgr;
import net.landelio.chinajoy.entity.bean.ResponseBody;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后的网络请求:每个表单都带上本地保存的 token(字段名 token)。
 * 地址的换算和表单的生成与 OkHttpReleaseUtil 相同。
 */
public class OkHttpUtil {

    private static final String TAG = "OkHttpUtil";
    /**
     * Created lazily in the synchronized getInstance, so two threads calling it first still share
     * one object.
     */
    private static OkHttpUtil instance;

    /**
     * Bound to the main looper, so every NetCall callback runs on the UI thread whichever OkHttp
     * thread produced it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /** 异步请求的回调,在主线程执行 */
    public interface NetCall {
        void success(ResponseBody body);

        void failed(String msg);
    }

    private OkHttpUtil() {
    }

    public static synchronized OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }

    private static String token() {
        // read() fills in "" when no token is stored, so a signed-out user sends an empty token
        // field.
        Object token = new UserSharedHelper().read().get("token");
        return token == null ? null : token.toString();
    }

    private static Request request(String url, Map<String, ?> params) {
        return OkHttpReleaseUtil.postRequest(url, OkHttpReleaseUtil.formBody(params, token()));
    }

    /** 同步 POST 表单(带 token) */
    public JSONObject postData(String url, Map<String, String> params) throws JSONException {
        return OkHttpReleaseUtil.executeJson(OkHttpReleaseUtil.getInstance().client(), request(url, params));
    }

    /** 异步 POST 表单(带 token);回复解析为 ResponseBody 后在主线程回调,已取消的请求不再回调 */
    public Call postDataAsyn(String url, HashMapParams params, final NetCall netCall) {
        // The Call is returned so a screen can cancel it when it goes away, and deliver then skips
        // the callback.
        Call call = OkHttpReleaseUtil.getInstance().client().newCall(request(url, params));
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, call.request().url() + " failed", e);
                final String msg = networkFailedText();
                deliver(call, () -> netCall.failed(msg));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String text;
                try {
                    okhttp3.ResponseBody body = response.body();
                    // A missing body becomes "", which new JSONObject rejects, so it ends in the
                    // bad-reply path as failed.
                    text = body == null ? "" : body.string();
                } catch (IOException e) {
                    // A read error takes the same path as a transport failure, so the caller gets
                    // exactly one failed callback; the finally block still closes the response
                    // afterwards.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final ResponseBody result;
                try {
                    result = parse(text);
                } catch (JSONException e) {
                    Log.w(TAG, call.request().url() + " bad reply: " + text, e);
                    final String msg = networkFailedText();
                    deliver(call, () -> netCall.failed(msg));
                    return;
                }
                deliver(call, () -> netCall.success(result));
            }
        });
        return call;
    }

    /** code、msg 由 Gson 填入,strData 为 data 部分的 JSON 文字(没有 data 时为 null) */
    private ResponseBody parse(String text) throws JSONException {
        // Only code and msg are copied into the object Gson reads, so data never has to match
        // ResponseBody's fields. For example, {"code":1,"msg":"ok","data":[1,2]} gives code 1, msg
        // "ok" and strData "[1,2]". If data is absent or JSON null, strData is null.
        JSONObject jo = new JSONObject(text);
        JSONObject head = new JSONObject();
        if (jo.has("code")) head.put("code", jo.get("code"));
        if (jo.has("msg")) head.put("msg", jo.get("msg"));
        ResponseBody body = gson.fromJson(head.toString(), ResponseBody.class);
        body.strData = jo.isNull("data") ? null : jo.get("data").toString();
        return body;
    }

    private void deliver(final Call call, final Runnable runnable) {
        // The cancel check runs when the posted task runs on the main thread, not when it is
        // posted, so a cancel made after the reply arrived still suppresses the callback.
        mainHandler.post(() -> {
            if (!call.isCanceled()) runnable.run();
        });
    }

    private static String networkFailedText() {
        Context context = AppMgr.getContext();
        // Without an application context the fixed Chinese text is used instead of the string
        // resource.
        return context == null ? "网络请求失败" : context.getString(R.string.network_request_failed);
    }
}
