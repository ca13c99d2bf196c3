/*
 * Shows one invoice's details and lets the user request, view, copy and save its electronic
 * invoice. initUI reads invoiceId and type from the launching Intent, hides sections by type,
 * wires the button listeners and starts InvoiceDetailTask. That task's result fills the text
 * views, stores url, pdfUrl and imgUrl in fields, and switches the buttons by invoice status. The
 * request button runs GetUrl followed by a detail reload, the view button opens imgUrl in
 * ImagePreviewActivity, and the save button runs MyAsyncTask to store imgUrl in the gallery.
 * GetUrl and InvoiceDetailTask both write their responses to the shared jsonObject field.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.ui.comm.ImagePreviewActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.ToastHelper;
import net.landelio.chinajoy.util.UriUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceDetailActivity extends BaseActivity {
    private TextView invoice_kai_piao;
    private TextView invoice_url;
    private TextView invoice_time;
    private TextView invoice_type;
    private TextView invoice_money;
    private TextView invoice_ino;
    private TextView invoice_ititle;
    private TextView invoice_company_type;
    private String invoiceId;
    /**
     * Replaced with a new instance before each run, because an AsyncTask instance can be executed
     * only once; onDestroy cancels whichever instance was assigned last.
     */
    private InvoiceDetailTask invoiceDetailTask = new InvoiceDetailTask();
    /**
     * Shared by GetUrl and InvoiceDetailTask: each writes its response here in doInBackground and
     * converts it to a string before returning.
     */
    private JSONObject jsonObject;
    private ImageView login_back;
    /**
     * Set from the detail response's url field; the view and save handlers treat null or empty as
     * not yet invoiced.
     */
    private String url;
    private String invoiceFlag;
    private String type;
    private String pdfUrl;
    private Button select_pdf;
    private Button select_scpdf;
    private Button copy_pdf;
    private Button invoice_btn_subimt;
    private LinearLayout invoice_company_type_layout;
    private LinearLayout kuai_di_no_layout;
    private LinearLayout kuai_di_layout;
    private View border_invoice;
    /**
     * Set only when GetUrl gets code 200; until then it is null, so the non-empty check in
     * openNewPdf passes.
     */
    private String urlhref;
    private MyAsyncTask myAsyncTask = new MyAsyncTask();
    /**
     * Image address from the detail response's img field, used by both the view and the save
     * buttons.
     */
    private String imgUrl;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_invoice_detail;
    }

    @Override
    public void initUI() {
        invoice_url = findViewById(R.id.invoice_url);//电子发票的链接
        select_pdf = findViewById(R.id.select_pdf);
        select_scpdf = findViewById(R.id.select_scpdf);
        copy_pdf = findViewById(R.id.copy_pdf);
        invoice_kai_piao = findViewById(R.id.invoice_kai_piao);
        invoice_time = findViewById(R.id.invoice_time);
        invoice_type = findViewById(R.id.invoice_type);
        invoice_money = findViewById(R.id.invoice_money);
        invoice_ino = findViewById(R.id.invoice_ino);
        invoice_ititle = findViewById(R.id.invoice_ititle);
        invoice_company_type = findViewById(R.id.invoice_company_type);
        invoice_company_type_layout = findViewById(R.id.invoice_company_type_layout);
        kuai_di_no_layout = findViewById(R.id.kuai_di_no_layout);
        kuai_di_layout = findViewById(R.id.kuai_di_layout);
        border_invoice = findViewById(R.id.border_invoice);
        invoice_btn_subimt = findViewById(R.id.invoice_btn_subimt);
        Intent intent = getIntent();
        invoiceId = intent.getStringExtra("invoiceId");
        type = intent.getStringExtra("type");
        invoiceDetailTask = new InvoiceDetailTask();
        // onPostExecute cannot run until initUI returns on the main thread, so the type-based
        // visibility below is applied first and the task's status logic may then override the
        // button visibility.
        invoiceDetailTask.execute();
        // Special invoices hide the enterprise type row and all electronic-invoice buttons; normal
        // invoices hide the courier rows instead.
        if (type.equals("专票")) {
            invoice_company_type_layout.setVisibility(View.GONE);
            invoice_btn_subimt.setVisibility(View.GONE);
            select_pdf.setVisibility(View.GONE);
            copy_pdf.setVisibility(View.GONE);
            select_scpdf.setVisibility(View.GONE);

        } else if (type.equals("普票")) {
            kuai_di_no_layout.setVisibility(View.GONE);
            kuai_di_layout.setVisibility(View.GONE);
        }
        OnclickPdf();
        CloseTheCurrent();
        selectPdf();//查看pdf
        copyPdf();//复制pdf
        openNewPdf();//生成pdf
    }

    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void copyPdf() {
        copy_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //复制pdf链接
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the url view shows, either the detail url or a newer one from
                // GetUrl; an empty view copies an empty string and still shows the success toast.
                myClipboard.setText(invoice_url.getText().toString());
                Toast.makeText(InvoiceDetailActivity.this, "复制成功!", Toast.LENGTH_LONG).show();

            }
        });
    }

    //申请开具电子发票并刷新详情
    public void openNewPdf() {
        select_scpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressBarUnableTouchOutside2();
                // Blocks repeat requests until GetUrl finishes.
                select_scpdf.setClickable(false);
                getUrl = new GetUrl();
                getUrl.execute();
                // GetUrl has only been queued here, so urlhref still holds the previous result; on
                // the first click it is null, "".equals(null) is false, and the reload is queued.
                // With AsyncTask's default serial executor the reload's request runs after
                // GetUrl's request.
                if (!"".equals(urlhref)){
                    invoiceDetailTask = new InvoiceDetailTask();
                    invoiceDetailTask.execute();
                }
            }
        });
    }

    /**
     * Requests electronic invoice issuance for invoiceId. On code 200 it puts the returned url
     * into the url view and urlhref and stores pdf in pdfUrl; the url field checked by the view
     * and save buttons changes only on the next detail reload.
     */
    public class GetUrl extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> fromData = new HashMap<>();
                fromData.put("id", invoiceId);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-service.example/order/elecinvoice", fromData);
            } catch (Exception e) {
                e.printStackTrace();
                // "err" is not JSON, so onPostExecute's parse throws JSONException. That is caught
                // and a failure toast is shown.
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("获取电子票链接完成", result);
            // Re-enabled before parsing, so the button works again whatever the response was.
            select_scpdf.setClickable(true);

            try {
                JSONObject js = new JSONObject(result);
                // A missing data object throws JSONException and is reported as failure; a
                // response whose code is not 200 shows no toast at all.
                JSONObject data = (JSONObject) js.get("data");
                int isSucc = (int) js.get("code");
                if (js.get("code") != null && isSucc == 200) {
                    ToastHelper.showToast("开票成功！");
                    urlhref = data.optString("url");
                    invoice_url.setText(urlhref);
                    pdfUrl = data.optString("pdf");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastHelper.showToast("开票失败！");
            }
        }
    }

    // ====================== 保存二维码图片到本地 =====================
    public static boolean saveImageToGallery(Context context, Bitmap bmp, String bitName) {
        // 首先保存图片
        String fileName = bitName;
        File file;
        // Writes into a qrcode folder at the external storage root; mkdir creates only that last
        // level, and an existing file with the same name is overwritten.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "qrcode";
        File appDir = new File(dir);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            //通过io流的方式来压缩保存图片 保存格式为jpg
            boolean isSuccess = bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();

            //保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file);
            // The media scan broadcast is sent even when compress returned false, so the caller
            // learns of a failed save only from the return value.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            if (isSuccess) {
                return true;
            } else {
                return false;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The button is gated on url but opens imgUrl, so the preview opens whenever a detail load
     * returned a non-empty url.
     */
    public void selectPdf() {
        select_pdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null || "".equals(url)) {
                    //没申请发票
                    Toast.makeText(InvoiceDetailActivity.this, getResources().getString(R.string.zan_wei_kai_piao), Toast.LENGTH_SHORT).show();

                } else {
                    ImagePreviewActivity.open(InvoiceDetailActivity.this, imgUrl);
                }


            }
        });
    }

    public void OnclickPdf() {
        invoice_btn_subimt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the checks, and enabled again when only a toast is
                // shown.
                invoice_btn_subimt.setEnabled(false);
                invoice_btn_subimt.setClickable(false);
                if (url == null || "".equals(url)) {
                    //没申请发票
                    Toast.makeText(InvoiceDetailActivity.this, getResources().getString(R.string.zan_wei_kai_piao), Toast.LENGTH_SHORT).show();
                    invoice_btn_subimt.setEnabled(true);
                    invoice_btn_subimt.setClickable(true);
                } else {
                    String pdfurl = invoice_url.getText().toString();
                    // imgUrl is compared only with the empty string; on this path the button stays
                    // disabled until MyAsyncTask.onPostExecute enables it again.
                    if (!"".equals(imgUrl)) {

                        myAsyncTask = new MyAsyncTask();
                        myAsyncTask.execute(imgUrl);

                    } else {

                        ToastHelper.showToast("发票出错，请联系客服！");
                        invoice_btn_subimt.setEnabled(true);
                        invoice_btn_subimt.setClickable(true);
                    }
                }
            }
        });
    }

    /**
     * Replaced by a new instance on each click of the request button, since an AsyncTask runs only
     * once.
     */
    private InvoiceDetailActivity.GetUrl getUrl = new InvoiceDetailActivity.GetUrl();

    /**
     * Loads the details for invoiceId and, on code 200, fills the views, caches url, invoiceFlag,
     * pdfUrl and imgUrl, and picks the visible buttons from the status.
     */
    public class InvoiceDetailTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                Map<String, String> fromData = new HashMap<>();
                fromData.put("invoiceId", invoiceId);
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-service.example/order/invoice/Details", fromData);
            } catch (Exception e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("发票详情数据加载!", result);

            try {
                // Hidden first, so the progress shown by the request button ends even if parsing
                // fails; this task, not GetUrl, is what closes it.
                hideProgressBar();
                JSONObject js = new JSONObject(result);
                int isSucc = (int) js.get("code");
                if (isSucc == 200) {
                    JSONObject data = (JSONObject) js.get("data");
                    Log.i("发票详情数据加载============", data.toString());
                    invoice_ititle.setText(data.optString("title"));//抬头
                    invoice_ino.setText(data.optString("seriNo"));//发票号
                    invoice_money.setText(data.optString("amount"));//开票金额
                    invoice_type.setText(data.optString("type"));//发票类型
                    invoice_company_type.setText(data.optString("enterpriseType"));//企业类型
                    invoice_time.setText(data.optString("createTime"));  //开票日期
                    invoice_kai_piao.setText(data.optString("invoiceFlag"));  //开票状态
                    invoice_url.setText(data.optString("url"));
                    //点击按钮改变
                    url = data.optString("url");
                    invoiceFlag = data.optString("invoiceFlag");
                    pdfUrl = data.optString("pdf");
                    imgUrl = data.optString("img");

                    // Issued invoices show view, save and copy and hide the request button;
                    // not-issued and applied statuses show only the request button. A missing
                    // invoiceFlag becomes an empty string through optString, matches no branch,
                    // and leaves the buttons unchanged.
                    if (invoiceFlag.equals("已开票")) {
                        select_scpdf.setVisibility(View.GONE);
                        invoice_btn_subimt.setVisibility(View.VISIBLE);
                        select_pdf.setVisibility(View.VISIBLE);
                        copy_pdf.setVisibility(View.VISIBLE);
                    } else if (invoiceFlag.equals("未开票")) {
                        select_scpdf.setVisibility(View.VISIBLE);
                        invoice_btn_subimt.setVisibility(View.GONE);
                        select_pdf.setVisibility(View.GONE);
                        copy_pdf.setVisibility(View.GONE);
                    } else if (invoiceFlag.equals("已申请")) {
                        select_scpdf.setVisibility(View.VISIBLE);
                        invoice_btn_subimt.setVisibility(View.GONE);
                        select_pdf.setVisibility(View.GONE);
                        copy_pdf.setVisibility(View.GONE);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads urlStr with a GET and 5 second connect and read timeouts, buffers the whole body
     * in memory, writes it to the download folder of external storage and opens it with openPDF.
     * The file name is the last path segment: for a/b/inv.pdf, splitting on '/' gives inv.pdf.
     * Non-200 responses write nothing, exceptions are only printed, and the method returns null on
     * every path.
     */
    private File downFile(String urlStr) {
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            //网络访问超时时间
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.connect();
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                byte[] data = new byte[1];
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                int len = inputStream.read(data);
                // read returns -1 at end of stream, which ends the loop; each pass writes the
                // single byte just read.
                while (len > 0) {
                    bos.write(data);
                    len = inputStream.read(data);
                }
                bos.close();
                String saveFile = Environment.getExternalStorageDirectory() + "/download/";
                String[] name = urlStr.split("/");
                saveFile = saveFile + name[name.length - 1];
                File file = new File(saveFile);
                FileOutputStream outputStream1 = new FileOutputStream(file);
                outputStream1.write(outputStream.toByteArray());
                outputStream1.close();
                conn.disconnect();
                Log.d("下载完成","下载完成");
                openPDF(file);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    private void openPDF(File file) {
        if (file.exists()) {
            Log.d("打开","打开");
            Uri path = Uri.fromFile(file);
            // Asks an external viewer to show the file as a PDF through a file Uri; if starting it
            // throws, the exception is only logged.
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setDataAndType(path, "application/pdf");
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(pdfIntent);
            } catch (Exception e) {
                Log.d("打开失败","打开失败");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling means onPostExecute does not run for these tasks after the activity is gone,
        // since AsyncTask calls onCancelled instead.
        invoiceDetailTask.cancel(true);
        myAsyncTask.cancel(true);
        super.onDestroy();
    }

    /**
     * Fetches the image as a file through Glide, blocking in the background, decodes it, and saves
     * it to the gallery through UriUtils with a success toast callback. It returns "err" only for
     * ExecutionException or InterruptedException and null otherwise.
     */
    private class MyAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                File file = Glide.with(InvoiceDetailActivity.this).
                        load(params[0]).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();  //需要加载图片的url
                Bitmap bitmap2 = BitmapFactory.decodeFile(file.getAbsolutePath());//decodeFile方法的参数file.getAbsolutePath()为获取到的圖片地址
                UriUtils.saveImageToGallery(bitmap2, "电子发票" + System.currentTimeMillis() + ".jpg", () -> ToastHelper.showToast(R.string.code_seucc2), null);
                Log.i("aaa==", file.getAbsolutePath());
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                return "err";
            }
            return null;
        }

        /**
         * Runs on the main thread after either outcome and re-enables the save button that the
         * click handler disabled.
         */
        protected void onPostExecute(String result) {
            //doInBackground返回时触发
            invoice_btn_subimt.setEnabled(true);
            invoice_btn_subimt.setClickable(true);
            if ("err".equals(result)) {
                ToastHelper.showToast("保存失败！");
            }
        }
    }
}
