/*
 * Shows one ticket, identified by the "couponId" intent extra, and lets the user bind it, open its
 * QR code in a dialog and share a QR image. onCreate starts three background requests: the details
 * request fills the screen and stores dcode and dmcode, the code query fills codeUrl, and the
 * share-text request fills json. Binding and sharing start more AsyncTasks from button taps. Every
 * task writes its reply into the one shared jsonObject field, and QR bitmaps are built on plain
 * worker threads into the volatile bitmap field that the share callbacks read on the UI thread.
 * onDestroy cancels four of the tasks.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.king.zxing.util.CodeUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogTick;
import net.landelio.chinajoy.entity.CodeDetailsBean;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UriUtils;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的门票详情页
 */
public class MyTicketDetailsActivity extends LanguageBaseActivity implements View.OnClickListener {

    /**
     * Ticket id from the launching intent; each request on this screen sends it.
     */
    private String couponId = "";
    // 门票详情任务
    TicketDetail ticketDetail = new TicketDetail(this);
    // 门票绑定 前获取门票详情参数
    TicketBinding ticketBinding = new TicketBinding(this);
    // 门票绑定参数
    Map bindingMap = new HashMap<>();
    // 获取券编码
    CoupoSeriNo coupoSeriNo = new CoupoSeriNo(this);
    // 门票二维码
    private ImageView QRcode;
    private String code;
    private String name;
    //弹窗TextView
    private TextView qr;
    private Button shareButton;
    // 转赠弹出按钮内容
    private SelectTextTask selectTextTask = new SelectTextTask();
    /**
     * Share text taken from the "data" field of the share reply; it stays null until
     * SelectTextTask succeeds, and clickZz hands it to DialogTick as it stands.
     */
    private String json;
    /**
     * One reply field shared by all tasks: each doInBackground writes it on a worker thread, and
     * most onPostExecute methods read it back on the UI thread.
     */
    private JSONObject jsonObject;
    // written by the QR worker threads, read by the share callbacks on the UI thread
    private volatile Bitmap bitmap;
    /**
     * Set from the details reply; "1" and "2" block binding and sharing with a toast, and any
     * other value, including null before the details arrive, lets them run.
     */
    private String dcode;
    /**
     * Set from the details reply; only "1" makes the QR image view visible.
     */
    private String dmcode;
    private LinearLayout msg;
    private String codeType;
    /**
     * Holds the most recently created dialog; both dialog builders overwrite it.
     */
    private AlertDialog alertDialog;

