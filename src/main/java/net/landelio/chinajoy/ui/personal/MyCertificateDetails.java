/*
 * Shows one certificate, identified by the "id" intent extra, and lets the user view its QR code,
 * give it away by sharing a QR image to WeChat, or go on to bind it. onCreate starts three
 * background requests: details, the QR content and the share text. Each AsyncTask writes shared
 * fields (jsonObject, dcode, codeUrl, json, bitmap) that the click handlers read later, so a
 * handler sees whatever has arrived by the time it runs. Give and bind first check dcode, which is
 * "1" or "2" when a toast should be shown instead. The caller gets result 200 when a give or bind
 * is started.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.king.zxing.util.CodeUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogTick;
import net.landelio.chinajoy.entity.CertificateDetailsBean;
import net.landelio.chinajoy.entity.CodeDetailsBean;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCertificateDetails extends Activity {
    /**
     * Opens the QR dialog. It is shown or hidden by the details reply's dmcode and by
     * QueryCodeUrlTask.
     */
    private ImageView QRcode;
    private Button bindBtn;
    private TextView tylpName;
    private TextView messageTitile;
    private TextView time;
    private TextView cardFrom;
    private TextView detailMessage;
    private ImageView img;
    private String couponId;
    /**
     * Written from the details reply on a background thread. Until that reply arrives it is null,
     * so give and bind are not blocked by it.
     */
    private String dcode;
    /**
     * Countdown label of the most recently opened QR dialog. It is null until a dialog has been
     * opened.
     */
    private TextView qr;
    /**
     * Response holder shared by every task. Whichever request completes last overwrites it.
     */
    private JSONObject jsonObject;
    private CertificateDetailsBean detailsBean;
    private AlertDialog alertDialog;
    /**
     * QR content from the last successful seriNo reply, set by either QR task.
     */
    private String codeUrl;
    private LinearLayout msg;
    private Button giveBtn;
    private ImageView backImg;
    private String dmCode = "";
    // written by the QR worker threads, read by the share callbacks on the UI thread
    private volatile Bitmap bitmap;
    private SelectTextTask selectTextTask = new SelectTextTask();
    /**
     * Share text from SelectTextTask. It stays null until a reply with code "200" arrives, and it
     * is handed to DialogTick as it is at tap time.
     */
    private String json;
    /**
     * Holds the bind reply's fields and travels to MyTicketBindingActivity as a Serializable
     * extra, which works because HashMap is Serializable.
     */
    Map bindingMap = new HashMap<>();
    /**
     * 180000 ms total with 1000 ms ticks, so the label starts near 179s (179999 / 1000 = 179) and
     * counts down each second.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(  3 * 60 * 1000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_certificate_details);

        msg = findViewById(R.id.msg);
        // couponId must be read before the queries below send it, and the views must be found
        // before addEvent attaches listeners to them.
        initData();
        initView();
        addEvent();
        queryDetails();
        queryCodeUrl2(couponId); // the QR's content, so the first tap has it to show
        // An AsyncTask instance can execute only once, so a fresh one is created for this run.
        selectTextTask  = new SelectTextTask();
        selectTextTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Stops the looping timer, whose onFinish would otherwise restart it and keep writing to
        // the dialog label.
        myCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Wires the give, QR, back and bind buttons; each handler acts on whatever data has already
     * arrived.
     */
    private void addEvent() {
        giveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" and "2" each show their own string resource, and any other value, including
                // null, continues to the give dialog.
                if("1".equals(dcode)){
                    Toast.makeText(MyCertificateDetails.this, R.string.jhwd,Toast.LENGTH_SHORT).show();
                }else if("2".equals(dcode)){
                    Toast.makeText(MyCertificateDetails.this, R.string.jhyg,Toast.LENGTH_SHORT).show();
                }else {
                    setResult(200); // the list reloads on 200 (its fragments' onActivityResult)
                    dmCode = "";
                    // The request is asynchronous, and bitmap is set later on a separate thread.
                    // Until then the share callbacks below see null and do nothing, so this tap's
                    // own QR is shared, not one made earlier.
                    bitmap = null;
                    queryCodeUrl(couponId);
                    String json = MyCertificateDetails.this.json;
                    // json may still be null here if the share-text reply has not come back yet.
                    new DialogTick(MyCertificateDetails.this,json) {
                        @Override
                        public void clickWX() {
                            if (bitmap!= null){
                                shareImg(bitmap);
                            }

                        }

                        @Override
                        public void clickWxPyq() {
                            if (bitmap!= null){
                                shareImg2(bitmap);
                            }
                        }
                        
                        // The QQ and QQ Zone choices have empty handlers, so tapping them does
                        // nothing.
                        @Override
                        public void clickQQ() {
                        }

                        @Override
                        public void clickQQz() {
                        }

                    }.show();
                }
            }
        });
        // Requests a fresh QR content for next time, then shows a dialog with the code already
        // held.
        QRcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dmCode = "1";
                queryCodeUrl2(couponId);
                // codeUrl is filled only by an earlier response, because queryCodeUrl2 above
                // returns before its request completes. onCreate asks for the first one, so only
                // a tap before that reply opens no dialog.
                if (codeUrl != null){
                    View view = LayoutInflater.from(MyCertificateDetails.this).inflate(R.layout.my_certificate_qr_code,null);
                    ImageView codeImage = view.findViewById(R.id.codeImage);
                    // Encodes codeUrl into a 600 px square QR bitmap on the main thread for
                    // display.
                    codeImage.setImageBitmap(CodeUtils.createQRCode(codeUrl, 600));
                    qr = view.findViewById(R.id.my_certificate_refresh);
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyCertificateDetails.this);
                    builder.setView(view);
                    alertDialog = builder.create();
                    alertDialog.show();
                    WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
                    //dp替换成px
                    float density = getResources().getDisplayMetrics().density;
                    // Converts dp to px, rounding to nearest: at density 3.0, 350 dp gives 1050.5
                    // and truncates to 1050, and 413 dp gives 1239.5 and truncates to 1239.
                    params.width = (int) (350 * density + 0.5f);
                    params.height = (int) (413 * density + 0.5f);
                    alertDialog.getWindow().setAttributes(params);
                    // The single shared timer now writes its ticks to this dialog's qr label.
                    synchronized (myCountDownTimer){
                        myCountDownTimer.cancel(); // a tap before restarts it, not a second countdown
                        myCountDownTimer.start();
                    }
                }
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Needs the details reply: a tap before detailsBean has data does nothing.
        bindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("1".equals(dcode)){
                    Toast.makeText(MyCertificateDetails.this, R.string.jhwd,Toast.LENGTH_SHORT).show();
                }else if("2".equals(dcode)){
                    Toast.makeText(MyCertificateDetails.this, R.string.jhyg,Toast.LENGTH_SHORT).show();
                }else {
                    if (detailsBean != null && detailsBean.getData() != null) {
                        CertificateDetailsBean.DataBean data = detailsBean.getData();
                        // The numeric id is turned into a string for the request map.
                        bindCertificate(data.getId() + "");
                    }
                }
            }
        });
    }

    /**
     * couponId is null if the extra is missing; every request then sends that null as it is.
     */
    private void initData() {
        Intent intent = getIntent();
        couponId = intent.getStringExtra("id");

    }

    private void initView() {
        giveBtn = findViewById(R.id.giveBtn);
        QRcode = findViewById(R.id.My_certificate_QRcode);
        backImg = findViewById(R.id.backImg);
        bindBtn = findViewById(R.id.bindBtn);
        messageTitile = findViewById(R.id.messageTitile);
        tylpName = findViewById(R.id.tylpName);
        time = findViewById(R.id.time);
        cardFrom = findViewById(R.id.cardFrom);
        img = findViewById(R.id.img);
        detailMessage = findViewById(R.id.detailMessage);
    }

    /**
     * Saves the bitmap to the device gallery and sends it to WeChat's share-to-chat screen.
     */
    private void shareImg(Bitmap bitmap) {
        // The target below is an explicit component, so without its app installed there is
        // nothing to start: the user is told, as on the ticket screen.
        if (!MyTicketDetailsActivity.isInstallWeChart(this)) {
            Toast.makeText(this, "您没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // insertImage adds a new gallery entry on every share and returns its content URI as a
        // string.
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null));
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享到微信");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(intent);
    }
    /**
     * Same as shareImg, except the target is WeChat's share-to-moments screen and the text
     * differs.
     */
    private void shareImg2(Bitmap bitmap) {
        if (!MyTicketDetailsActivity.isInstallWeChart(this)) {
            Toast.makeText(this, "您没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null,null));
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享到朋友圈");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(intent);
    }

    /**
     * Encodes url into a 600 px QR bitmap off the main thread and stores it in bitmap, where the
     * give dialog's share callbacks read it once the thread has finished.
     */
    private void createQRCode(String url) {
        new Thread(() -> {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.app_log);
            bitmap = CodeUtils.createQRCode(url, 600);
        }).start();
    }
    /**
     * Same encoding into the same bitmap field, started by the view-on-tap reply.
     */
    private void createQRCode2(String url) {
        new Thread(() -> {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.app_log);
            bitmap = CodeUtils.createQRCode(url, 600);
        }).start();
    }

    /**
     * Sends the stored login token with couponId; the reply fills the holder block, dcode and the
     * main views.
     */
    private void queryDetails() {
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        String token = (String) userSharedHelper.read().get("token");
        new QueryCertificateDetailsTask().execute(token, couponId);
    }

    /**
     * Posts only the coupon id; BindedCertificateTask handles the reply.
     */
    private void bindCertificate(String id) {
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        String token = (String) userSharedHelper.read().get("token");
        new BindedCertificateTask(this).execute(id);
    }

    /**
     * Does nothing when the details reply had no data.
     */
    private void setData() {
        if (detailsBean != null && detailsBean.getData() != null) {
            CertificateDetailsBean.DataBean data = detailsBean.getData();
            messageTitile.setText(data.getProductName());
            String couponType = data.getCouponType();
            // Codes "1" to "7" each map to a label; any other code leaves the label as laid out.
            if (couponType != null) {
                if (couponType.equals("1")) {
                    tylpName.setText("展商证券 ");
                } else if (couponType.equals("2")) {
                    tylpName.setText("媒体证券");
                } else if (couponType.equals("3")) {
                    tylpName.setText("听课证券");
                } else if (couponType.equals("4")) {
                    tylpName.setText("专业观众证券");
                }else if (couponType.equals("5")) {
                    tylpName.setText("演员证券");
                }else if (couponType.equals("6")) {
                    tylpName.setText("门票");
                }else if (couponType.equals("7")) {
                    tylpName.setText("其他");
                }
            }

            time.setText(data.getValidTime());
            String type = data.getType();
            if (type != null) {
                // "1" means the mall, and every other non-null value shows the transfer label.
                if (type.equals("1")) {
                    cardFrom.setText("商城");
                } else {
                    cardFrom.setText("转赠");
                }
            }
            // Flag 0 offers binding; any other flag hides the button and shows the msg block
            // instead.
            if (data.getFlag() == 0) {
                bindBtn.setVisibility(View.VISIBLE);
            } else {
                bindBtn.setVisibility(View.GONE);
                msg.setVisibility(View.VISIBLE);
            }
            detailMessage.setText(data.getRemark());
            String url = data.getImg();
            // Both a null and an empty image URL fall back to the default picture; otherwise Glide
            // loads the URL asynchronously.
            if (url == null || "".equals(url)) {
                img.setImageResource(R.mipmap.img_personal_company_default);
            } else {
                Glide.with(this)
                        .load(url)
                        .into(img);
            }
            int id = data.getId();

        }
    }

    /**
     * Used by the give flow: posts type=1 to the seriNo endpoint.
     */
    private void queryCodeUrl(String couponId) {
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        String token = (String) userSharedHelper.read().get("token");
        new QueryCodeUrlTask().execute(token, couponId);
    }
    /**
     * Used for viewing: posts dmCode=1 to the same seriNo endpoint.
     */
    private void queryCodeUrl2(String couponId) {
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        String token = (String) userSharedHelper.read().get("token");
        new QueryCodeUrl2Task().execute(token, couponId);
    }

    /**
     * Drives the "Ns" label in the QR dialog.
     */
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    timer总时长
         * @param countDownInterval timer的间隔时长
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            //定时器返回的毫秒数
            qr.setText(millisUntilFinished / 1000 + "s");    //设置显示秒数
        }

        @Override
        public void onFinish() {
            //倒计时完成后重新开始
            this.start();
        }
    }

    /**
     * Takes token and couponId as parameters. It returns the raw reply JSON, or "err" when there
     * is no data object or parsing fails.
     */
    public class QueryCertificateDetailsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                String token = strings[0];
                String id = strings[1];
                //封装成一个map集合对象
                Map<String, String> dataMap = new HashMap();
                dataMap.put("token", token);
                dataMap.put("couponId", id);
                //使用工具类去发送post请求
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/tickets/Details", dataMap);
                final JSONObject encrypt = (JSONObject) jsonObject.optJSONObject("data");
                if (encrypt == null) {
                    return "err"; // a refusal or no network: no data to show
                }
                // the views are filled on the main thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // For fields missing from the reply, optString gives "", so the label
                            // shows only ":".
                            JSONObject jsonObjectue = new JSONObject(encrypt.toString());
                            String name = jsonObjectue.optString("name");
                            ((TextView)findViewById(R.id.bindingName)).setText(":"+name);
                            String mobile = new JSONObject(encrypt.toString()).optString("mobile");
                            ((TextView)findViewById(R.id.bindingPhone)).setText(":"+mobile);
                            TextView bindingType = findViewById(R.id.bindingType);
                            String idType = new JSONObject(encrypt.toString()).optString("idType");
                            // idType "1" maps to array_card1, "2" to array_card3 and "3" to
                            // array_card2; any other value leaves the label unchanged.
                            if ("1".equals(idType)){
                                bindingType.setText(":"+getResources().getString(R.string.array_card1));
                            }else if ("2".equals(idType)){
                                bindingType.setText(":"+getResources().getString(R.string.array_card3));
                            }else if ("3".equals(idType)){
                                bindingType.setText(":"+getResources().getString(R.string.array_card2));
                            }
                            String idNo = new JSONObject(encrypt.toString()).optString("idNo");
                            ((TextView) findViewById(R.id.bindingCode)).setText(":"+idNo);
                            String country = new JSONObject(encrypt.toString()).optString("country");
                            ((TextView) findViewById(R.id.bindingState)).setText(":"+country);
                            String city = new JSONObject(encrypt.toString()).optString("city");
                            ((TextView) findViewById(R.id.bindingCity)).setText(":"+city);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // dcode is assigned on the worker thread, possibly before the posted UI update has
                // run.
                JSONObject object = jsonObject.optJSONObject("data");
                String s = new JSONObject(object.toString()).optString("dcode");
                dcode = s;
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
                detailsBean = gson.fromJson(s, CertificateDetailsBean.class);
                JSONObject json = new JSONObject(s);
                JSONObject data2 = (JSONObject) json.get("data");
                // dmcode "0" hides the QR button and "1" shows it; any other value leaves it as it
                // is.
                String s2 = data2.optString("dmcode");
                if (s2.equals("0")){
                    QRcode.setVisibility(View.GONE);
                }else if (s2.equals("1")){
                    QRcode.setVisibility(View.VISIBLE);
                }
                setData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On a 200 reply with data, it shows the QR button, stores codeUrl and starts building the
     * share bitmap; any other reply hides the button.
     */
    public  class QueryCodeUrlTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                String token = strings[0];
                String id = strings[1];
                //封装成一个map集合对象
                Map<String, String> dataMap = new HashMap();
                dataMap.put("token", token);
                dataMap.put("couponId", id);
                dataMap.put("type", "1");
                //使用工具类去发送post请求
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/user/coupon/seriNo", dataMap);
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
                CodeDetailsBean codeDetailsBean = gson.fromJson(s, CodeDetailsBean.class);
                // A null result from Gson, a code other than 200 or missing data all take the
                // hiding branch.
                if (codeDetailsBean != null && codeDetailsBean.getCode() == 200 && codeDetailsBean.getData() != null){
                    QRcode.setVisibility(View.VISIBLE);
                    codeUrl = codeDetailsBean.getData();
                    createQRCode(codeUrl);
                }else {
                    QRcode.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                QRcode.setVisibility(View.GONE);
            }
        }
    }
    /**
     * On a 200 reply with data, it stores codeUrl and builds the bitmap but leaves the button's
     * visibility alone; only an exception hides it.
     */
    public class QueryCodeUrl2Task extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... strings) {
                try {
                    String token = strings[0];
                    String id = strings[1];
                    //封装成一个map集合对象
                    Map<String, String> dataMap = new HashMap();
                    dataMap.put("token", token);
                    dataMap.put("couponId", id);
                    dataMap.put("dmCode", "1");
                    //使用工具类去发送post请求
                    jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/user/coupon/seriNo", dataMap);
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
                    CodeDetailsBean codeDetailsBean = gson.fromJson(s, CodeDetailsBean.class);
                    if (codeDetailsBean != null && codeDetailsBean.getCode() == 200 && codeDetailsBean.getData() != null){
                        codeUrl = codeDetailsBean.getData();
                        createQRCode2(codeUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    QRcode.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Posts through OkHttpUtil instead of OkHttpReleaseUtil. On code 200 it copies five data
     * fields plus zjflag "1" into bindingMap and opens the binding screen.
     */
    public class BindedCertificateTask extends AsyncTask<String, Void, JSONObject> {

        private Context mContext;

        public BindedCertificateTask(Context context) {
            mContext = context;
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            String id = strings[0];
            try {
                //封装成一个map集合对象
                Map<String, String> dataMap = new HashMap();
                dataMap.put("couponId", id);
                //使用工具类去发送post请求
                jsonObject = OkHttpUtil.getInstance().postData("https://app.example/tickets/skip", dataMap);
            } catch (Exception e) {
                e.printStackTrace();
                // With null here, the jsonObject reads in onPostExecute throw, and the empty catch
                // ends the callback quietly.
                jsonObject = null; // an earlier reply is not read as this one
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                Object code = jsonObject.optString("code");
                if (code != null) {
                    // get("code") must hold an Integer for this cast; any other type ends in the
                    // empty catch with no message shown.
                    if ((Integer) jsonObject.get("code") == 200) {
                        JSONObject object = jsonObject.optJSONObject("data");
                        // Each field is read with optString, so a missing field is stored as "".
                        String bindId = new JSONObject(object.toString()).optString("id");
                        bindingMap.put("id",bindId);
                        String bindProduceName = new JSONObject(object.toString()).optString("productName");
                        bindingMap.put("productName",bindProduceName);
                        String question = new JSONObject(object.toString()).optString("question");
                        bindingMap.put("question",question);
                        String cardType = new JSONObject(object.toString()).optString("type");
                        bindingMap.put("type",cardType);
                        String vaildityTime = new JSONObject(object.toString()).optString("validTime");
                        bindingMap.put("validTime",vaildityTime);
                        bindingMap.put("zjflag","1");
                        Intent intent = new Intent(MyCertificateDetails.this, MyTicketBindingActivity.class);
                        intent.putExtra("bindingMsg",(Serializable) bindingMap);
                        // The result is set before the binding screen opens, so the list reloads
                        // even if the user backs out of binding.
                        setResult(200);
                        startActivity(intent);
                    } else {
                        // onPostExecute already runs on the main thread, so this posts the toast
                        // to that thread's queue to show the server's msg after the current
                        // callback.
                        new Handler(Looper.myLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyCertificateDetails.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
        }
    }
    /**
     * Posts couponId as productId to the share endpoint without a token. On code "200" it keeps
     * the data string in json for the give dialog.
     */
    public class SelectTextTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                //封装成一个map集合对象
                Map<String, String> dataMap = new HashMap();
                dataMap.put("productId",couponId);
                //使用工具类去发送post请求
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/share", dataMap);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("转赠文本=============", s);
            try {
                JSONObject filterJson = new JSONObject(s);
                String code = filterJson.optString("code");
                // code is compared as text, and optString renders a numeric 200 as "200", so both
                // forms match.
                if (code.equals("200")) {
                    String data = filterJson.optString("data");
                    json = data;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
