/*
 * Shows the details of one temporary permit application. open() starts the screen with the
 * application id under "id", and getParams() reads it back. loadData() posts that id to the detail
 * endpoint and hands the parsed reply map to updateView(), which fills the text fields and loads
 * three thumbnails. The three image URLs are shared fields: updateView() writes them and the click
 * listeners read them, so a tap previews whichever URL is stored at that moment. The thumbnails
 * are sized so that three squares fit across the screen width.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.ui.comm.ImagePreviewActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.HashMapParams;
import net.landelio.chinajoy.util.JsonHelper;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.ToastHelper;

/**
 * 我的证书详情
 */
public class TemporaryPermitApplyDetailActivity extends BaseActivity {

    /**
     * Application id from the launching bundle; it is sent as temporaryApplyId in the detail
     * request.
     */
    private String id;
    private ImageView iv_card;
    /**
     * The card, job and ID document image URLs stay null until the detail reply is applied, and
     * the listeners read them only when tapped.
     */
    private String url;
    private String url2;
    private String url3;
    private ImageView iv_job;
    private ImageView iv_idcard;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_temporary_permit_apply_detail;
    }

    @Override
    protected void getParams(Bundle bundle) {
        // Reads the key that open() writes, so the two must keep the same name.
        this.id = bundle.getString("id");
    }

    @Override
    public void initUI() {
        initTitleBar(R.string.my_certificate_particulars, null);

        iv_card = findViewById(R.id.iv_card);
        iv_job = findViewById(R.id.iv_job);
        iv_idcard = findViewById(R.id.iv_idcard);

        // The request starts before the listeners are attached; this order is fine because each
        // listener reads its URL field only at tap time.
        loadData();

        iv_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.open(TemporaryPermitApplyDetailActivity.this, url);
            }
        });
        iv_job.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.open(TemporaryPermitApplyDetailActivity.this, url2);
            }
        });
        iv_idcard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.open(TemporaryPermitApplyDetailActivity.this, url3);
            }
        });
    }

    private void loadData() {
        // A body that is ok has its data string parsed into a map and shown; any other body toasts
        // the server message, and a failed request toasts the error text.
        OkHttpUtil.getInstance().postDataAsyn("https://app.expo-portal.example/apply/Detail", new HashMapParams().add("temporaryApplyId", this.id), new OkHttpUtil.NetCall() {
            @Override
            public void success(ResponseBody body) {
                if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
                if (body.isOk()) {
                    // The parsed map goes straight to updateView(), which returns early on null
                    // and leaves the screen unfilled.
                    HashMapParams jsonToMap = JsonHelper.jsonToMap(body.strData);
                    updateView(jsonToMap);
                } else {
                    ToastHelper.showToast(body.msg);
                }
            }

            @Override
            public void failed(String error) {
                ToastHelper.showToast(error);
            }
        });
    }

    private void updateView(HashMapParams params) {
        // With a null map nothing is filled and no message is shown, so the views keep their
        // layout defaults.
        if (params == null) return;

        // The flag becomes a status label: "1" not submitted, "2" pending approval, "3" passed,
        // "4" not passed; any other value shows an empty status.
        String flag = params.getStringValue("flag");

        String strFlag = "";
        if (flag.equals("1")) {
            strFlag = getResources().getString(R.string.not_submitted);
        } else if (flag.equals("2")) {
            strFlag = getResources().getString(R.string.pending_approval);
        } else if (flag.equals("3")) {
            strFlag = getResources().getString(R.string.passed);
        } else if (flag.equals("4")) {
            strFlag = getResources().getString(R.string.not_passed);
        } else {
            strFlag = "";
        }

        // Each field shows the JSON value exactly as sent; idType, for example, is displayed as is
        // and is not mapped to a label.
        TextView tv_state = this.findViewById(R.id.tv_state);
        tv_state.setText(strFlag);
        TextView tv_name = this.findViewById(R.id.tv_name);
        tv_name.setText(params.getStringValue("name"));
        TextView tv_cardtype = this.findViewById(R.id.tv_cardtype);
        tv_cardtype.setText(params.getStringValue("idType"));
        TextView tv_idcard = this.findViewById(R.id.tv_idcard);
        tv_idcard.setText(params.getStringValue("idNo"));
        TextView tv_mobile = this.findViewById(R.id.tv_mobile);
        tv_mobile.setText(params.getStringValue("mobile"));
        TextView tv_media = this.findViewById(R.id.tv_media);
        tv_media.setText(params.getStringValue("mediaName"));
        TextView tv_dept = this.findViewById(R.id.tv_dept);
        tv_dept.setText(params.getStringValue("dept"));
        TextView tv_position = this.findViewById(R.id.tv_position);
        tv_position.setText(params.getStringValue("position"));
        TextView tv_email = this.findViewById(R.id.tv_email);
        tv_email.setText(params.getStringValue("email"));

        // These are stored in fields so that the previews opened from initUI() use the same URLs
        // the thumbnails load.
        url = params.getStringValue("cardImage");
        url2 = params.getStringValue("jobImage");
        url3 = params.getStringValue("idNoImage");

        // One options object serves all three loads: a centre crop, corners rounded by
        // GlideRoundTransform(8), the news placeholder while loading and on error, and no disk
        // caching.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.img_home_news_default)
                .error(R.mipmap.img_home_news_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new GlideRoundTransform(8));

        Glide.with(this).load(url).apply(options).into(iv_card);
        Glide.with(this).load(url2).apply(options).into(iv_job);
        Glide.with(this).load(url3).apply(options).into(iv_idcard);

        //设置宽高
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        // The side of each square thumbnail is the screen width minus 60dp, split three ways.
        // Example: on a screen 1080px wide at density 3, dip2px gives 180, so (1080 - 180) / 3 =
        // 300px.
        int itemImageSize = (outSize.x - dip2px(this, 60)) / 3;

        ViewGroup.LayoutParams layoutParams_card = iv_card.getLayoutParams();
        ViewGroup.LayoutParams layoutParams_job = iv_job.getLayoutParams();
        ViewGroup.LayoutParams layoutParams_idcard = iv_idcard.getLayoutParams();

        // Width and height are set to the same value so each thumbnail is square; setLayoutParams
        // makes the view lay out again at that size.
        layoutParams_card.width = itemImageSize;
        layoutParams_card.height = itemImageSize;
        iv_card.setLayoutParams(layoutParams_card);

        layoutParams_job.width = itemImageSize;
        layoutParams_job.height = itemImageSize;
        iv_job.setLayoutParams(layoutParams_job);

        layoutParams_idcard.width = itemImageSize;
        layoutParams_idcard.height = itemImageSize;
        iv_idcard.setLayoutParams(layoutParams_idcard);
    }

    /**
     * Applies to one given view and URL the same load options and square sizing that updateView()
     * applies to each of its three thumbnails.
     */
    public void setImage(ImageView imageView, String url) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.mipmap.img_home_news_default)
                .error(R.mipmap.img_home_news_default)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new GlideRoundTransform(8));

        Glide.with(this).load(url).apply(options).into(imageView);

        //设置宽高
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        int itemImageSize = (outSize.x - dip2px(this, 60)) / 3;

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = itemImageSize;
        layoutParams.height = itemImageSize;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Converts dp to pixels, adding 0.5 before truncating so that positive results round to the
     * nearest pixel. Example: 7dp at density 1.5 is 10.5, plus 0.5 gives 11.0, which becomes 11.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * A null activity returns at once without starting anything; otherwise the id travels as the
     * "id" extra that getParams() reads.
     */
    public static void open(Activity activity, String id) {
        if (activity == null) return;

        Intent imageIntent = new Intent(activity, TemporaryPermitApplyDetailActivity.class);
        imageIntent.putExtra("id", id);
        activity.startActivity(imageIntent);
    }

}
