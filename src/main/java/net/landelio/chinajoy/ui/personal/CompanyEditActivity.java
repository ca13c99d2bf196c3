/*
 * Lets a user view and edit a company profile, including a logo image and three section
 * sub-screens for game, comic and other details. In onCreate, CompanyDeatiTask posts the stored
 * pid as the exhibition id and fills the form, logo and section-button labels from the reply.
 * Tapping the logo starts a gallery pick, then a crop written to file2, then upLoadTask, which
 * stores the image address the server returns in imgUrls. The section buttons open sub-screens
 * whose results come back through onActivityResult into the section fields. SaveComTask posts the
 * form, spinner choices, imgUrls and every section field; all four background tasks write the
 * shared jsonObject field.
 */
package net.landelio.chinajoy.ui.personal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.ImageUtils;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Holds the form state between the load, pick, crop, upload and save steps, all of which run on
 * this one activity instance.
 */
public class CompanyEditActivity extends LanguageBaseActivity implements View.OnClickListener {

    /**
     * Request code for the gallery pick; onActivityResult also handles 2, which crops cramuri, and
     * 3, the crop result.
     */
    private final int REQUESTCODE = 1;

    /**
     * Bound to the same three views as btn_game, btn_comic and btn_other; this set is the one that
     * gets the click listener.
     */
    private TextView btnGame, btnComic, btnOther;

    /**
     * Shared by every AsyncTask here: each overwrites it with its latest server reply and then
     * reads it back, so two tasks running together can see each other's result.
     */
    private JSONObject jsonObject;

    private ArrayAdapter<String> mAdapter;

    private ImageView back_login;

    private TextView btn_compan_edit;

    private EditText edit_cname, edit_en_cname, edit_caddr, edit_cemail, edit_cphone, edit_uname, edit_ujob, edit_ucard_no, edit_uphone, edit_uemail;

    private ImageView company_logo;

    /**
     * Logo address sent as "logo" on save; set from the loaded detail and replaced after a
     * successful upload.
     */
    private String imgUrls;

    /**
     * Filled from the cropped file after each crop.
     */
    private String bitmappath;
    /**
     * Target file for the crop; upLoadTask sends the same file.
     */
    private File file2;

    private String[] mStringArray;

    private Map map;

    /**
     * Raw gender text from the loaded detail; the save uses usesex instead.
     */
    private String usex;
    /**
     * Text of the chosen R.array.sex entry, set only by the gender spinner listener and sent as
     * companyLinkmanGender.
     */
    private String usesex;
    /**
     * Zero-based position of the card-type spinner, sent as a number string, for example position
     * 2 becomes "2".
     */
    private int cardType;

    private String ucardType;
    /**
     * Source image Uri cropped when request 2 returns OK.
     */
    private android.net.Uri cramuri;
    private String head_url;

    /**
     * Same views as btnGame, btnComic and btnOther; this set is relabelled once a section holds
     * data.
     */
    private TextView btn_game, btn_comic, btn_other;

    private Spinner edit_usex, edit_ucard;

    /**
     * Game section values; they start empty and are replaced only when a sub-screen returns result
     * code 100.
     */
    private String game_property = "";
    private String game_run = "";
    private String game_clientSideType = "";
    private String game_degree = "";
    private String game_jobNum = "";

    /**
     * Comic section values, replaced when a sub-screen returns result code 101.
     */
    private String anime_property = "";
    private String anime_impowerType = "";
    private String anime_impowerNum = "";
    private String anime_jobNum = "";

    /**
     * Other section values, replaced when a sub-screen returns result code 102.
     */
    private String else_property = "";
    private String else_jobNum = "";

    private static final int RC_EXTERNAL_STORAGE_PERM = 100;