    /**
     * 180000 ms total with a tick every 1000 ms, so about 180 ticks per round before onFinish.
     */
    final MyCountDownTimer myCountDownTimer = new MyCountDownTimer(180000, 1000);
    private ImageView login_back;
    /**
     * Path of the last file chosen by getQrAndShare.
     */
    private String mPath;
    /**
     * QR content from the latest successful QueryCodeUrl2Task; the QR tap handler encodes it into
     * the dialog image.
     */
    private String codeUrl;
    private String phone;
    private String state;
    private String city;
    /**
     * Glide options for the ticket image: center crop, the same placeholder for loading and
     * errors, no disk cache, and corners rounded by GlideRoundTransform with 8.
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.img_banner_defaultx)
            .error(R.mipmap.img_banner_defaultx)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));

    /**
     * Reads the ticket id, starts the details, code and share-text requests, and wires the back,
     * bind and share buttons; each request finishes later on the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_ticket_details);
        QRcode = findViewById(R.id.QRcode);
        // A tap shows the ticket QR in a fixed-size dialog, but only once some code query has set
        // codeUrl.
        QRcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new query; its reply arrives after this handler returns, so it only
                // affects later taps.
                queryCodeUrl2(couponId);
                // codeUrl is set by QueryCodeUrl2Task.onPostExecute, so this uses whatever value
                // the last completed query left behind (the first one is asked for in onCreate).
                if (codeUrl != null) {
                    View inflate = LayoutInflater.from(MyTicketDetailsActivity.this).inflate(R.layout.my_certificate_qr_code, null);
                    TextView text_title = inflate.findViewById(R.id.text_title);
                    text_title.setText(R.string.personal_my_ticket_QR_code);
                    ImageView codeImage = inflate.findViewById(R.id.codeImage);
                    // A local bitmap, kept apart from the bitmap field used for sharing, encoded
                    // at 600 pixels.
                    Bitmap bitmap = CodeUtils.createQRCode(codeUrl, 600);
                    codeImage.setImageBitmap(bitmap);
                    // Points qr at this dialog's refresh text, which MyCountDownTimer.onTick
                    // writes to.
                    qr = inflate.findViewById(R.id.my_certificate_refresh);
                    //获取对话框
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyTicketDetailsActivity.this);
                    builder.setView(inflate);
                    //将布局设置给dialog
                    alertDialog = builder.create();
                    alertDialog.show();
                    WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
                    float density = getResources().getDisplayMetrics().density;
                    // Turns dp into pixels and rounds: at density 2.0, 350 * 2 + 0.5 = 700.5
                    // becomes 700 px, and the height 413 * 2 + 0.5 = 826.5 becomes 826 px.
                    layoutParams.width = (int) (350 * density + 0.5f);
                    layoutParams.height = (int) (413 * density + 0.5f);
                    alertDialog.getWindow().setAttributes(layoutParams);
                }
            }
        });
        shareButton = findViewById(R.id.zz);
        msg = findViewById(R.id.msg);
        Intent intent = getIntent();
        couponId = intent.getStringExtra("couponId");
        // Executing an AsyncTask twice throws, so this field instance is used once here; onDestroy
        // cancels it.
        ticketDetail.execute(couponId);
        queryCodeUrl2(couponId); // the QR's content, so the first tap has it to show
        CloseTheCurrent();
        clickBinding();
        clickZz();
        // Replaces the instance made by the field initializer, so onDestroy cancels the one
        // actually executed.
        selectTextTask=new SelectTextTask();
        selectTextTask.execute();
    }

    /**
     * Reads the saved login token and starts a QueryCodeUrl2Task with token and ticket id; if no
     * token is stored, the cast yields null and null is sent.
     */
    private void queryCodeUrl2(String couponId) {
        //读取登录令牌
        UserSharedHelper sharedHelper = new UserSharedHelper();
        // UserSharedHelper.read returns a map; only its "token" entry is used here.
        Map data = sharedHelper.read();
        String value = (String) data.get("token");
        QueryCodeUrl2Task queryCodeUrlTask = new QueryCodeUrl2Task();
        queryCodeUrlTask.execute(value, couponId);
    }

