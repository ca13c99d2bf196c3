/*
 * Shows one certificate application, fetched by its id, and lets the reviewer approve or reject
 * it. The id arrives through getParams. initUI binds the views and the two buttons, then loadData
 * fetches a detail map that updateView writes into text fields and three square thumbnails. Each
 * button opens a confirmation dialog, and confirming calls handle with true or false, which posts
 * the decision. After a successful decision isOpt is set, and interceptBackEvent reads it to
 * return RESULT_OK to the caller.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.callback.StartForResultListener;
import net.landelio.chinajoy.dialog.DialogCert;
import net.landelio.chinajoy.dialog.DialogCertTwo;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.HashMapParams;
import net.landelio.chinajoy.util.JsonHelper;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.ToastHelper;

import okhttp3.Call;

public class CertificateExamineDetailActivity extends BaseActivity {

    /**
     * Sent as "temporaryApplyId" in both the detail request and the audit request.
     */
    private String id;
    /**
     * Holds the approve and reject buttons; updateView makes it visible only when the status flag
     * is "2".
     */
    private LinearLayout btn_style_vis;
    private ImageView iv_card, iv_job, iv_idcard;
    /**
     * Image addresses taken from the last detail response, one per thumbnail.
     */
    private String url, url2, url3;
    /**
     * Only the detail request from loadData is stored here; the audit request in handle is not
     * kept in any field.
     */
    Call call;
    /**
     * Becomes true once the server accepts a decision.
     */
    boolean isOpt;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_temporary_permit_examine_detail;
    }

    @Override
    protected void getParams(Bundle bundle) {
        // Reads the same "id" key that open() puts into the launch parameters.
        id = bundle.getString("id");
    }

    @Override
    public void initUI() {
        initTitleBar(R.string.my_certificate_particulars, null);

        iv_card = findViewById(R.id.iv_card);
        iv_job = findViewById(R.id.iv_job);
        iv_idcard = findViewById(R.id.iv_idcard);
        btn_style_vis = findViewById(R.id.btn_style_vis);


        // Rejecting needs a second confirmation through DialogCertTwo; only clickTrue sends the
        // decision.
        findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCertTwo(CertificateExamineDetailActivity.this) {
                    @Override
                    public void clickTrue() {
                        handle(false);
                    }
                }.show();
            }
        });

        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCert(CertificateExamineDetailActivity.this) {
                    @Override
                    public void clickTrue() {
                        handle(true);
                    }
                }.show();
            }
        });

        loadData();
    }

    @Override
    protected boolean interceptBackEvent() {
        // After a decision has been made, a back press sets RESULT_OK before finishing, so the
        // list screen gets a result.
        if (isOpt) {
            setResult(RESULT_OK);
            finish();
        }

        return super.interceptBackEvent();
    }

    private void handle(boolean isAgree) {
        // The progress bar shown here is hidden by every failure branch below; on success it is
        // hidden by the loadData callback instead.
        showProgressBar(false, false, "正在处理");

        // The flag sends "1" for approve and "0" for reject.
        HashMapParams params = new HashMapParams()
                .add("temporaryApplyId", id)
                .add("flag", isAgree ? "1" : "0");

        OkHttpUtil.getInstance().postDataAsyn("https://app.expo-host.example/apply/Audit/notarize", params, new OkHttpUtil.NetCall() {
            @Override
            public void success(ResponseBody response) {
                try {
                    if (response.isOk()) {
                        isOpt = true;
                        ToastHelper.showToast("处理成功");
                        loadData();
                        CertificateExamineDetailActivity.this.finish();
                    } else {
                        hideProgressBar();
                        ToastHelper.showToast(response.msg);
                    }

                } catch (Exception e) {
                    // An exception while handling the response hides the progress bar without
                    // showing any message.
                    hideProgressBar();
                }
            }

            @Override
            public void failed(String e) {
                hideProgressBar();
                ToastHelper.showToast(e);
            }
        });
    }

    private void loadData() {

        HashMapParams params = new HashMapParams()
                .add("temporaryApplyId", id);

        call = OkHttpUtil.getInstance().postDataAsyn("https://app.expo-host.example/apply/Audit/Detail", params, new OkHttpUtil.NetCall() {
            @Override
            public void success(ResponseBody response) {
                // Hides the progress bar whatever the outcome, which also clears the one that
                // handle showed.
                hideProgressBar();

                if (response.isOk()) {
                    // updateView returns early if this parse yields null.
                    HashMapParams params = JsonHelper.jsonToMap(response.strData);
                    updateView(params);

                } else {
                    ToastHelper.showToast(response.msg);
                }
            }

            @Override
            public void failed(String e) {
                hideProgressBar();
                ToastHelper.showToast(e);
            }
        });
    }

    private void updateView(HashMapParams map) {
        if (map == null) {
            return;
        }

        // Flags "1" to "4" map to fixed status strings, and any other value leaves the status
        // empty; only "2", pending, reveals the decision buttons.
        String flag = map.getStringValue("flag");
        String text = "";
        if (flag.equals("1")) {
            text = getResources().getString(R.string.not_submitted);
        } else if (flag.equals("2")) {
            text = getResources().getString(R.string.pending_approval);
            btn_style_vis.setVisibility(View.VISIBLE);
        } else if (flag.equals("3")) {
            text = getResources().getString(R.string.passed);
        } else if (flag.equals("4")) {
            text = getResources().getString(R.string.not_passed);
        }
        ((TextView) findViewById(R.id.tv_state)).setText(text);

        ((TextView) findViewById(R.id.tv_name)).setText(map.getStringValue("name"));
        ((TextView) findViewById(R.id.tv_cardtype)).setText(map.getStringValue("idType"));
        ((TextView) findViewById(R.id.tv_idcard)).setText(map.getStringValue("idNo"));
        ((TextView) findViewById(R.id.tv_mobile)).setText(map.getStringValue("mobile"));
        ((TextView) findViewById(R.id.tv_media)).setText(map.getStringValue("mediaName"));
        ((TextView) findViewById(R.id.tv_dept)).setText(map.getStringValue("dept"));
        ((TextView) findViewById(R.id.tv_position)).setText(map.getStringValue("position"));
        ((TextView) findViewById(R.id.tv_media_type)).setText(map.getStringValue("mediaType"));
        ((TextView) findViewById(R.id.tv_field)).setText(map.getStringValue("domain"));
        ((TextView) findViewById(R.id.tv_website)).setText(map.getStringValue("website"));
        ((TextView) findViewById(R.id.tv_target)).setText(map.getStringValue("purpose"));
        ((TextView) findViewById(R.id.tv_wechat_no)).setText(map.getStringValue("wx"));
        ((TextView) findViewById(R.id.tv_email)).setText(map.getStringValue("email"));


        url = map.getStringValue("cardImage");
        url2 = map.getStringValue("jobImage");
        url3 = map.getStringValue("idNoImage");
        // All three images use a centre crop, the same fallback image for placeholder and error,
        // rounded corners of radius 8, and no disk cache, so they are downloaded again on each
        // load.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.img_home_news_default)
                .error(R.mipmap.img_home_news_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new GlideRoundTransform(8));
        Glide.with(this).load(url).apply(options).into(iv_card);
        Glide.with(this).load(url2).apply(options).into(iv_job);
        Glide.with(this).load(url3).apply(options).into(iv_idcard);


        // Three square thumbnails share the screen width minus 60dp
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // For example, on a 1080-pixel-wide screen at density 3, w is 180 and pm is (1080 - 180) /
        // 3 = 300 pixels per side.
        int w = dip2px(this, 60);
        int pm = (point.x - w) / 3;

        // The same side length is used for width and height, so each thumbnail is square.
        ViewGroup.LayoutParams para1 = iv_card.getLayoutParams();
        ViewGroup.LayoutParams para2 = iv_job.getLayoutParams();
        ViewGroup.LayoutParams para3 = iv_idcard.getLayoutParams();

        para1.width = pm;
        para1.height = pm;
        iv_card.setLayoutParams(para1);

        para2.width = pm;
        para2.height = pm;
        iv_job.setLayoutParams(para2);

        para3.width = pm;
        para3.height = pm;
        iv_idcard.setLayoutParams(para3);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (call != null) {
            call.cancel();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest pixel instead of truncating; for example, 60dp at
        // density 2.625 gives 157.5 + 0.5, which becomes 158.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    public static void open(Activity activity, String id, StartForResultListener listener) {
        // With a null activity nothing starts, and the listener is never called.
        if (activity == null) {
            return;
        }

        // The listener passed in receives the result when this screen finishes.
        BaseActivity.startActivityForResult(activity,
                CertificateExamineDetailActivity.class,
                new HashMapParams().add("id", id),
                listener);
    }
}
