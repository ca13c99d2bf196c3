/*
 * Shows a temporary permit application form with text fields, an ID-type picker and three image
 * slots, and submits it to the server. When the screen is started with an id, loadData fetches the
 * stored record and fillData copies it into the form. Each image slot keeps its current source in
 * its ImageView tag: a local path set in onActivityResult, a string taken from the server record,
 * or an empty string after removal. Submitting runs uploadData to validate, then uploadImage to
 * upload local files one at a time, then commitData to post every field with the image URLs. The
 * shared filePath field carries a picked path from the media dialog into onActivityResult.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.callback.MenuCallback;
import net.landelio.chinajoy.callback.StartForResultListener;
import net.landelio.chinajoy.dialog.DialogCard;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.ui.comm.ImagePreviewActivity;
import net.landelio.chinajoy.ui.dialog.MediaMenuDialog;
import net.landelio.chinajoy.util.FileHelper;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.HashMapParams;
import net.landelio.chinajoy.util.ImageLoaderHelper;
import net.landelio.chinajoy.util.JsonHelper;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.ToastHelper;
import net.landelio.chinajoy.util.UserSharedHelper;
import net.landelio.chinajoy.util.Verification;
import net.landelio.chinajoy.util.compress.CompressHelper;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//临时证件申请

public class TemporaryPermitApplyActivity extends BaseActivity {
    private EditText etName;
    private EditText etCardNo;
    private TextView person_card_select;
    private EditText etPhone;
    private EditText etMediaName;
    private EditText etBranch;
    private EditText etJob;
    private EditText etMediaType;
    private EditText etField;
    private EditText etRunZt;
    private EditText etTarget;
    private EditText etWechat;
    private EditText etEmail;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private View removeimg1;
    private View removeimg2;
    private View removeimg3;
    private View textimg1;
    private View textimg2;
    private View textimg3;
    /**
     * Record id read from the launching bundle; when it is null or empty, initUI skips loadData
     * and the form keeps its defaults.
     */
    private String id;
    /**
     * Last picked or removed image path, shared by all three slots: written by the media dialog's
     * output listener and by gallery results, cleared by any remove button, and read back for
     * request codes 18, 34 and 50.
     */
    String filePath;
    /**
     * Flag from the most recent uploadData call ("1" from the title menu, "2" from the update
     * button); it selects the validation level and is sent as "flag" by commitData.
     */
    String falg;

    @Override
    protected void getParams(Bundle bundle) {
        id = bundle.getString("id");
    }

    /**
     * Does nothing for a null activity; the id is passed under the "id" key that getParams reads
     * back.
     */
    public static void open(Activity activity, String id, StartForResultListener startForResultListener) {
        if (activity == null) return;
        startActivityForResult(activity, TemporaryPermitApplyActivity.class, new HashMapParams().add("id", id), startForResultListener);
    }

    @Override
    public void initUI() {
        // The title menu submits with flag "1", which only requires a name and accepts empty slots
        // and fields.
        initTitleBar(R.string.temporary_permit_apply, new MenuCallback("") {
            @Override
            public void onClick() {
                uploadData("1");
            }
        });
        etName = findViewById(R.id.et_cardname);
        etCardNo = findViewById(R.id.et_cardno);
        person_card_select = findViewById(R.id.person_card_select);
        etPhone = findViewById(R.id.et_phone);
        etMediaName = findViewById(R.id.et_media_name);
        etBranch = findViewById(R.id.et_branch);
        etJob = findViewById(R.id.et_job);
        etMediaType = findViewById(R.id.et_media_type);
        etField = findViewById(R.id.et_field);
        etRunZt = findViewById(R.id.et_runzt);
        etTarget = findViewById(R.id.et_target);
        etWechat = findViewById(R.id.et_wechat);
        etEmail = findViewById(R.id.et_emaill);
        image1 = findViewById(R.id.upload_img_0);
        image2 = findViewById(R.id.upload_img_1);
        image3 = findViewById(R.id.upload_img_2);
        removeimg1 = findViewById(R.id.remove_img_0);
        removeimg2 = findViewById(R.id.remove_img_1);
        removeimg3 = findViewById(R.id.remove_img_2);
        textimg1 = findViewById(R.id.text_img_0);
        textimg2 = findViewById(R.id.text_img_1);
        textimg3 = findViewById(R.id.text_img_2);
        // Default selection before any dialog choice or loaded record; the tag holds the code that
        // commitData sends as idType, while the text is only the visible label.
        person_card_select.setText(getResources().getString(R.string.array_card1));
        person_card_select.setTag("1");
        person_card_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each dialog callback sets a label and a matching tag code: btnPickByTake gives
                // "1", btnPickByTake1 gives "2", btnPickBySelect gives "3", btnPickBySelect2 gives
                // "4".
                new DialogCard(TemporaryPermitApplyActivity.this) {
                    @Override
                    public void btnPickBySelect() {
                        person_card_select.setText(getResources().getString(R.string.array_card3));
                        person_card_select.setTag("3");
                    }

                    @Override
                    public void btnPickBySelect2() {
                        person_card_select.setText(getResources().getString(R.string.array_card4));
                        person_card_select.setTag("4");
                    }

                    @Override
                    public void btnPickByTake() {//身份证
                        person_card_select.setText(getResources().getString(R.string.array_card1));
                        person_card_select.setTag("1");
                    }

                    @Override
                    public void btnPickByTake1() {
                        person_card_select.setText(getResources().getString(R.string.array_card2));
                        person_card_select.setTag("2");
                    }
                }.show();
            }
        });
        // All seven views share one listener built in clickView, which dispatches on the clicked
        // view's id.
        clickView(image1);
        clickView(image2);
        clickView(image3);
        clickView(removeimg1);
        clickView(removeimg2);
        clickView(removeimg3);
        clickView(findViewById(R.id.update_btn_bd));

        // The loaded record overwrites the defaults set above, including the ID type label and
        // tag.
        if (!TextUtils.isEmpty(id))
            loadData();
    }

    private void loadData() {
        String url = "https://app.expo-portal.example/apply/Detail";
        OkHttpUtil.getInstance().postDataAsyn(
                url,
                new HashMapParams().add("temporaryApplyId", id),
                new OkHttpUtil.NetCall() {
                    @Override
                    public void success(ResponseBody result) {
                        if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
                        // The data string is turned into a map; fillData returns without changes
                        // if the map is null.
                        if (result.isOk()) {
                            HashMapParams map = JsonHelper.jsonToMap(result.strData);
                            fillData(map);
                        } else ToastHelper.showToast(result.msg);
                    }

                    @Override
                    public void failed(String errMsg) {
                        ToastHelper.showToast(errMsg);
                    }
                });
    }

    /**
     * Copies server keys into the fields. The ID type tag takes the raw idType value, and the
     * label comes from a fixed choice per code. For example, idType "3" gives its literal label
     * and tag "3", while an unknown code keeps the tag but shows an empty label.
     */
    private void fillData(HashMapParams map) {
        if (map == null) return;
        etName.setText(map.getStringValue("name"));
        etCardNo.setText(map.getStringValue("idNo"));
        person_card_select.setTag(map.getStringValue("idType"));
        person_card_select.setText("1".equals(map.getStringValue("idType")) ? "身份证" : "2".equals(map.getStringValue("idType")) ? "港澳台胞证" : "3".equals(map.getStringValue("idType")) ? "护照" : "4".equals(map.getStringValue("idType")) ? getResources().getString(R.string.array_card4) : "");
        etPhone.setText(map.getStringValue("mobile"));
        etMediaName.setText(map.getStringValue("mediaName"));
        etBranch.setText(map.getStringValue("dept"));
        etJob.setText(map.getStringValue("position"));
        etMediaType.setText(map.getStringValue("mediaType"));
        etField.setText(map.getStringValue("domain"));
        etRunZt.setText(map.getStringValue("website"));
        etTarget.setText(map.getStringValue("purpose"));
        etWechat.setText(map.getStringValue("wx"));
        etEmail.setText(map.getStringValue("email"));
        String cardImage = map.getStringValue("cardImage");
        String jobImage = map.getStringValue("jobImage");
        String idNoImage = map.getStringValue("idNoImage");
        // A slot switches to its filled state only for a non-empty value; its tag then holds the
        // server string, which uploadImage later passes through unchanged if FileHelper.isFile
        // rejects it.
        if (!TextUtils.isEmpty(cardImage)) {
            ImageLoaderHelper.loadImage(image1, cardImage);
            image1.setTag(cardImage);
            removeimg1.setVisibility(View.VISIBLE);
            textimg1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(jobImage)) {
            ImageLoaderHelper.loadImage(image2, jobImage);
            image2.setTag(jobImage);
            removeimg2.setVisibility(View.VISIBLE);
            textimg2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(idNoImage)) {
            ImageLoaderHelper.loadImage(image3, idNoImage);
            image3.setTag(idNoImage);
            removeimg3.setVisibility(View.VISIBLE);
            textimg3.setVisibility(View.GONE);
        }
    }

    private void clickView(View view) {
        if (view == null) return;
        view.setOnClickListener(v -> {
            switch (v.getId()) {
                default:
                    break;
                // The update button submits with flag "2", which requires every field, a valid
                // phone number and email, and all three images.
                case R.id.update_btn_bd://修改资料
                    uploadData("2");
                    break;
                // Resets slot 1 to the background image and hint. The empty tag makes uploadData
                // treat the slot as absent, so no cardImage key is sent.
                case R.id.remove_img_0: {
                    ImageLoaderHelper.loadImage(image1, R.mipmap.personal_certificateapply_bg_img);
                    removeimg1.setVisibility(View.GONE);
                    textimg1.setVisibility(View.VISIBLE);
                    image1.setTag("");
                    // filePath is shared, so removing any slot also clears a path picked for
                    // another slot whose result has not arrived yet.
                    filePath = "";
                }
                break;
                case R.id.remove_img_1: {
                    ImageLoaderHelper.loadImage(image2, R.mipmap.personal_certificateapply_bg_img);
                    removeimg2.setVisibility(View.GONE);
                    textimg2.setVisibility(View.VISIBLE);
                    image2.setTag("");
                    filePath = "";
                }
                break;
                case R.id.remove_img_2: {
                    ImageLoaderHelper.loadImage(image3, R.mipmap.personal_certificateapply_bg_img);
                    removeimg3.setVisibility(View.GONE);
                    textimg3.setVisibility(View.VISIBLE);
                    image3.setTag("");
                    filePath = "";
                }
                break;
                case R.id.upload_img_0: {
                    // If the tag names a file according to FileHelper.isFile, tapping opens a
                    // preview; otherwise, including for an empty tag or a server string, it opens
                    // the media menu. Request codes come in pairs per slot: 17/18 for slot 1,
                    // 33/34 for slot 2, 49/50 for slot 3. The listener stores the dialog's output
                    // path in filePath for the later result.
                    if (image1.getTag() != null && FileHelper.isFile(image1.getTag().toString()))
                        ImagePreviewActivity.open(activity, image1.getTag().toString());
                    else
                        new MediaMenuDialog(activity).setOutPutListener(filePath -> this.filePath = filePath).setRequestCode(17, 18).showPhoto();
                }
                break;
                case R.id.upload_img_1: {
                    if (image2.getTag() != null && FileHelper.isFile(image2.getTag().toString()))
                        ImagePreviewActivity.open(activity, image2.getTag().toString());
                    else
                        new MediaMenuDialog(activity).setOutPutListener(filePath -> this.filePath = filePath).setRequestCode(33, 34).showPhoto();
                }
                break;
                case R.id.upload_img_2: {
                    if (image3.getTag() != null && FileHelper.isFile(image3.getTag().toString()))
                        ImagePreviewActivity.open(activity, image3.getTag().toString());
                    else
                        new MediaMenuDialog(activity).setOutPutListener(filePath -> this.filePath = filePath).setRequestCode(49, 50).showPhoto();
                }
                break;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results change a slot; a cancelled pick leaves the slot and its tag as
        // they were.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Gallery result for slot 1: the returned Uri is resolved to a file path through the
            // MediaStore DATA column of its first cursor row. That path becomes filePath and the
            // slot's tag, so a later tap previews it and submission uploads it.
            if (requestCode == 17) {//相册
                if (data.getData() == null) return;
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(proj[0]);
                filePath = cursor.getString(column_index);
                cursor.close();
                ImageLoaderHelper.loadImage(image1, filePath);
                image1.setTag(filePath);
                removeimg1.setVisibility(View.VISIBLE);
                textimg1.setVisibility(View.GONE);
            } else if (requestCode == 33) {//相册
                if (data.getData() == null) return;
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(proj[0]);
                filePath = cursor.getString(columnIndex);
                cursor.close();
                ImageLoaderHelper.loadImage(image2, filePath);
                image2.setTag(filePath);
                removeimg2.setVisibility(View.VISIBLE);
                textimg2.setVisibility(View.GONE);
            } else if (requestCode == 49) {//相册
                if (data.getData() == null) return;
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(proj[0]);
                filePath = cursor.getString(column_index);
                cursor.close();
                ImageLoaderHelper.loadImage(image3, filePath);
                image3.setTag(filePath);
                removeimg3.setVisibility(View.VISIBLE);
                textimg3.setVisibility(View.GONE);
            } else if (requestCode == 18) {
                setImage(image1, filePath);
                image1.setTag(filePath);
                removeimg1.setVisibility(View.VISIBLE);
                textimg1.setVisibility(View.GONE);
            } else if (requestCode == 34) {
                setImage(image2, filePath);
                image2.setTag(filePath);
                removeimg2.setVisibility(View.VISIBLE);
                textimg2.setVisibility(View.GONE);
            } else if (requestCode == 50) {
                setImage(image3, filePath);
                image3.setTag(filePath);
                removeimg3.setVisibility(View.VISIBLE);
                textimg3.setVisibility(View.GONE);
            }
        }
    }

    //设置图片上传后显示的图片
    public void setImage(ImageView image, String path) {
        // Glide loads the path with center crop, a rounded transform of 8, and no disk cache, with
        // one default image used as both placeholder and error image.
        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.img_home_news_default)
                .error(R.mipmap.img_home_news_default).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new GlideRoundTransform(8));
        Glide.with(this).load(path).apply(options).into(image);
        Display localDisplay = this.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        localDisplay.getSize(outSize);
        // Splits the screen width minus 60dp into three square cells. For example, a 1080px screen
        // at density 3.0 gives (1080 - 180) / 3 = 300, so the view becomes 300 by 300 px.
        int temp = (outSize.x - dip2px(this, 60)) / 3;//重新设置ImageView 大小
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = temp;
        lp.height = temp;
        image.setLayoutParams(lp);
    }

    /**
     * Converts dp to px, rounded to the nearest pixel. For example, 60dp at density 2.0 gives
     * (int) (120 + 0.5) = 120.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Validates the form according to the flag, collects the non-empty image slots, and starts the
     * upload chain. Each failed check shows a toast and returns before any network call.
     */
    private void uploadData(String flag) {
        falg = flag;
        // The name is required for both flags.
        if (TextUtils.isEmpty(etName.getText().toString())) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_person_name_text), Toast.LENGTH_SHORT).show();
            return;
        }
        String cardno = etCardNo.getText().toString();
        // This check reads the displayed label. commitData sends the tag code instead. fillData
        // sets an empty label for an idType other than "1", "2", "3" or "4", so such a record
        // fails this check.
        String cardtype = person_card_select.getText().toString();
        String tel = etPhone.getText().toString();
        String mediaName = etMediaName.getText().toString();
        String branch = etBranch.getText().toString();
        String job = etJob.getText().toString();
        String mediaType = etMediaType.getText().toString();
        String field = etField.getText().toString();
        String runZt = etRunZt.getText().toString();
        String target = etTarget.getText().toString();
        String wechat = etWechat.getText().toString();
        String email = etEmail.getText().toString();
        String imageURL1 = "";
        String imageURL2 = "";
        String imageURL3 = "";
        // A tag is null until fillData, a pick or a remove sets it; both null and "" leave the
        // slot's value empty.
        if (image1.getTag() != null) imageURL1 = image1.getTag().toString();
        if (image2.getTag() != null) imageURL2 = image2.getTag().toString();
        if (image3.getTag() != null) imageURL3 = image3.getTag().toString();
        //提交修改
        if ("2".equals(this.falg)) {
            if (TextUtils.isEmpty(cardno)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_person_card_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(cardtype)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.personal_card_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(tel)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.personal_my_ticket_place_phoneNum), Toast.LENGTH_SHORT).show();
                return;
            }
            // Format checks run only after the emptiness check for the same field, so an empty
            // phone number or email shows the "required" message rather than the format message.
            if (!Verification.isPhone(tel)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.phone_not_err_input), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(mediaName)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.media_name_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(branch)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_dept_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(job)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_post_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(mediaType)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.media_type_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(field)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.my_field_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(runZt)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.website_operation_carrier_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(target)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.purpose_attendance_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(wechat)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.wechat_no_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(email)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.email_text), Toast.LENGTH_SHORT).show();
                return;
            }
            if (!Verification.isEmail(email)) {
                Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.email_is_err), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(imageURL1)) {
                Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.please_upload_business_card), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(imageURL2)) {
                Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.please_upload_business_job), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(imageURL3)) {
                Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.please_upload_business_idcard), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        //上传图片
        List<Pair<String, String>> params = new ArrayList<>();
        // Pairs are keyed by slot number ("1", "2", "3") in slot order. commitData relies on these
        // keys to choose cardImage, jobImage or idNoImage.
        if (!TextUtils.isEmpty(imageURL1)) params.add(new Pair<>("1", imageURL1));
        if (!TextUtils.isEmpty(imageURL2)) params.add(new Pair<>("2", imageURL2));
        if (!TextUtils.isEmpty(imageURL3)) params.add(new Pair<>("3", imageURL3));
        List<Pair<String, String>> results = new ArrayList<>();
        // Every exit from uploadImage hides this progress bar, whether it reaches commitData or
        // stops on an error.
        showProgressBar(false, true, getResources().getString(R.string.uploading_pictures));
        uploadImage(params, results);
    }

    /**
     * Consumes imagePaths from the front, recursing once per entry and moving each entry into
     * imageURLs; both lists are changed in place. For example, with slot 1 holding a local file,
     * slot 2 a server string and slot 3 empty, it uploads the slot 1 file, passes the slot 2
     * string through, and commits two pairs.
     */
    private void uploadImage(List<Pair<String, String>> imagePaths, List<Pair<String, String>> imageURLs) {
        if (imagePaths.size() == 0) {
            hideProgressBar();
            commitData(imageURLs);
        } else {
            String imagePath = imagePaths.get(0).second;
            // A local file is compressed to JPEG at quality 95 into the app image directory before
            // upload. Any value FileHelper.isFile rejects goes to the pass-through branch below.
            if (FileHelper.isFile(imagePath)) {
                File file = new CompressHelper.Builder(this)
                        .setQuality(95)
                        .setFileName("newCompressFile")
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setDestinationDirectoryPath(FileHelper.getImageDir(this).getAbsolutePath())
                        .build()
                        .compressToFile(FileHelper.getFileByPath(imagePath));
                // Every slot is uploaded under the same part name, "image1"; the slot key travels
                // only in the pair.
                OkHttpReleaseUtil.getInstance().upLoadAsyn("image1", file, new OkHttpReleaseUtil.NetCall() {
                    @Override
                    public void success(Call call, Response response) {
                        try {
                            JSONObject jo = new JSONObject(OkHttpReleaseUtil.GetJsonString(response));
                            // Success requires code "200" and a non-empty "data" array; element 0
                            // is taken as the uploaded image's URL. Any other reply stops the
                            // chain.
                            if ("200".equals(jo.isNull("code") ? "" : jo.getString("code"))) {
                                if (!jo.isNull("data") && jo.get("data") instanceof JSONArray) {
                                    JSONArray jsonArray = jo.getJSONArray("data");
                                    if (jsonArray.length() > 0) {
                                        String url = jsonArray.getString(0);
                                        // The next upload starts only from this callback, so
                                        // uploads run strictly one after another in slot order.
                                        imageURLs.add(new Pair<>(imagePaths.get(0).first, url));
                                        imagePaths.remove(0);
                                        uploadImage(imagePaths, imageURLs);
                                    } else {
                                        // A failed step ends the chain without calling commitData.
                                        // The slot tags still hold local paths, so the next submit
                                        // uploads every local file again.
                                        hideProgressBar();
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_upload_again), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    hideProgressBar();
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_upload_again), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                hideProgressBar();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_upload_again), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            hideProgressBar();
                            ToastHelper.showToast(OkHttpReleaseUtil.GetJsonString(response));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failed(Call call, IOException e) {
                        hideProgressBar();
                        ToastHelper.showToast(getResources().getString(R.string.network_request_failed));
                    }
                });
            } else {
                // Non-file values, such as strings loaded by fillData, are sent unchanged as the
                // image value.
                imageURLs.add(new Pair<>(imagePaths.get(0).first, imagePath));
                imagePaths.remove(0);
                uploadImage(imagePaths, imageURLs);
            }
        }
    }

    /**
     * Posts the form fields, the flag and the image values. The fields are read again here rather
     * than reused from uploadData, so edits made during the upload are the ones sent.
     */
    private void commitData(List<Pair<String, String>> imageURLs) {
        String name = etName.getText().toString();
        String cardno = etCardNo.getText().toString();
        // Sends the tag code ("1" to "4", or the loaded idType), not the label checked in
        // uploadData.
        String cardtype = person_card_select.getTag().toString();
        String tel = etPhone.getText().toString();
        String mediaName = etMediaName.getText().toString();
        String branch = etBranch.getText().toString();
        String job = etJob.getText().toString();
        String mediaType = etMediaType.getText().toString();
        String field = etField.getText().toString();
        String runZt = etRunZt.getText().toString();
        String target = etTarget.getText().toString();
        String wechat = etWechat.getText().toString();
        String email = etEmail.getText().toString();

        HashMapParams params = new HashMapParams();
        // exhibitionId comes from the "pid" entry in UserSharedHelper's stored data.
        params.add("exhibitionId", new UserSharedHelper().read().get("pid"))
                .add("name", name)
                .add("idType", cardtype)
                .add("idNo", cardno)
                .add("mobile", tel)
                .add("mediaName", mediaName)
                .add("dept", branch)
                .add("position", job)
                .add("mediaType", mediaType)
                .add("domain", field)
                .add("website", runZt)
                .add("purpose", target)
                .add("wx", wechat)
                .add("email", email)
                .add("flag", falg);
        // Only slots that produced a pair get an image key, so removed or empty slots send no
        // cardImage, jobImage or idNoImage.
        if (imageURLs != null) {
            for (Pair<String, String> pair : imageURLs) {
                if ("1".equals(pair.first)) params.add("cardImage", pair.second);
                if ("2".equals(pair.first)) params.add("jobImage", pair.second);
                if ("3".equals(pair.first)) params.add("idNoImage", pair.second);
            }
        }

        String url = "https://app.expo-portal.example/apply/Edit";
        OkHttpUtil.getInstance().postDataAsyn(
                url,
                params,
                new OkHttpUtil.NetCall() {
                    @Override
                    public void success(ResponseBody result) {
                        if (result.isOk()) {
                            // RESULT_OK is set before finish so that the caller started through
                            // open receives it.
                            setResult(Activity.RESULT_OK);
                            Toast.makeText(TemporaryPermitApplyActivity.this, getResources().getString(R.string.cao_zuo_success), Toast.LENGTH_SHORT).show();
                            finish();
                        } else ToastHelper.showToast(result.msg);
                    }

                    @Override
                    public void failed(String errMsg) {
                        ToastHelper.showToast(errMsg);
                    }
                });
    }

    @Override
    protected int getLayoutResID() {
        // Layout that must contain every view id looked up in initUI.
        return R.layout.activity_temporary_permit_apply;
    }
}
