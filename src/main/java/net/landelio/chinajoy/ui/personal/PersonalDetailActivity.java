/*
 * Shows the signed-in user's profile and sends each change to the server one field at a time.
 * onCreate binds the rows and starts UserInfo, which fetches the profile and fills every row,
 * using layout placeholders for an empty phone, country or city. Most rows open an editor screen
 * with a request code, and onActivityResult writes the returned value back and posts it as a
 * type/data pair through EditPerTask. Sex, ID type and birthday are edited in place. The avatar
 * goes through pick or capture (1 or 2), a 600 by 600 crop (3) and upLoadTask, and all three tasks
 * write the shared jsonObject field.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bigkoo.pickerview.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.dialog.DialogCard;
import net.landelio.chinajoy.dialog.DialogSex;
import net.landelio.chinajoy.dialog.Dialogchoosephoto;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.ImageUtils;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人数据修改类
 */

public class PersonalDetailActivity extends LanguageBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    private Spinner mSpinner = null;

    private ImageView login_back;

    private UserSharedHelper user;

    private ArrayAdapter<String> mAdapter;

    /**
     * ID type code, set from the server's idType or by the card dialog to 1 to 4; the start value
     * 0 makes go_card show a toast instead of opening the number editor.
     */
    private int idtype = 0;

    //昵称，用户名
    private TextView btnNiceName, btnPhone, btnEmail, btnName, btnCard, btnBirthDay, btnCompany, btnPosition, btn_city, card, sex,
            btn_country;
    private TextView interest;
    //昵称,手机,邮箱,姓名,国家,城市,证件,出生日期,所在公司,职位
    private LinearLayout btn_hobby;
    private LinearLayout go_nice_name, go_tel, go_email, go_name, go_country
            , go_city, go_card, go_birth, go_company, go_position;

    //头像
    private ImageView btnHead;
    private LinearLayout user_head;

    //选择日期类插件
    private TimePickerView pvTime;

    //接口返回对象
    private JSONObject jsonObject;

    //接口提交的参数 (each edit task gets a copy: a queued task reads it after the next edit refills it)
    private Map map;

    private String[] mStringArray;

    /**
     * Set to this activity in onCreate; the capture callback, startPhotoZoom and
     * requiresPermission use it.
     */
    private Context context;

    /**
     * Assigned in the capture callback only when external storage is mounted; otherwise it keeps
     * its previous value.
     */
    private File currentImageFile = null;   //当前拍照图片

    /**
     * Kept so the result for request 2 can hand this same URI to the cropper; the code never reads
     * the captured image from the result intent.
     */
    private Uri cramuri;//调用系统相机传入的地址路径

    /**
     * Named by the current time in milliseconds under the app's external pictures folder; the
     * request 3 branch both displays and uploads this file.
     */
    private File cropFile;//裁剪后的图片文件

    private LinearLayout selectCard, selectSex;  //选择证件弹窗、选择性别弹窗

    private String head_url = "";

    private static final int RC_EXTERNAL_STORAGE_PERM = 100; //请求权限值


    //创建参数，加载加载中的图片进去，错误加载的图片，硬盘缓存策略，圆角

    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.not_login)
            .error(R.mipmap.not_login)
            .diskCacheStrategy(DiskCacheStrategy.NONE) //不进行磁盘缓存
            .transform(new GlideRoundTransform(25));

    /**
     * Set on a crop result from ImageUtils.getImgStr applied to the real path of the cropped file.
     */
    private String bitmappath;

    //语言
    private String lang = "";


    /**
     * Finds every row, makes this activity the click listener for all of them, then starts the
     * profile fetch and asks for storage and camera permissions. The fetch runs in the background,
     * so rows show their layout text until UserInfo.onPostExecute fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_detail);


        //崩溃捕获

        CrashHandler.getInstance().init(this);

        context = this;

        btn_hobby = (LinearLayout) findViewById(R.id.btn_hobby);
        btnNiceName = (TextView) findViewById(R.id.btn_nice_name);
        btnPhone = (TextView) findViewById(R.id.btn_phone);
        btnEmail = (TextView) findViewById(R.id.btn_email);
        btnName = (TextView) findViewById(R.id.btn_name);
        btnCard = (TextView) findViewById(R.id.btn_card);
        btnBirthDay = (TextView) findViewById(R.id.btn_birth_day);
        btnCompany = (TextView) findViewById(R.id.btn_company);
        btnPosition = (TextView) findViewById(R.id.btn_position);
        btn_city = (TextView) findViewById(R.id.btn_city);
        card = (TextView) findViewById(R.id.card);
        sex = (TextView) findViewById(R.id.sex);
        btn_country = (TextView) findViewById(R.id.btn_country);


        go_nice_name = (LinearLayout) findViewById(R.id.go_nice_name);
        go_tel = (LinearLayout) findViewById(R.id.go_tel);
        go_email = (LinearLayout) findViewById(R.id.go_email);
        go_name = (LinearLayout) findViewById(R.id.go_name);
        go_country = (LinearLayout) findViewById(R.id.go_country);
        go_city = (LinearLayout) findViewById(R.id.go_city);
        go_card = (LinearLayout) findViewById(R.id.go_card);
        go_birth = (LinearLayout) findViewById(R.id.go_birth);
        go_company = (LinearLayout) findViewById(R.id.go_company);
        go_position = (LinearLayout) findViewById(R.id.go_position);

        //头像
        btnHead = (ImageView) findViewById(R.id.btn_head);
        user_head = (LinearLayout) findViewById(R.id.user_head);


        interest = (TextView) findViewById(R.id.interest);


        selectSex = (LinearLayout) findViewById(R.id.selectSex);
        selectCard = (LinearLayout) findViewById(R.id.selectCard);


        user_head.setOnClickListener(this);
        go_nice_name.setOnClickListener(this);
        go_tel.setOnClickListener(this);
        go_email.setOnClickListener(this);
        go_name.setOnClickListener(this);
        go_card.setOnClickListener(this);
        go_birth.setOnClickListener(this);
        go_company.setOnClickListener(this);
        go_position.setOnClickListener(this);
        go_country.setOnClickListener(this);
        go_city.setOnClickListener(this);

        //选择证件，选择性别
        selectSex.setOnClickListener(this);
        selectCard.setOnClickListener(this);

        btn_hobby.setOnClickListener(this);

        map = new HashMap();

        // Reads the stored language setting; the cast needs the stored value to be a String.
        lang = (String) new UserSharedHelper().read().get("lang");

        new UserSharedHelper();

        // Fetches the profile once per creation of the activity.
        new UserInfo(this).execute();


        // The rationale dialog can appear over the page while the profile is still loading.
        requiresPermission();


        //解决安卓新推出一个问题，拍照后尝试打开Uri出现异常
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }


        //返回键关闭当前页面
        CloseTheCurrent();

    }



    /*==============================监听器事件==============================*/

    @Override
    public void onClick(View v) {

        // Each case either opens an editor for a result, whose request code picks the branch in
        // onActivityResult, or edits the row in place through a dialog or picker.
        switch (v.getId()) {
            case R.id.go_tel:

                String phoneInfo = btnPhone.getText().toString();

                // The placeholder text means no phone is bound, so the bind screen opens with 108.
                // Otherwise the change screen gets the current number with 109. Both results are
                // handled the same way.
                if (getResources().getString(R.string.personal_phone_text).equals(phoneInfo)) {
                    Intent intent3 = new Intent(PersonalDetailActivity.this, UpdateBdPhoneActivity.class);
                    startActivityForResult(intent3, 108);
                } else {
                    Intent intent = new Intent(PersonalDetailActivity.this, UpdatePhoneActivity.class);
                    intent.putExtra("phone", btnPhone.getText());
                    startActivityForResult(intent, 109);
                }
                break;

            case R.id.go_email:  //邮箱修改页码
                // Empty text opens the bind screen (112) and a set email opens the change screen
                // (111). Unlike phone, the test is for empty text, because UserInfo writes the raw
                // email field with no placeholder.
                if ("".equals(btnEmail.getText().toString())) {
                    Intent intent4 = new Intent(PersonalDetailActivity.this, UpdateBdEmailActivity.class);
                    startActivityForResult(intent4, 112);
                } else {
                    Intent intent5 = new Intent(PersonalDetailActivity.this, UpdateEmailActivity.class);
                    startActivityForResult(intent5, 111);
                }

                break;
            case R.id.go_name:  //姓名修改页面
                // The name editor gets the current text and must return the new one under "name"
                // for request 104.
                Intent intent = new Intent(PersonalDetailActivity.this, UpdateNameActivity.class);
                intent.putExtra("name", btnName.getText());
                startActivityForResult(intent, 104);
                break;
            case R.id.user_head:  //修改头像
                // The dialog's two callbacks start camera capture (request 2) or a gallery pick
                // (request 1). onActivityResult routes both to startPhotoZoom.
                new Dialogchoosephoto(this) {
                    @Override
                    public void btnPickByTake() {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            currentImageFile = new File(PersonalDetailActivity.this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
                        }
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From Android N on, the camera gets a FileProvider content URI with read
                        // and write grants; earlier versions get a plain file URI. getUriForFile
                        // throws unless a provider with this authority and a path covering the
                        // file is declared.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cramuri = FileProvider.getUriForFile(PersonalDetailActivity.this, "net.landelio.chinajoy.fileprovider", currentImageFile);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        } else {
                            cramuri = Uri.fromFile(currentImageFile);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cramuri);
                        startActivityForResult(intent, 2);
                    }

                    @Override
                    public void btnPickBySelect() {
                        // ACTION_PICK over external images; the chosen URI comes back in
                        // data.getData() for request 1.
                        Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                        intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent1, 1);
                    }
                }.show();
                break;
            case R.id.go_card:
                // With no ID type yet (0), only a toast is shown. Duration 0 equals
                // Toast.LENGTH_SHORT, and the inner break leaves the switch.
                if (idtype == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_cardtype), 0).show();
                    break;
                }
                Intent intent7 = new Intent(PersonalDetailActivity.this, UpdateCardActivity.class);
                // This local map shadows the field. It carries the current number and type code to
                // the card editor as one Serializable extra, and HashMap is Serializable.
                Map map = new HashMap();
                map.put("idNo", btnCard.getText());
                map.put("idtype", idtype);
                intent7.putExtra("map", (Serializable) map);
                startActivityForResult(intent7, 105);
                break;
            case R.id.selectSex: //性别

                // Each choice sets the row at once and sends type gender with the chosen label
                // string as data: array_sex1 from btnPickByTake, array_sex2 from btnPickBySelect.
                new DialogSex(this) {
                    @Override
                    public void btnPickBySelect() {
                        EditPerTask editPerTask = new EditPerTask(PersonalDetailActivity.this);
                        sex.setText(getResources().getString(R.string.array_sex2));
                        sex.setTextColor(getResources().getColor(R.color.colorBlak));
                        PersonalDetailActivity.this.map.put("data", getResources().getString(R.string.array_sex2));
                        PersonalDetailActivity.this.map.put("type", "gender");
                        editPerTask.execute(new HashMap(PersonalDetailActivity.this.map));
                    }

                    @Override
                    public void btnPickByTake() {
                        EditPerTask editPerTask = new EditPerTask(PersonalDetailActivity.this);
                        sex.setText(getResources().getString(R.string.array_sex1));
                        sex.setTextColor(getResources().getColor(R.color.colorBlak));
                        PersonalDetailActivity.this.map.put("data", getResources().getString(R.string.array_sex1));
                        PersonalDetailActivity.this.map.put("type", "gender");
                        editPerTask.execute(new HashMap(PersonalDetailActivity.this.map));
                    }
                }.show();

                break;
            case R.id.selectCard: //选择证件类型


                // In declaration order, the four callbacks set codes 3, 4, 1 and 2 with labels
                // array_card3, array_card4, array_card1 and array_card2. Each sends type idType
                // with the code as a string and sets idtype so go_card will open. Each also clears
                // btnCard so the previous number is not shown under the new type.
                new DialogCard(this) {
                    @Override
                    public void btnPickBySelect() {
                        card.setText(getResources().getString(R.string.array_card3));
                        card.setTextColor(getResources().getColor(R.color.colorBlak));
                        EditPerTask editPerTask = new EditPerTask(PersonalDetailActivity.this);
                        PersonalDetailActivity.this.map.put("data", "3");
                        idtype = 3;
                        PersonalDetailActivity.this.map.put("type", "idType");
                        editPerTask.execute(new HashMap(PersonalDetailActivity.this.map));
                        btnCard.setText("");
                    }

                    @Override
                    public void btnPickBySelect2() {
                        card.setText(getResources().getString(R.string.array_card4));
                        card.setTextColor(getResources().getColor(R.color.colorBlak));
                        EditPerTask editPerTask = new EditPerTask(PersonalDetailActivity.this);
                        PersonalDetailActivity.this.map.put("data", "4");
                        idtype = 4;
                        PersonalDetailActivity.this.map.put("type", "idType");
                        editPerTask.execute(new HashMap(PersonalDetailActivity.this.map));
                        btnCard.setText("");
                    }

                    @Override
                    public void btnPickByTake() {
                        card.setText(getResources().getString(R.string.array_card1));
                        card.setTextColor(getResources().getColor(R.color.colorBlak));
                        EditPerTask editPerTask = new EditPerTask(PersonalDetailActivity.this);
                        PersonalDetailActivity.this.map.put("data", "1");
                        idtype = 1;
                        PersonalDetailActivity.this.map.put("type", "idType");
                        editPerTask.execute(new HashMap(PersonalDetailActivity.this.map));
                        btnCard.setText("");
                    }

                    @Override
                    public void btnPickByTake1() {
                        card.setText(getResources().getString(R.string.array_card2));
                        card.setTextColor(getResources().getColor(R.color.colorBlak));
                        EditPerTask editPerTask = new EditPerTask(PersonalDetailActivity.this);
                        PersonalDetailActivity.this.map.put("data", "2");
                        idtype = 2;
                        PersonalDetailActivity.this.map.put("type", "idType");
                        editPerTask.execute(new HashMap(PersonalDetailActivity.this.map));
                        btnCard.setText("");
                    }
                }.show();

                break;
            // The company editor (106) and, below, the position editor (107) receive the current
            // text and return it under the same key.
            case R.id.go_company:
                Intent intent2 = new Intent(PersonalDetailActivity.this, UpdateCompanyActivity.class);
                intent2.putExtra("company", btnCompany.getText());
                startActivityForResult(intent2, 106);
                break;
            case R.id.go_position:
                Intent intent3 = new Intent(PersonalDetailActivity.this, UpdatePositionActivity.class);
                intent3.putExtra("position", btnPosition.getText());
                startActivityForResult(intent3, 107);
                break;
            case R.id.go_country:
                // The country list must return the chosen name under "name" for request 101.
                Intent intent4 = new Intent(PersonalDetailActivity.this, CountryActivity.class);
                startActivityForResult(intent4, 101);
                break;
            case R.id.go_city:

                String countryInfo = btn_country.getText().toString(); //拿到国家字段

                // City needs a country first, and the placeholder text means none is set. Only the
                // exact string 中国 opens the city list (100), which returns "name". Any other
                // country opens free text entry (102), which returns "city".
                if (getResources().getString(R.string.personal_country_text).equals(countryInfo)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_country), 0).show();
                } else {
                    if ("中国".equals(countryInfo)) {
                        Intent intent5 = new Intent(PersonalDetailActivity.this, CityActivity.class);
                        intent5.putExtra("coutry", countryInfo);
                        startActivityForResult(intent5, 100);
                    } else {
                        Intent intent51 = new Intent(PersonalDetailActivity.this, UpdateCityActivity.class);
                        startActivityForResult(intent51, 102);
                    }
                }
                break;
            case R.id.go_nice_name:
                // The nickname editor gets the current text and returns it under "nickname" for
                // request 103.
                Intent intent5 = new Intent(PersonalDetailActivity.this, UpdateNiceNameActivity.class);
                intent5.putExtra("nickname", btnNiceName.getText());
                startActivityForResult(intent5, 103);
                break;
            case R.id.go_birth:
                // Starts from today. A shown birthday containing a dash is expected in the
                // yyyy-MM-dd form that getTime writes, so parts 0, 1 and 2 are year, month and
                // day.
                Calendar selectedDate = Calendar.getInstance();
                if (!getResources().getString(R.string.personal_birthday_text).equals(btnBirthDay.getText().toString())) {
                    if (btnBirthDay.getText().toString().indexOf("-") != -1) {
                        String[] date = btnBirthDay.getText().toString().split("-");
                        //Calendar 的月份从 0 开始
                        selectedDate.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
                    }
                }

                // The picker is rebuilt on each tap so its end date is today; setDate then moves
                // it to the parsed or current date.
                initTimePicker();
                pvTime.setDate(selectedDate);
                pvTime.show();
                break;

            case R.id.btn_hobby:
                // The hobby editor returns its text under "interest" for request 110.
                Intent intent12 = new Intent(PersonalDetailActivity.this, UpdateHobbyActivity.class);
                startActivityForResult(intent12, 110);
                break;

        }
    }


    /**
     * Runs in two passes. The switch handles the photo chain (1, 2, 3) and checks RESULT_OK inside
     * each case. The if-chain then handles editor results, but only on RESULT_OK. One EditPerTask
     * is made up front because an AsyncTask runs once, and each branch executes it at most once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        EditPerTask editPerTask = new EditPerTask(PersonalDetailActivity.this);

        switch (requestCode) {
            case 1://接收相册返回图片地址并发出剪裁请求
                // A cancelled pick returns no data, hence the null test.
                if (resultCode == RESULT_OK && data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            case 2://接收拍摄返回图片地址并发出剪裁请求
                if (resultCode == RESULT_OK) {
                    // Uses the stored capture URI, since the capture wrote into that location.
                    startPhotoZoom(cramuri);
                }
                break;
            case 3://接收裁剪返回数据并加载到ImageView
                if (resultCode == RESULT_OK) {
                    // Shows the crop at once from the local file, before the upload finishes; the
                    // options skip disk caching.
                    Glide.with(PersonalDetailActivity.this).load(Uri.fromFile(cropFile)).apply(options).into(btnHead);
                    // Resolves the real path of the cropped file and keeps ImageUtils's string
                    // form of it in bitmappath.
                    bitmappath = ImageUtils.getImgStr(ImageUtils.getRealPathFromUri(context, Uri.fromFile(cropFile)));

                    //上传裁剪后的头像文件
                    new upLoadTask(this).execute(cropFile);

                }
                break;

        }

        // Each branch reads a string extra and writes it into its row in black. Requests 100 to
        // 107 also send the value as a type/data edit.
        if (RESULT_OK == resultCode) {
            if (requestCode == 100) {
                // getExtras is read without a null test, so an editor that returns RESULT_OK must
                // also set these extras.
                String city_name = data.getExtras().getString("name");
                btn_city.setTextColor(getResources().getColor(R.color.colorBlak));
                btn_city.setText(city_name);
                map.put("data", city_name);
                map.put("type", "city");
                editPerTask.execute(new HashMap(map));


            } else if (requestCode == 101) {
                String country_name = data.getExtras().getString("name");
                btn_country.setTextColor(getResources().getColor(R.color.colorBlak));
                btn_country.setText(country_name);
                // A new country resets the city row to its grey placeholder on screen; only the
                // country is sent.
                btn_city.setText(getResources().getString(R.string.personal_city_text));
                btn_city.setTextColor(getResources().getColor(R.color.colorHuise));
                map.put("data", country_name);
                map.put("type", "country");
                editPerTask.execute(new HashMap(map));

            } else if (requestCode == 102) {
                String country_name = data.getExtras().getString("city");
                btn_city.setTextColor(getResources().getColor(R.color.colorBlak));
                btn_city.setText(country_name);
                map.put("data", country_name);
                map.put("type", "city");
                editPerTask.execute(new HashMap(map));

            } else if (requestCode == 103) {
                String NiceName = data.getExtras().getString("nickname").toString();
                btnNiceName.setTextColor(getResources().getColor(R.color.colorBlak));
                btnNiceName.setText(NiceName);
                map.put("data", NiceName);
                map.put("type", "nickName");
                editPerTask.execute(new HashMap(map));
                // The new nickname is also written to local user storage under "name".
                user = new UserSharedHelper();
                user.editUser("name", NiceName);
            } else if (requestCode == 104) {
                String name = data.getExtras().getString("name").toString();
                btnName.setTextColor(getResources().getColor(R.color.colorBlak));
                btnName.setText(name);
                map.put("data", name);
                map.put("type", "name");
                editPerTask.execute(new HashMap(map));
            } else if (requestCode == 105) {
                String card = data.getExtras().getString("idNo").toString();
                btnCard.setTextColor(getResources().getColor(R.color.colorBlak));
                btnCard.setText(card);
                map.put("data", card);
                map.put("type", "idNo");
                editPerTask.execute(new HashMap(map));
            } else if (requestCode == 106) {
                String company = data.getExtras().getString("company").toString();
                btnCompany.setTextColor(getResources().getColor(R.color.colorBlak));
                btnCompany.setText(company);
                map.put("data", company);
                map.put("type", "company");
                editPerTask.execute(new HashMap(map));
            } else if (requestCode == 107) {
                String position = data.getExtras().getString("position").toString();
                btnPosition.setTextColor(getResources().getColor(R.color.colorBlak));
                btnPosition.setText(position);
                map.put("data", position);
                map.put("type", "position");
                editPerTask.execute(new HashMap(map));
            } else if (108 == requestCode || 109 == requestCode) {
                String phone = data.getExtras().getString("phone").toString();
                btnPhone.setTextColor(getResources().getColor(R.color.colorBlak));
                btnPhone.setText(phone);
            } else if (110 == requestCode) {
                String hobby = data.getExtras().getString("interest").toString();
                interest.setTextColor(getResources().getColor(R.color.colorBlak));
                interest.setText(hobby);
            } else if (111 == requestCode) {
                String email = data.getExtras().getString("email").toString();
                btnEmail.setTextColor(getResources().getColor(R.color.colorBlak));
                btnEmail.setText(email);
            } else if (112 == requestCode) {
                String email = data.getExtras().getString("email").toString();
                btnEmail.setTextColor(getResources().getColor(R.color.colorBlak));
                btnEmail.setText(email);
            }
        }
    }


    /**
     * Called from onCreate after setContentView, since findViewById needs the layout. No result is
     * set before finish().
     */
    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //选择时间插件
    private void initTimePicker() {
        //控制时间范围
        Calendar calendar = Calendar.getInstance();
        // Year, month and day come from formatting now with patterns that end in a space.
        // Double.parseDouble ignores surrounding whitespace, so "07 " gives 7.
        Date curDate = new Date(System.currentTimeMillis());
        //获取当前时间
        int minyear = 1900;
        int maxyear = (int) Double.parseDouble(new SimpleDateFormat("yyyy ").format(curDate));
        int maxmonth = (int) Double.parseDouble(new SimpleDateFormat("MM ").format(curDate));
        int maxday = (int) Double.parseDouble(new SimpleDateFormat("dd ").format(curDate));
        //Text 转  int 类型
        Calendar startDate = Calendar.getInstance();
        // The selectable range runs from the first day of 1900 to today; endDate takes the month
        // minus 1 for the same zero-based reason.
        startDate.set(minyear, 0, 1);   //月份从 0 开始，0 为 1月
        Calendar endDate = Calendar.getInstance();
        endDate.set(maxyear, maxmonth - 1, maxday);


        // A selection writes the date as yyyy-MM-dd to the row and sends it as type birth.
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {//选中事件回调
            @Override
            public void onTimeSelect(Date date, View v) {//选中的时间
                btnBirthDay.setTextColor(getResources().getColor(R.color.colorBlak));
                btnBirthDay.setText(getTime(date));
                EditPerTask editPerTask = new EditPerTask(PersonalDetailActivity.this);
                map.put("data", getTime(date));
                map.put("type", "birth");
                editPerTask.execute(new HashMap(map));
            }
        })
                //年月日时分秒 的显示与否
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.colorHuise))
                .setTextColorCenter(getResources().getColor(R.color.colorBlak)) //设置选中项的颜色
                .setTextColorOut(getResources().getColor(R.color.colorHuise)) //设置没有被选中项的颜色
                .setContentSize(21)
                .setDate(calendar)
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(-10, 0, 10, 0, 0, 0)
                .setRangDate(startDate, endDate)
                .setDecorView(null)
                .build();
    }


    /**
     * Uses the default locale and time zone. The dash form is what the go_birth case splits on.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /** A field of the server's reply, or the row's placeholder when the field is empty. */
    private String valueOr(JSONObject object, String name, int placeholder) {
        // optString returns an empty string for a missing key too, so a missing field and an empty
        // one both give the placeholder.
        return "".equals(object.optString(name)) ? getString(placeholder) : object.optString(name);
    }

    /**
     * Asks an app that handles the crop action for a 1:1 crop saved as a 600 by 600 JPEG to
     * cropFile; the result returns as request 3. cropFile is only renewed when external storage is
     * mounted.
     */
    public void startPhotoZoom(Uri uri) {//调用系统剪裁功能照片


        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cropFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), System.currentTimeMillis() + ".jpg");
        }   //待裁剪图片
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");//设置裁剪图片地址和类型
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");//设置支持剪裁
        //按 aspectX 与 aspectY 的比例剪裁
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //当输入剪裁区域的宽高时，会按此处理图片
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        // Passing a file URI here depends on the VM policy set in onCreate for API 24 and above.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));//注入传出文件及路径
        //return-data为true时直接return Bitmap，否则存在新传入的output中
        //以免有些手机直接不兼容return Bitmap
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); //no face detection
        startActivityForResult(intent, 3);//设置请求码为3
    }


    /**
     * Reads the selected item into a local; when the selection is cleared it shows a long toast.
     */
    private class ProvOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            String prov = parent.getItemAtPosition(pos).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            Toast.makeText(getApplicationContext(), "什么也没选！", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Posts one field change and shows the server's message when it is not a success. A new
     * instance is made for every edit, because an AsyncTask can only be executed once.
     */
    public class EditPerTask extends AsyncTask<Map, Void, String> {
        private Context mContext;

        public EditPerTask(Context context) {
            mContext = context;
        }

        /**
         * Both "data" and "type" must be present in the map: they are read with toString before
         * the try block. A code of 200 means success with nothing more to do. Any other code
         * returns the server's msg, which onPostExecute shows. A non-numeric code throws, and the
         * catch swallows it.
         */
        @Override
        protected String doInBackground(Map... maps) {

            String data = maps[0].get("data").toString();
            String type = maps[0].get("type").toString();
            try {
                Map<String, String> map = new HashMap<>();
                map.put("type", type);
                map.put("data", data);
                String url = "https://app.fair.example/user/info/edit";
                // Writes the activity's shared jsonObject from a background thread; UserInfo and
                // upLoadTask write the same field.
                jsonObject = OkHttpUtil.getInstance().postData(url, map);
                if (!"".equals(jsonObject.optString("code"))) {
                    // For example, code "401" parses to 401, so msg is returned and shown, while
                    // "200" falls through to null and shows nothing.
                    Integer code = Integer.valueOf(Integer.parseInt(jsonObject.optString("code")));
                    if (code == 200) {

                    } else {
                        return jsonObject.optString("msg");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String msg) {
            // null covers success, an empty code and a swallowed exception.
            if (msg != null) {
                Toast.makeText(getApplicationContext(), msg, 0).show();
            }
        }
    }

    //    权限设置框
    @AfterPermissionGranted(RC_EXTERNAL_STORAGE_PERM)
    private void requiresPermission() {
        // Runs from onCreate. The annotation makes EasyPermissions call it again once all three
        // permissions are granted, and then hasPermissions passes and nothing more happens.
        String[] perms = {
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.CAMERA"
        };

        // When any of the three is missing, all are requested together with the rationale string,
        // and the answer arrives in onRequestPermissionsResult.
        if (!EasyPermissions.hasPermissions(context, perms)) {
            // 缺少权限时请求
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.tips_crema), RC_EXTERNAL_STORAGE_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied and rerun the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing is needed here; EasyPermissions reruns requiresPermission itself when every
     * permission is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // On any denial, shows a dialog that can send the user to the app's settings, built with
        // the same request code as the permission request.
        new AppSettingsDialog.Builder(this)
                .setTitle(getResources().getString(R.string.tips_limit))
                .setPositiveButton(getResources().getString(R.string.tips_limit_true))
                .setNegativeButton(getResources().getString(R.string.tips_limit_false))
                .setRationale(getResources().getString(R.string.tips_limit_crema))
                .setRequestCode(RC_EXTERNAL_STORAGE_PERM)
                .build()
                .show();
    }


    /* 头像上传 */

    public class upLoadTask extends AsyncTask<File, Void, String> {
        private Context mContext;
        /**
         * Server message from a failed step, shown by onPostExecute; it stays null when both steps
         * succeed or when an exception ends the task first.
         */
        private String msg;

        public upLoadTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(File... files) {

            File file = files[0];
            try {

                // Step one uploads the file under the form name "file". On code 200, data holds a
                // JSON array whose first element is the stored image address.
                jsonObject = OkHttpReleaseUtil.getInstance().upLoad("file", file);  //上传头像
                if (!"".equals(jsonObject.optString("code"))) {  //判断返回码
                    Integer code = (Integer) jsonObject.get("code");
                    if (code == 200) {
                        JSONArray json = new JSONArray(jsonObject.get("data").toString());
                        String string = json.get(0).toString();  //返回回来的头像地址
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "head");
                        map.put("data", string);
                        //接口提交头像
                        String url2 = "https://app.fair.example/user/info/edit"; //接口地址
                        // Step two posts that address as type head to the same edit endpoint that
                        // EditPerTask uses.
                        jsonObject = OkHttpUtil.getInstance().postData(url2, map);
                        if (!"".equals(jsonObject.optString("code"))) {
                            Integer code2 = (Integer) jsonObject.get("code");
                            if (code2 == 200) {  //如果成功上传头像地址，就保存到本地中去

                                //本地存储

                                user = new UserSharedHelper();
                                // On success the address is stored locally under "imgUrl"; the
                                // ImageView already shows the local crop.
                                user.editUser("imgUrl", string);

                            } else {
                                msg = jsonObject.optString("msg");
                            }
                        }
                    } else {
                        msg = jsonObject.optString("msg");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The JSON text is returned, but onPostExecute only reads msg.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            if (msg != null) {
                Toast.makeText(getApplicationContext(), msg, 0).show();
            }
        }
    }


    /**
     * Fetches the profile with an empty POST body and fills every row on the UI thread.
     * doInBackground only records msg on a code other than 200. onPostExecute parses the returned
     * text again and reads data, so rows are filled whenever data is present.
     */
    public class UserInfo extends AsyncTask<Map, Void, String> {
        private Context mContext;
        private String msg;

        public UserInfo(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Map... maps) {
            try {

                Map<String, String> map = new HashMap<>();
                String url = "https://app.fair.example/user/info";
                jsonObject = OkHttpUtil.getInstance().postData(url, map);
                if (!"".equals(jsonObject.optString("code"))) {
                    Integer code = Integer.valueOf(Integer.parseInt(jsonObject.optString("code")));
                    if (code == 200) {

                    } else {
                        msg = jsonObject.optString("msg");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // String.valueOf gives "null" when jsonObject is still null. Parsing that in
            // onPostExecute then throws, and the catch leaves the rows unchanged.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            if (msg != null) {
                Toast.makeText(getApplicationContext(), msg, 0).show();
            }
            try {

                JSONObject object = new JSONObject(s);
                object = (JSONObject) object.get("data");
                if ("".equals(object.optString("head"))) {  //没有头像时显示默认图
                    Glide.with(PersonalDetailActivity.this).load(R.mipmap.not_login).apply(options).into(btnHead);
                } else {
                    Glide.with(PersonalDetailActivity.this).load(object.optString("head")).apply(options).into(btnHead);
                }
                btnNiceName.setText(object.optString("nickName"));
                // an unbound (empty) phone keeps the placeholder that go_tel tests for the bind screen
                btnPhone.setText(valueOr(object, "phone", R.string.personal_phone_text));
                // Email is shown raw, so an unbound email is empty text, which is the case
                // go_email tests for.
                btnEmail.setText(object.optString("email"));
                btnName.setText(object.optString("name"));
                // an empty country or city keeps its placeholder, which go_city tests for the toast
                btn_country.setText(valueOr(object, "country", R.string.personal_country_text));
                btn_city.setText(valueOr(object, "city", R.string.personal_city_text));
                // These fields are shown raw. An empty birth has no dash, so go_birth starts the
                // picker from today.
                btnCard.setText(object.optString("idNo"));
                btnBirthDay.setText(object.optString("birth"));
                btnCompany.setText(object.optString("company"));
                btnPosition.setText(object.optString("position"));
                interest.setText(object.optString("interest"));
                sex.setText(object.optString("gender"));
                // idType must be an integer string. An empty or missing value makes parseInt
                // throw, so idtype keeps its previous value, the card label below is skipped, and
                // the rows already set stay as they are.
                idtype = Integer.parseInt(object.optString("idType"));

                // Codes 1 to 4 pick the label; any other value leaves the card row as laid out.
                if (1 == idtype) { //主要证件：
                    card.setText(getResources().getString(R.string.array_card1));
                }
                if (2 == idtype) { //主要证件：
                    card.setText(getResources().getString(R.string.array_card2));
                }
                if (3 == idtype) { //主要证件：
                    card.setText(getResources().getString(R.string.array_card3));
                }
                if (4 == idtype) { //主要证件：
                    card.setText(getResources().getString(R.string.array_card4));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
