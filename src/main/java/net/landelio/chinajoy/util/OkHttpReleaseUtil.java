/*
 * Sends HTTP requests through one shared OkHttpClient and turns replies into JSONObjects or
 * in-memory Responses. Every address passes through serverUrl, which can swap the host for the one
 * named by the expo.server system property while keeping path and query. postData, getData and
 * upLoad block and return a JSONObject, with networkError() returned on I/O failure; the
 * asynchronous methods read the reply body into memory first and then call NetCall on OkHttp's
 * callback thread or the main thread. The static package-level helpers let other classes in the
 * package build requests the same way.
 */
package net.landelio.chinajoy.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 不带登录信息的网络请求:只发送调用方给出的字段。
 * 设置了系统属性 expo.server 时,所有请求都发往该服务器,保留原地址的路径和参数。
 */
public class OkHttpReleaseUtil {

    /** 系统属性:替代后台的服务器地址,例如 http://127.0.0.1:8080 */
    public static final String SERVER_PROPERTY = "expo.server";
    /** 上传文件的接口 */
    public static final String UPLOAD_URL = ConfigUrl.url + "upload";
    /** 网络失败时 postData/upLoad 返回的 code */
    public static final int CODE_NETWORK_ERROR = 404;

    private static final String TAG = "OkHttpReleaseUtil";
    /**
     * Created lazily by the synchronized getInstance, so only one client exists per process.
     */
    private static OkHttpReleaseUtil instance;

    private final OkHttpClient client;
    /**
     * Bound to the main looper so deliver can run callbacks on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface NetCall {
        void success(Call call, Response response);

        void failed(Call call, IOException e);
    }

    private OkHttpReleaseUtil() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized OkHttpReleaseUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpReleaseUtil();
        }
        return instance;
    }

    /**
     * Shares this client with package code so its requests use the same timeouts and connections.
     */
    OkHttpClient client() {
        return client;
    }

    /**
     * 请求的实际地址。去掉首尾空白(有些地址末尾带 "\n");设置了 expo.server 时换成该服务器,
     * 保留原地址的路径和参数,否则原样返回。
     */
    public static String serverUrl(String url) {
        // A null address becomes "".
        String trimmed = url == null ? "" : url.trim();
        String server = System.getProperty(SERVER_PROPERTY);
        // With the property unset or blank, the trimmed address is used unchanged.
        if (server == null || server.trim().isEmpty()) {
            return trimmed;
        }
        HttpUrl target = HttpUrl.parse(trimmed);
        HttpUrl base = HttpUrl.parse(server.trim());
        // If either address cannot be parsed, the trimmed original is used.
        if (target == null || base == null) {
            return trimmed;
        }
        // Scheme, host and port come from the server value; path and query come from the request,
        // e.g. path /api/list with query page=2 keeps /api/list?page=2 on the new host, and any
        // path in the server value is replaced.
        return base.newBuilder()
                .encodedPath(target.encodedPath())
                .encodedQuery(target.encodedQuery())
                .build()
                .toString();
    }

    /** 表单:值为 null 的字段不发送 */
    static FormBody formBody(Map<String, ?> params, String token) {
        FormBody.Builder builder = new FormBody.Builder();
        boolean hasToken = false;
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Entries with a null key or value are left out of the form.
                if (entry.getKey() == null || entry.getValue() == null) continue;
                if ("token".equals(entry.getKey())) hasToken = true;
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        // A token is appended only when params lack a "token" entry and the given token is
        // non-empty; the callers in this class pass null, so none is added from here.
        if (!hasToken && token != null && !token.isEmpty()) {
            builder.add("token", token);
        }
        return builder.build();
    }

    static Request postRequest(String url, RequestBody body) {
        return new Request.Builder().url(serverUrl(url)).post(body).build();
    }