    /**
     * Binds the views, starts the detail load, attaches listeners and tracks spinner choices into
     * usesex and cardType.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_edit);
        btnGame = findViewById(R.id.btn_game);
        btnComic = findViewById(R.id.btn_comic);
        btnOther = findViewById(R.id.btn_other);

        btn_game = findViewById(R.id.btn_game);
        btn_comic = findViewById(R.id.btn_comic);
        btn_other = findViewById(R.id.btn_other);

        back_login = findViewById(R.id.back_login);
        btn_compan_edit = findViewById(R.id.btn_compan_edit);

        edit_cname = findViewById(R.id.edit_cname);
        edit_en_cname = findViewById(R.id.edit_en_cname);
        edit_caddr = findViewById(R.id.edit_caddr);
        edit_cemail = findViewById(R.id.edit_cemail);
        edit_cphone = findViewById(R.id.edit_cphone);

        edit_uname = findViewById(R.id.edit_uname);
        edit_usex = findViewById(R.id.edit_usex);
        edit_ujob = findViewById(R.id.edit_ujob);
        edit_ucard = findViewById(R.id.edit_ucard);
        edit_ucard_no = findViewById(R.id.edit_ucard_no);
        edit_uphone = findViewById(R.id.edit_uphone);
        edit_uemail = findViewById(R.id.edit_uemail);

        company_logo = findViewById(R.id.company_logo);
        // The load starts before the listeners are set, but its results are applied in
        // onPostExecute on the UI thread, after onCreate has finished.
        new CompanyDeatiTask().execute();

        btn_compan_edit.setOnClickListener(this);
        btnGame.setOnClickListener(this);
        btnComic.setOnClickListener(this);
        btnOther.setOnClickListener(this);
        back_login.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        company_logo.setOnClickListener(this);

        edit_usex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position indexes R.array.sex directly, so that array must match the
                // spinner's entries in order.
                String[] sexses = getResources().getStringArray(R.array.sex);
                usesex = sexses[i];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        edit_ucard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                cardType = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Sends each tapped view to its sub-screen, picker, close or save action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_game:
                Intent gameintent = new Intent(CompanyEditActivity.this, CompanyGameActivity.class);
                gameintent.putExtra("game_property", "");
                gameintent.putExtra("game_run", "");
                gameintent.putExtra("game_clientSideType", "");
                gameintent.putExtra("game_degree", "");
                gameintent.putExtra("game_jobNum", "");
                // Request codes 100 to 102 start the section sub-screens, but onActivityResult
                // tells the sections apart by the result code each sub-screen sets.
                startActivityForResult(gameintent, 100);
                break;
            case R.id.btn_comic:
                Intent animeintent = new Intent(CompanyEditActivity.this, CompanyComicActivity.class);
                animeintent.putExtra("anime_property", "");
                animeintent.putExtra("anime_impowerType", "");
                animeintent.putExtra("anime_impowerNum", "");
                animeintent.putExtra("anime_jobNum", "");
                startActivityForResult(animeintent, 101);
                break;
            case R.id.btn_other:
                Intent elseintent = new Intent(CompanyEditActivity.this, CompanyOtherActivity.class);
                elseintent.putExtra("anime_property", "");
                elseintent.putExtra("anime_impowerType", "");
                elseintent.putExtra("anime_impowerNum", "");
                elseintent.putExtra("anime_jobNum", "");
                startActivityForResult(elseintent, 102);
                break;

            case R.id.back_login:
                finish();
                break;
            case R.id.company_logo:
                // ACTION_PICK on external image content; the chosen Uri returns under REQUESTCODE
                // and is passed on to the crop.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUESTCODE);
                break;
            case R.id.btn_compan_edit:
                String cname = edit_cname.getText().toString();
                String uname = edit_uname.getText().toString();
                String ujob = edit_ujob.getText().toString();
                String ucard_no = edit_ucard_no.getText().toString();
                String uphone = edit_uphone.getText().toString();
                String uemail = edit_uemail.getText().toString();

                // Six fields must be non-empty. The English name, address, company email and
                // company phone may stay blank; for example, a form with only the English name
                // empty still saves.
                if ("".equals(cname) || "".equals(uname) || "".equals(ujob) || "".equals(ucard_no) || "".equals(uphone) || "".equals(uemail)) {
                    Toast.makeText(this, getResources().getString(R.string.not_null_text), Toast.LENGTH_SHORT).show();
                } else {
                    // A new task is made for every submit because an AsyncTask instance can be
                    // executed only once.
                    saveComTask = new SaveComTask();
                    saveComTask.execute();
                }
                break;
        }
    }

    /**
     * Asks for storage and camera permissions with the tips_crema rationale when any of the three
     * is missing, and does nothing when all are granted.
     */
    @AfterPermissionGranted(RC_EXTERNAL_STORAGE_PERM)
    private void requiresPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.tips_crema),
                    RC_EXTERNAL_STORAGE_PERM, perms);
        }
    }


    /**
     * Handles two kinds of returns: image steps keyed by request code, and section sub-screens
     * keyed by result code 100, 101 or 102.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A picked image goes straight to cropping; a cancelled pick or null data is ignored.
            case REQUESTCODE:
                if (Activity.RESULT_OK == resultCode && data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            // A camera capture also goes to cropping; the crop uses cramuri rather than the
            // returned intent.
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    startPhotoZoom(cramuri);
                }
                break;
            case 3:
                // Request 3 is the crop result, written to file2. The preview is shown first, then
                // the file is uploaded; imgUrls changes only when the upload answers with code
                // 200. A cancelled crop wrote nothing and changes nothing.
                if (resultCode == Activity.RESULT_OK) {
                    com.bumptech.glide.Glide.with(CompanyEditActivity.this).load(Uri.fromFile(file2)).into(company_logo);
                    bitmappath = ImageUtils.getImgStr(ImageUtils.getRealPathFromUri(this, Uri.fromFile(file2)));
                    new upLoadTask(this).execute(file2);
                }
                break;
        }


        // These checks run for every request, after the switch, and read extras from data
        // directly.
        if (resultCode == 100) {
            game_property = data.getStringExtra("game_property");
            game_run = data.getStringExtra("game_run");
            game_clientSideType = data.getStringExtra("game_clientSideType");
            game_degree = data.getStringExtra("game_degree");
            game_jobNum = data.getStringExtra("game_jobNum");
            // The label changes as soon as any one field is non-empty, for example when only
            // game_run holds a value. An all-empty result leaves the label as it was.
            if (!"".equals(game_property) || !"".equals(game_run) || !"".equals(game_clientSideType) || !"".equals(game_degree) || !"".equals(game_jobNum)) {
                btn_game.setText(getResources().getString(R.string.company_success));
                btn_game.setTextColor(getResources().getColor(R.color.colorBlak));
            }
            Log.i("加载游戏详细信息数据", game_property + "==" + game_run + "==" + game_clientSideType + "==" + game_degree + "==" + game_jobNum);
        }

        // Comic results mirror the game handling with four fields.
        if (resultCode == 101) {
            anime_property = data.getStringExtra("anime_property");
            anime_impowerType = data.getStringExtra("anime_impowerType");
            anime_impowerNum = data.getStringExtra("anime_impowerNum");
            anime_jobNum = data.getStringExtra("anime_jobNum");
            if (!"".equals(anime_property) || !"".equals(anime_impowerType) || !"".equals(anime_impowerNum) || !"".equals(anime_jobNum)) {
                btn_comic.setText(getResources().getString(R.string.company_success));
                btn_comic.setTextColor(getResources().getColor(R.color.colorBlak));
            }
            Log.i("加载动漫详细信息数据", anime_property + "==" + anime_impowerType + "==" + anime_impowerNum + "==" + anime_jobNum);
        }

        // Other results carry only else_property and else_jobNum.
        if (resultCode == 102) {
            else_property = data.getStringExtra("else_property");
            else_jobNum = data.getStringExtra("else_jobNum");
            if (!"".equals(else_property) || !"".equals(else_jobNum)) {
                btn_other.setText(getResources().getString(R.string.company_success));
                btn_other.setTextColor(getResources().getColor(R.color.colorBlak));
            }
            Log.i("加载其他详细信息数据", else_property + "==" + else_jobNum);
        }


    }


    /**
     * Sends the Uri to the system crop action and writes a JPEG into file2, then returns under
     * request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // A millisecond timestamp name gives each crop its own file. file2 is replaced only
            // when external storage is mounted; otherwise its previous value is used as the
            // output.
            file2 = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),  System.currentTimeMillis() + ".jpg");
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("output", Uri.fromFile(file2));
        // return-data false makes the crop write its result to the output Uri instead of returning
        // a bitmap in the intent.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, 3);
    }


    /*加载用户未改前的公司信息 start*/
    public class CompanyDeatiTask extends AsyncTask<String, Void, String> {

        /**
         * Reads the stored user map and posts the exhibition id to the detail endpoint; any
         * exception returns "err".
         */
        @Override
        protected String doInBackground(String... voids) {
            try {
                Map userMap = new UserSharedHelper().read();
                String exhibitionId = (String) userMap.get("pid");
                // A missing or empty pid falls back to the exhibition id "1".
                if ("".equals(exhibitionId) || exhibitionId == null) {
                    exhibitionId = "1";
                }
                Map map = new HashMap<String, String>();
                map.put("exhibitionId", exhibitionId);
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-portal.example/user/company/Detail", map);


                System.out.println("jsonObject========" + jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
                return "err";
            }
            // The reply is passed to onPostExecute as text and parsed again there.
            return jsonObject.toString();
        }

        /**
         * Fills the screen from data: the logo, basic[0], the goal sections and linkman[0]. An
         * "err" result fails to parse, so the catch leaves the form empty.
         */
        protected void onPostExecute(String result) {

            Log.i("加载公司详细信息数据", result);
            try {
                JSONObject object = new JSONObject(result);
                Log.i("加载公司详细信息数据=============", result);

                // Any exception thrown here or below stops the rest of the filling, so fields
                // after the failing key stay empty.
                JSONObject jsonObject = (JSONObject) object.get("data");
                String heda_url = jsonObject.optString("logo");
                // An empty logo shows the default image and leaves imgUrls unset, so a later save
                // sends no logo unless one is uploaded.
                if (!"".equals(heda_url)) {
                    Glide.with(CompanyEditActivity.this).load(heda_url).into(company_logo);
                    imgUrls = heda_url;
                } else {
                    company_logo.setImageResource(R.mipmap.personal_companyinf_bg);
                }
                JSONArray basicArr = jsonObject.getJSONArray("basic");
                // basic must hold at least one entry; an empty array throws and skips everything
                // after it.
                JSONObject basicObj = (JSONObject) basicArr.get(0);
                edit_cname.setText(basicObj.optString("company"));
                edit_en_cname.setText(basicObj.optString("company_n"));
                edit_caddr.setText(basicObj.optString("url"));
                edit_cemail.setText(basicObj.optString("companyEmail"));
                edit_cphone.setText(basicObj.optString("companyMobile"));
                // getJSONArray throws when goal is missing, so the guard only covers an empty
                // array.
                JSONArray goalArr = jsonObject.getJSONArray("goal");
                if (goalArr != null && goalArr.length() > 0) {
                    for (int i = 0; i < goalArr.length(); i++) {
                        JSONObject goalsObj = (JSONObject) goalArr.get(i);
                        // Each goal entry is matched by its name to the game, comic or other
                        // label. A non-empty type array marks that section as filled, but the
                        // section fields themselves are not loaded.
                        if (goalsObj.optString("name").equals("游戏")) {
//                        改变游戏状态
                            JSONArray gameArr = (JSONArray) goalsObj.get("type");
                            if (gameArr.length() > 0) {
                                btn_game.setText(getResources().getString(R.string.company_success));
                            }
                        } else if (goalsObj.optString("name").equals("动漫")) {
//                        改变动漫状态
                            JSONArray dongmanArr = (JSONArray) goalsObj.get("type");
                            if (dongmanArr.length() > 0) {
                                btn_comic.setText(getResources().getString(R.string.company_success));
                            }
                        } else if (goalsObj.optString("name").equals("其他")) {
//                        改变其他状态
                            JSONArray qitaArr = (JSONArray) goalsObj.get("type");
                            if (qitaArr.length() > 0) {
                                btn_other.setText(getResources().getString(R.string.company_success));
                            }
                        }
                    }
                }

                // The contact block is optional; an empty linkman array leaves those fields blank.
                JSONArray linkmanArr = jsonObject.getJSONArray("linkman");
                if (linkmanArr.length() > 0) {
                    JSONObject linkObj = (JSONObject) linkmanArr.get(0);
                    edit_uname.setText(linkObj.optString("companyLinkman"));
                    String usex_String = linkObj.optString("companyLinkmanGender");
                    usex = usex_String;
                    // The gender text must equal array_sex1 or array_sex2 to select position 0 or
                    // 1. Any other value leaves the spinner where it was.
                    if (usex_String.equals(getResources().getString(R.string.array_sex1))) {
                        edit_usex.setSelection(0, true);
                    } else if (usex_String.equals(getResources().getString(R.string.array_sex2))) {
                        edit_usex.setSelection(1, true);
                    }
                    edit_ujob.setText(linkObj.optString("companyPosition"));
                    String ucardType_String = linkObj.optString("companyIDnumType");
                    ucardType = ucardType_String;
                    // An empty card type selects position 0, and array_card1 to array_card3 select
                    // 1 to 3. The value saved later is the spinner position that cardType records,
                    // not this text.
                    if (ucardType.equals("")) {
                        edit_ucard.setSelection(0, true);
                    } else if (ucardType.equals(getResources().getString(R.string.array_card1))) {
                        edit_ucard.setSelection(1, true);
                    } else if (ucardType.equals(getResources().getString(R.string.array_card2))) {
                        edit_ucard.setSelection(2, true);
                    } else if (ucardType.equals(getResources().getString(R.string.array_card3))) {
                        edit_ucard.setSelection(3, true);
                    }
                    edit_ucard_no.setText(linkObj.optString("companyIDnum"));
                    edit_uphone.setText(linkObj.optString("companyLinkmanMobile"));
                    edit_uemail.setText(linkObj.optString("companyLinkmanEmail"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /*加载用户未改前的公司信息 end*/

    /*所有类型列表 start*/
    public class getAllType extends AsyncTask<String, Void, String> {

        /**
         * Posts an empty map to the goal list endpoint and returns the reply text, or "err" on any
         * exception. It has no onPostExecute, so the result goes nowhere on the UI thread.
         */
        @Override
        protected String doInBackground(String... voids) {
            try {
                Map dataMap = new HashMap<String, String>();
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-portal.example/user/company/android/goal", dataMap);
                System.out.println("jsonObject========" + jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }
    }
    /*所有类型列表 end*/


    /*图片上传 start*/
    public class upLoadTask extends AsyncTask<File, Void, String> {
        /**
         * Kept from the constructor; the toast itself uses the application context.
         */
        private Context mContext;
        /**
         * Message for onPostExecute; it stays null when the reply has no code or the upload
         * throws.
         */
        private String msg;

        public upLoadTask(Context mContext) {
            this.mContext = mContext;
        }

        /**
         * Uploads the cropped file under the part name "file" and reads the reply on the
         * background thread.
         */
        @Override
        protected String doInBackground(File... voids) {
            File file = voids[0];
            try {
                jsonObject = OkHttpReleaseUtil.getInstance().upLoad("file", file);
                // Checks that a code key is present before casting it, so an absent code skips
                // both branches.
                if (!"".equals(jsonObject.optString("code"))) {
                    // The cast requires code to be an integer in the JSON; a string code throws
                    // into the catch.
                    if ((int) jsonObject.get("code") == 200) {
                        Log.i("返回参数================", jsonObject.toString());
                        // The first element of the data array becomes the new logo address,
                        // written here from the background thread.
                        String imgUrl = (String) ((JSONArray) jsonObject.get("data")).get(0);
                        imgUrls = imgUrl;
                        msg = getResources().getString(R.string.upload_success); // shown by onPostExecute
                    } else {
                        msg = jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // onPostExecute ignores this value and acts on msg alone.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String result) {
            // Shows either the upload_success text or the server's msg; no toast appears when msg
            // is null.
            if (msg != null) {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /*图片上传 end*/

    /*保存编辑 start*/
    private SaveComTask saveComTask = new SaveComTask();

    /**
     * Posts the whole edited profile and, on code 200, marks the user as having a company and
     * moves to CompanyActivity.
     */
    public class SaveComTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... voids) {
            try {
                new UserSharedHelper().read();

                Map dataMap = new HashMap<String, String>();
                // Carries imgUrls as loaded or as last uploaded; an upload that fails leaves the
                // earlier address.
                dataMap.put("logo", imgUrls);
                dataMap.put("company", edit_cname.getText().toString());
                dataMap.put("company_n", edit_en_cname.getText().toString());
                dataMap.put("url", edit_caddr.getText().toString());
                dataMap.put("companyEmail", edit_cemail.getText().toString());
                dataMap.put("companyMobile", edit_cphone.getText().toString());
                dataMap.put("companyLinkman", edit_uname.getText().toString());
                // usesex is set only by the spinner listener, so it is null if no selection event
                // has fired.
                dataMap.put("companyLinkmanGender", usesex);
                dataMap.put("companyPosition", edit_ujob.getText().toString());
                // Sends the card type as its spinner position; for example, position 0 is sent as
                // "0".
                dataMap.put("companyIDnumType", cardType + "");
                dataMap.put("companyIDnum", edit_ucard_no.getText().toString());
                dataMap.put("companyLinkmanMobile", edit_uphone.getText().toString());
                dataMap.put("companyLinkmanEmail", edit_uemail.getText().toString());
                dataMap.put("game_property", game_property);
                dataMap.put("game_run", game_run);
                dataMap.put("game_clientSideType", game_clientSideType);
                dataMap.put("game_degree", game_degree);
                dataMap.put("game_jobNum", game_jobNum);

                dataMap.put("anime_property", anime_property);
                dataMap.put("anime_impowerType", anime_impowerType);
                dataMap.put("anime_impowerNum", anime_impowerNum);
                dataMap.put("anime_jobNum", anime_jobNum);

                dataMap.put("else_property", else_property);
                dataMap.put("else_jobNum", else_jobNum);

                // The three ios keys are always sent empty.
                dataMap.put("iosGame", "");
                dataMap.put("iosAnime", "");
                dataMap.put("iosElse", "");

                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-portal.example/user/company/Detail/edit\n", dataMap);
                System.out.println("jsonObject========" + jsonObject);

            } catch (Exception e) {
                e.printStackTrace();
                return "err";
            }
            // On failure "err" is returned, and onPostExecute cannot parse it, so the screen stays
            // open with no message.
            return jsonObject.toString();
        }

        /**
         * Acts only on code 200; any other code, or an unparsable reply, leaves the screen open
         * without a toast.
         */
        protected void onPostExecute(String result) {
            Log.i("提交公司信息", result);
            try {
                JSONObject object = new JSONObject(result);
                if (object.optInt("code") == 200) {
                    UserSharedHelper usershare = new UserSharedHelper();
                    // Writes "1" under the company key of the stored user so later screens see
                    // that company details exist.
                    usershare.editUser("company","1");
                    Toast.makeText(getApplicationContext(), object.optString("msg"), Toast.LENGTH_SHORT).show();
                    finish();
                    // Passes the current logo address on to CompanyActivity through the imgUrls
                    // extra.
                    Intent intent = new Intent(CompanyEditActivity.this, CompanyActivity.class);
                    intent.putExtra("imgUrls", imgUrls);
                    startActivity(intent);
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    /*保存编辑 end*/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Looper.loop();
    }
}