    /**
     * Encodes url into a 600-pixel QR on a new thread and stores it in the shared bitmap field,
     * the same field the share buttons read.
     */
    private void createQRCode2(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Resources res = getResources();
                Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.app_log);
                //生成二维码
                bitmap = CodeUtils.createQRCode(url, 600);
            }
        }).start();
    }

    /**
     * Shows the my_ticket_qr_code layout in a dialog with the same 350 by 413 dp sizing as the QR
     * tap handler, and points qr at its reminder text.
     */
    @Override
    public void onClick(View view) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.my_ticket_qr_code, null);
        qr = inflate.findViewById(R.id.qr_text_remind);
        //获取对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //给builder对象设置一个布局，这里将调到view等同于inflate(context,resource,root)的前两个属性
        builder.setView(inflate);
        //将布局设置给dialog
        alertDialog = builder.create();
        alertDialog.show();
        WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
        float density = getResources().getDisplayMetrics().density;
        layoutParams.width = (int) (350 * density + 0.5f);
        layoutParams.height = (int) (413 * density + 0.5f);
        alertDialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Makes the back view finish this activity.
     */
    private void CloseTheCurrent() {
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyTicketDetailsActivity.this.finish();
            }
        });
    }

    /**
     * The bind button either shows the toast for dcode "1" or "2" or fetches the binding
     * parameters, which then open MyTicketBindingActivity.
     */
    private void clickBinding() {
        Button binding_j = findViewById(R.id.binding_j);
        binding_j.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dcode comes from the details reply, so before that reply arrives it is null and
                // a tap goes to the binding request.
                if ("1".equals(dcode)) {
                    Toast.makeText(MyTicketDetailsActivity.this, R.string.jhwd, Toast.LENGTH_SHORT).show();
                } else if ("2".equals(dcode)) {
                    Toast.makeText(MyTicketDetailsActivity.this, R.string.jhyg, Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh task per tap, because one AsyncTask instance can run only once; the
                    // field keeps the latest so onDestroy can cancel it.
                    ticketBinding = new TicketBinding(MyTicketDetailsActivity.this);
                    ticketBinding.execute(couponId);
                }
            }
        });
    }

    /**
     * On a new thread, encodes url into a 600-pixel QR, stores it in the bitmap field for the
     * share callbacks, then saves it to the gallery.
     */
    private void createQRCode(final String url) {
        //启动一个工作线程
        new Thread(new Runnable() {
            public void run() {
                Resources res = getResources();
                Bitmap icon = BitmapFactory.decodeResource(res, R.drawable.app_log);
                bitmap = CodeUtils.createQRCode(url, 600);
                //保存图片到本地文件中
                String systemTime = System.currentTimeMillis() + ".jpg";
                // The success callback passed here is empty, and null is passed for the last
                // argument.
                UriUtils.saveImageToGallery(bitmap, systemTime, () -> {
                }, null);
            }
        }).start();
    }

    /**
     * The share button, when dcode allows, starts a fresh serial-number request whose QR is built
     * on a worker thread, and opens the share dialog at once without waiting for it.
     */
    private void clickZz() {
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("1".equals(dcode)) {
                    Toast.makeText(MyTicketDetailsActivity.this, R.string.jhwd, Toast.LENGTH_SHORT).show();
                } else if ("2".equals(dcode)) {
                    Toast.makeText(MyTicketDetailsActivity.this, R.string.jhyg, Toast.LENGTH_SHORT).show();
                } else {
                    //门票二维码
                    bitmap = null; // this tap's own QR is shared, not one made earlier
                    coupoSeriNo = new CoupoSeriNo(MyTicketDetailsActivity.this);
                    coupoSeriNo.execute(couponId);
                    // Takes the share text as it stands at tap time; if SelectTextTask has not
                    // finished yet, this is null.
                    String json2 = json;
                    // The dialog callbacks read the bitmap field when tapped, not when the dialog
                    // is built.
                    DialogTick dialogTick = new DialogTick(MyTicketDetailsActivity.this,json2) {
                        @Override
                        public void clickWX() {
                            // Null until a QR worker thread for this tap, or a code query
                            // finishing after the reset, has stored its bitmap; a tap before that
                            // does nothing.
                            if (bitmap != null) {

                                shareImg(bitmap);

                            }
                        }

                        @Override
                        public void clickWxPyq() {
                            if (bitmap != null) {
                                sharePicsToWXFriendCircle(MyTicketDetailsActivity.this, bitmap);
                            }
                        }

                        @Override
                        public void clickQQ() {
                        }

                        @Override
                        public void clickQQz() {

                        }
                    };
                    dialogTick.show();
                }
            }
        });
    }

    /**
     * 分享图片到微信 朋友圈
     */
    public void sharePicsToWXFriendCircle(Context context, Bitmap bitmap) {
        // Inserts the bitmap into the media store first and shares the returned content URI.
        Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
        // isInstallWeChart is false when the com.tencent.mm package is not found.
        if (isInstallWeChart(context) == false) {
            Toast.makeText(context, "您没有安装微信", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            // Explicit component in the com.tencent.mm package for its timeline share screen, so
            // the system chooser is skipped.
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, "分享到朋友圈");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.putExtra("Kdescription", "扫一扫");
            context.startActivity(intent);
        }
    }

    /**
     * getPackageInfo throws when the package is absent; the catch leaves packageInfo null, so the
     * method returns false, and it returns true when the package is found.
     */
    static boolean isInstallWeChart(Context context) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo("com.tencent.mm", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Saves the bitmap to the media store and, if the com.tencent.mm package is found, sends it
     * with ACTION_SEND to that package's image share screen, otherwise shows a toast.
     */
    private void shareImg(Bitmap bitmap) {
        // uri是bitmap保存到本地手机后的Uri地址
        Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
        if (!isInstallWeChart(this)) {
            Toast.makeText(this, "您没有安装微信", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent();
            // ShareImgUI is the image share target here, while the timeline methods target
            // ShareToTimeLineUI.
            ComponentName comp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI");
            intent.setComponent(comp);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, "分享到微信");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(intent);
        }
    }

    /**
     * Saves the bitmap to the media store and sends it straight to the timeline share component,
     * with no install check before startActivity.
     */
    private void shareImg2(Bitmap bitmap) {
        // uri是bitmap保存到本地手机后的Uri地址
        Uri imageUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_TEXT, "分享到朋友圈");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(intent);
    }

    /**
     * 获取二维码图片进行分享
     */
    public void getImage() {
        //1、 savePath表示你要获取的图片的路径
        String savePath;
        //检测sd卡的状态
        if (Environment.getExternalStorageDirectory().equals(Environment.MEDIA_MOUNTED)) {
            //获取SDcard的目录路径功能
            savePath = Environment.getExternalStorageDirectory().toString() + File.separator + "syy";
            Log.i("TAG", savePath);
            // The "syy" directory under external storage, handed on to getQrAndShare to pick a
            // file.
            File file = new File(savePath);
            getQrAndShare(file);
        } else {
            // Fallback directory: the app's internal files directory.
            File appDir = getFilesDir();
            File file = new File(appDir.getAbsolutePath());
            getQrAndShare(file);
        }
    }

    /**
     * 获取二维码图片并判断是否存在
     */
    private void getQrAndShare(File file) {
        //判断是否有图片
        //2、files的路径下是否有图片
        File[] files = file.listFiles();
        // An empty directory shows a toast asking the user to generate a QR code first, and
        // nothing is shared.
        if (files.length == 0) {
            Toast.makeText(this, "请先在侧边栏二维码处生成二维码", Toast.LENGTH_SHORT).show();
        } else {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < files.length; i++) {
                list.add(files[i].getPath());
            }
            //3、 保存的图片可能有多个，分享列表中的最后一张
            int length = list.size();
            Log.i("TAG", "size:" + length);
            if (length != 0) {
                // Takes the last entry in the order listFiles returned: for three files, index 2.
                mPath = list.get(length - 1);
                Log.i("TAG", "path:" + mPath);
                //发送图片的三步曲
                Uri uri = Uri.fromFile(new File(mPath));
                Log.d("share", "uri:" + uri);
                Intent shareIntent = new Intent();
                //a、设置动作
                shareIntent.setAction(Intent.ACTION_SEND);
                //b、传输图片或者文件 采用流的方式
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                //c、设置MIME 类型
                shareIntent.setType("image/*");
                // Wraps the send intent in a chooser titled "分享到", so the user picks the target
                // app.
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            } else {
                Toast.makeText(this, "请先在侧边栏二维码处生成二维码", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Cancels the details, binding, serial-number and share-text tasks; with cancel(true),
     * AsyncTask calls onCancelled instead of onPostExecute.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ticketDetail.cancel(true);
        ticketBinding.cancel(true);
        coupoSeriNo.cancel(true);
        selectTextTask.cancel(true);
    }

    /**
     * 门票详情任务
     */
    public class TicketDetail extends AsyncTask<String, Void, JSONObject> {
        /**
         * Stored but not read in the methods shown.
         */
        private Context mContext;
        public TicketDetail(Context mContext) {
            this.mContext = mContext;
        }
        /**
         * 执行耗时的操作
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            // Only the first argument is used; it is the ticket id passed to execute.
            String couponId = params[0];
            try {
                Map<String, String> map = new HashMap<>();
                map.put("couponId", couponId);
                // The reply goes into the shared field as well as being returned; on an exception
                // the field is set to null, so onPostExecute fails into its catch.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.ticket-expo.example/tickets/Details", map);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null; // an earlier reply is not read as this one
            }
            return jsonObject;
        }

        /**
         * 通过参数的形式，获取doInBackground函数返回的结果，做相应的UI展示
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject1) {
            super.onPostExecute(jsonObject1);
            // The reply is copied into the shared field before the checks below read from it.
            jsonObject = jsonObject1; // the share task, run next, writes the same field before this runs
            Log.i("门票详情=======",String.valueOf(jsonObject1));
            try {
                // Every failure in this block, including a null reply, missing data or a code that
                // is not an Integer, ends silently in the empty catch, leaving the views as they
                // were.
                if (jsonObject.optString("code") != null) {
                    // get returns Object; the cast only succeeds when the JSON code is an integer,
                    // for example 200.
                    if ((int) jsonObject.get("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        dmcode = data.optString("dmcode");

                        // Only "1" changes visibility, so for any other value the QR view keeps
                        // its layout visibility.
                        if (dmcode.equals("1")) {
                            QRcode.setVisibility(View.VISIBLE);
                        }
                        String onOff = data.optString("onOff");
                        TextView title = findViewById(R.id.title);
                        title.setText(new JSONObject(data.toString()).optString("productName"));
                        TextView time = findViewById(R.id.time1);
                        time.setText(new JSONObject(data.toString()).optString("validTime"));
                        TextView site = findViewById(R.id.site);
                        site.setText(new JSONObject(data.toString()).optString("productAddr"));
                        TextView bindingName = findViewById(R.id.bindingName);
                        bindingName.setText(":" + new JSONObject(data.toString()).optString("name"));
                        TextView bindingPhone = findViewById(R.id.bindingPhone);
                        bindingPhone.setText(":" + new JSONObject(data.toString()).optString("mobile"));
                        TextView bindingType = findViewById(R.id.bindingType);
                        String idType = new JSONObject(data.toString()).optString("idType");
                        // idType "1", "2" and "3" map to array_card1, array_card3 and array_card2
                        // in that order; any other value leaves the text as the layout set it.
                        if ("1".equals(idType)) {
                            bindingType.setText(":" + getResources().getString(R.string.array_card1));
                        } else if ("2".equals(idType)) {
                            bindingType.setText(":" + getResources().getString(R.string.array_card3));
                        } else if ("3".equals(idType)) {
                            bindingType.setText(":" + getResources().getString(R.string.array_card2));
                        }
                        TextView code = findViewById(R.id.bindingCode);
                        code.setText(":" + new JSONObject(data.toString()).optString("idNo"));
                        TextView state = findViewById(R.id.bindingState);
                        state.setText(":" + new JSONObject(data.toString()).optString("country"));
                        TextView city = findViewById(R.id.bindingCity);
                        city.setText(":" + new JSONObject(data.toString()).optString("city"));

                        TextView lai = findViewById(R.id.lai);
                        // "1" labels a mall purchase, "2" a gift received, and anything else
                        // clears the label.
                        String type = new JSONObject(data.toString()).optString("type");
                        if ("1".equals(type)) {
                            lai.setText("商城购买");
                        } else if ("2".equals(type)) {
                            lai.setText("转赠接收");
                        } else {
                            lai.setText("");
                        }

                        // Stored for the bind and share handlers, which read it on each tap.
                        dcode = new JSONObject(data.toString()).optString("dcode");
                        String flag = new JSONObject(data.toString()).optString("flag");
                        // flag "1" hides the bind button container and shows the msg view.
                        if ("1".equals(flag)) {
                            LinearLayout bindingButton = findViewById(R.id.isGU);
                            bindingButton.setVisibility(View.GONE);
                            msg.setVisibility(View.VISIBLE);
                        }

                        ImageView image = findViewById(R.id.image);
                        // Glide loads the image URL with the rounded, uncached options; an empty
                        // or failed URL shows the placeholder.
                        Glide.with(MyTicketDetailsActivity.this).load(new JSONObject(data.toString()).optString("img")).apply(options).into(image);
                        TextView remark = findViewById(R.id.remark);
                        String usedNo = new JSONObject(data.toString()).optString("remark");
                        // optString returns "" for a missing key, so a missing or empty remark
                        // shows the default text.
                        if ("".equals(usedNo)) {
                            remark.setText("暂无使用说明.....");
                        } else {
                            remark.setText(new JSONObject(data.toString()).optString("remark"));
                        }
                    } else {
                        // onPostExecute runs on the main thread, so this is the main looper and
                        // the toast shows after this callback returns.
                        Handler handler = new Handler(Looper.myLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyTicketDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 门票绑定前 获取参数任务
     */
    public class TicketBinding extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;
        /**
         * The context is stored but not read in the methods shown.
         */
        public TicketBinding(Context mContext) {
            this.mContext = mContext;
        }
        /**
         * 执行耗时的操作
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            String couponId = params[0];
            try {
                Map<String, String> map = new HashMap<>();
                map.put("couponId", couponId);
                // Fetches the parameters the binding screen needs for this ticket, writing them to
                // the shared reply field.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.ticket-expo.example/tickets/skip", map);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null; // an earlier reply is not read as this one
            }
            return jsonObject;
        }

        /**
         * 通过参数的形式，获取doInBackground函数返回的结果，做相应的UI展示
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject1) {
            super.onPostExecute(jsonObject1);
            try {
                // This method reads the shared jsonObject field, not its parameter; errors end
                // silently in the empty catch.
                if (jsonObject.optString("code") != null) {
                    if ((int) jsonObject.get("code") == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // Each success overwrites the same five keys in bindingMap, so a repeat
                        // tap sends the newest values.
                        bindingMap.put("id", new JSONObject(data.toString()).optString("id"));
                        bindingMap.put("productName", new JSONObject(data.toString()).optString("productName"));
                        bindingMap.put("question", new JSONObject(data.toString()).optString("question"));
                        bindingMap.put("type", new JSONObject(data.toString()).optString("type"));
                        bindingMap.put("validTime", new JSONObject(data.toString()).optString("validTime"));
                        // zjflag is always "0" from this screen.
                        bindingMap.put("zjflag", "0");
                        Intent intent = new Intent(MyTicketDetailsActivity.this, MyTicketBindingActivity.class);
                        // HashMap is Serializable, so the map travels as one extra named
                        // "bindingMsg".
                        intent.putExtra("bindingMsg", (Serializable) bindingMap);
                        startActivity(intent);
                    } else {
                        // A non-200 reply shows its "msg" text as a toast, posted to the main
                        // looper.
                        Handler handler = new Handler(Looper.myLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyTicketDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 获取券编码
     */
    public class CoupoSeriNo extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;
        public CoupoSeriNo(Context mContext) {
            this.mContext = mContext;
        }
        /**
         * 执行耗时的操作
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            String couponId = params[0];
            try {
                Map<String, String> map = new HashMap<>();
                map.put("couponId", couponId);
                // type "1" goes with the ticket id; QueryCodeUrl2Task calls the same endpoint with
                // dmCode and a token instead.
                map.put("type", "1");
                // Writes the shared field; on an exception it is set to null and onPostExecute
                // fails into its empty catch.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.ticket-expo.example/user/coupon/seriNo", map);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null; // an earlier reply is not read as this one
            }
            return jsonObject;
        }

        /**
         * 通过参数的形式，获取doInBackground函数返回的结果，做相应的UI展示
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject1) {
            super.onPostExecute(jsonObject1);
            try {
                if (jsonObject.optString("code") != null) {
                    if ((int) jsonObject.get("code") == 200) {
                        // The "data" string is the QR content; createQRCode turns it into the
                        // bitmap the share callbacks wait for and saves it to the gallery.
                        String data = jsonObject.optString("data");
                        createQRCode(data);
                    } else {
                        // Shows the reply's "msg" as a toast on the main looper when the code is
                        // not 200.
                        Handler handler = new Handler(Looper.myLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyTicketDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * 分享文本两句话
     */
    public class SelectTextTask extends AsyncTask<String, Void, String> {
        /**
         * 执行耗时的操作
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                // Sends the ticket id under the key "productId".
                map.put("productId", couponId);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.ticket-expo.example/share", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            // The whole reply goes back as text, and onPostExecute parses it again.
            String str = jsonObject.toString();
            return str;
        }

        /**
         * 通过参数的形式，获取doInBackground函数返回的结果，做相应的UI展示
         */
        @Override
        protected void onPostExecute(String jsonObject) {
            Log.i("转赠文本=============",jsonObject);
            try {
                // Parsing "err" throws, which the catch below logs.
                JSONObject jsonObject2 = new JSONObject(jsonObject);
                String code=jsonObject2.optString("code");
                // optString turns a numeric 200 into "200", so both a number and a string code
                // pass.
                if (code.equals("200")){
                    String data = jsonObject2.optString("data");
                    // Stored for the next share tap; a later successful reply overwrites it.
                    json=data;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts down on the main thread and shows the remaining seconds in the current dialog's qr
     * text view.
     */
    private class MyCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Integer division drops the fraction: 179500 ms left shows "179s", and 999 ms shows
            // "0s".
            qr.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restarting in onFinish makes the countdown repeat every 180 seconds until it is
            // cancelled.
            this.start();
        }
    }
    /**
     * 查询门票二维码内容
     */
    public class QueryCodeUrl2Task extends AsyncTask<String, Void, String> {
        /**
         * 执行耗时的操作
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                // params[0] is the login token and params[1] the ticket id, in the order
                // queryCodeUrl2 passes them.
                map.put("token", params[0]);
                map.put("couponId", params[1]);
                map.put("dmCode", "1");
                // dmCode "1" asks the serial-number endpoint for the content of the on-screen QR
                // code; the reply also goes into the shared field.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.ticket-expo.example/user/coupon/seriNo", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            // A successful reply is handed on as text, and onPostExecute parses it with Gson.
            String str = jsonObject.toString();
            return str;
        }

        /**
         * 通过参数的形式，获取doInBackground函数返回的结果，做相应的UI展示
         */
        @Override
        protected void onPostExecute(String userInfo) {
            Log.d("tag", "onPostExecute: "+userInfo);
            Gson gson = new Gson();
            try {
                // Gson maps the reply text to CodeDetailsBean; the checks below need a non-null
                // bean, a code of 200 and non-null data.
                CodeDetailsBean commentDetailsBean = gson.fromJson(userInfo, CodeDetailsBean.class);
                if (commentDetailsBean!=null&&commentDetailsBean.getCode()==200&&commentDetailsBean.getData()!=null){
                    codeUrl = commentDetailsBean.getData();
                    // Also builds the shared bitmap on a worker thread, so a share callback may
                    // find this QR if it arrives after clickZz reset the field.
                    createQRCode2(codeUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from parsing or from the steps above hides the QR image view, so
                // it cannot be tapped.
                QRcode.setVisibility(View.GONE);
            }
        }
    }
}