    /** 网络失败时交给调用方的结果:code 不是 200,msg 为提示文字 */
    static JSONObject networkError() {
        // The 404 here is an app-level marker for callers that read "code", not an HTTP status
        // received from a server.
        JSONObject jo = new JSONObject();
        try {
            jo.put("code", CODE_NETWORK_ERROR);
            jo.put("msg", "网络异常,请查看网络是否连接");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /** 同步执行并把回复解析为 JSONObject;网络失败时返回 networkError() */
    static JSONObject executeJson(OkHttpClient client, Request request) throws JSONException {
        String text;
        // try-with-resources closes the response, so the body text is read inside the block.
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            // A missing body gives "", which new JSONObject below rejects with a JSONException.
            text = body == null ? "" : body.string();
        } catch (IOException e) {
            Log.w(TAG, request.url() + " failed", e);
            // I/O failures, including timeouts, return networkError() instead of throwing.
            return networkError();
        }
        // Parsing sits outside the try, so a reply that is not a JSON object throws JSONException
        // to the caller rather than counting as a network error.
        return new JSONObject(text);
    }

    /** 先把回复内容读入内存,之后可在任何线程、多次读取 */
    static Response buffered(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) return response;
        try {
            // The bytes are copied into a new body that can be read repeatedly, on any thread,
            // after the original is closed.
            byte[] bytes = body.bytes();
            return response.newBuilder().body(ResponseBody.create(body.contentType(), bytes)).build();
        } finally {
            // Closing in finally releases the connection even when reading fails.
            body.close();
        }
    }

    /** 同步 POST 表单 */
    public JSONObject postData(String url, Map<String, String> params) throws JSONException {
        return executeJson(client, postRequest(url, formBody(params, null)));
    }

    /** 异步 POST 表单,回调在网络线程执行 */
    public Call postDataAsyn(String url, Map<String, String> params, final NetCall netCall) {
        // The Call is returned so the caller can cancel it.
        Call call = client.newCall(postRequest(url, formBody(params, null)));
        // false means the callback runs on OkHttp's thread; callers must post UI work themselves.
        enqueue(call, netCall, false);
        return call;
    }

    /** 同步 GET */
    public JSONObject getData(String url) throws JSONException {
        return executeJson(client, new Request.Builder().url(serverUrl(url)).get().build());
    }

    /** 同步上传文件,字段名为 name */
    public JSONObject upLoad(String name, File file) throws JSONException {
        // Uploads go to UPLOAD_URL, which also passes through serverUrl in postRequest.
        return executeJson(client, postRequest(UPLOAD_URL, fileBody(name, file)));
    }

    /** 异步上传文件,回调在主线程执行(调用方在回调里更新界面) */
    public void upLoadAsyn(String name, File file, final NetCall netCall) {
        Call call = client.newCall(postRequest(UPLOAD_URL, fileBody(name, file)));
        enqueue(call, netCall, true);
    }

    /** 回复内容的文字;可多次调用,读取失败时为 "" */
    public static String GetJsonString(Response response) {
        if (response == null || response.body() == null) return "";
        try {
            // peekBody copies the body without consuming it, so repeated calls return the same
            // text.
            return response.peekBody(Long.MAX_VALUE).string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static MultipartBody fileBody(String name, File file) {
        // The file becomes one form-data part named by name, carrying the file's own name and a
        // MIME type guessed from its extension.
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(name, file.getName(),
                        RequestBody.create(MediaType.parse(mimeType(file.getName())), file))
                .build();
    }

    private static String mimeType(String fileName) {
        // The check ignores case, e.g. "PHOTO.JPEG" maps to image/jpeg; unknown extensions fall
        // back to application/octet-stream.
        String lower = fileName.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".webp")) return "image/webp";
        return "application/octet-stream";
    }

    private void enqueue(Call call, final NetCall netCall, final boolean onMainThread) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                Log.w(TAG, call.request().url() + " failed", e);
                deliver(onMainThread, () -> netCall.failed(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                final Response result;
                try {
                    // The body is read into memory here, before delivery, so a callback posted to
                    // the main thread can still read it later.
                    result = buffered(response);
                } catch (IOException e) {
                    // A body that cannot be read is reported through failed, so success only ever
                    // sees a complete reply.
                    onFailure(call, e);
                    return;
                }
                deliver(onMainThread, () -> netCall.success(call, result));
            }
        });
    }

    private void deliver(boolean onMainThread, Runnable runnable) {
        if (onMainThread) {
            // Posted to the main looper, so the callback runs later on the UI thread.
            mainHandler.post(runnable);
        } else {
            // Runs at once on OkHttp's dispatcher thread.
            runnable.run();
        }
    }
}
