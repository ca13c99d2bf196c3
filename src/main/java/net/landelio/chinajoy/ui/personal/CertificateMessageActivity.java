/*
 * Shows the details of one exhibitor coupon, identified by the "exhibitorCouponId" intent extra.
 * onCreate binds the views, reads the id, wires the back button and then starts QueryExhibitorTask
 * with the stored token and that id. The task posts both on a background thread and returns the
 * response JSON as text. onPostExecute parses it with Gson and, only when the code is 200, stores
 * the data bean and fills the screen through setData. This order matters because queryMessage
 * needs the id that initData sets, and setData writes into views that initView looks up.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.CertificateMessage;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.BaseApplication;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificateMessageActivity extends LanguageBaseActivity {

    /**
     * Set only after a response with code 200; setData reads it right after.
     */
    private CertificateMessage.DataBean certificateMessageData;
    /**
     * Written on the task's background thread and holds the latest raw response.
     */
    private JSONObject jsonObject;
    private String exhibitorCouponId;

    private ImageView login_back;
    private TextView messageTitile;
    private TextView tylpName;
    private TextView useTime;
    private TextView totalNmuber;
    private TextView bindedNumber;
    private TextView unbindedNumber;
    private ImageView messageImg;
    private TextView instructions;

    /**
     * Glide options for the coupon image
     */
    RequestOptions options = new RequestOptions()
            .centerCrop()
            .placeholder(R.mipmap.img_banner_defaultx)
            .error(R.mipmap.img_banner_defaultx)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .transform(new GlideRoundTransform(8));


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because the platform rejects window features requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate_message);
        initView();
        initData();
        setEvent();
        queryMessage();

    }

    //Initialize all the views
    private void initView() {

        login_back = findViewById(R.id.backlogin);

        messageTitile = findViewById(R.id.messageTitile);
        tylpName = findViewById(R.id.tylpName);
        useTime = findViewById(R.id.useTime);
        totalNmuber = findViewById(R.id.totalNmuber);
        bindedNumber = findViewById(R.id.bindedNumber);
        unbindedNumber = findViewById(R.id.unbindedNumber);
        messageImg = findViewById(R.id.messageImg);
        instructions = findViewById(R.id.instructions);


    }

    //Read the coupon id from the intent
    private void initData() {
        Intent intent = getIntent();
        exhibitorCouponId = intent.getStringExtra("exhibitorCouponId");
    }

    //Querying credentials
    private void queryMessage() {
        // The token comes from the user preferences and is cast to String.
        String token = (String) new UserSharedHelper().read().get("token");
        // Arguments are passed in the order the task reads them: params[0] is the token and
        // params[1] is the coupon id.
        new QueryExhibitorTask().execute(token, exhibitorCouponId);
    }

    //Handle Click Events
    private void setEvent() {
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //Setting interface data
    private void setData() {
        messageTitile.setText(certificateMessageData.getProductName());
        // Type codes 1 to 7 each map to a fixed label, and any other code leaves the label empty.
        int type = certificateMessageData.getType();
        String tple = "";
        switch (type) {
            case 1:
                tple = "展商证券";
                break;
            case 2:
                tple = "媒体证券";
                break;
            case 3:
                tple = "听课证券";
                break;
            case 4:
                tple = "专业观众证券";
                break;
            case 5:
                tple = "演员证券";
                break;
            case 6:
                tple = "门票";
                break;
            case 7:
                tple = "其他";
                break;
        }
        tylpName.setText(tple);

        useTime.setText(certificateMessageData.getActivationTime());
        // Adding "" turns the number into text; an int passed to setText would be treated as a
        // string resource id.
        totalNmuber.setText(certificateMessageData.getSum() + "");
        bindedNumber.setText(certificateMessageData.getYesQuantity() + "");
        unbindedNumber.setText(certificateMessageData.getNoQuantity() + "");
        instructions.setText(certificateMessageData.getRemark());

        // Without an image address the view keeps whatever the layout gives it.
        if (certificateMessageData.getImg() != null) {
            // Uses the application context, so the load follows the application's lifecycle rather
            // than this activity's.
            Glide.with(BaseApplication.getContext())
                    .load(certificateMessageData.getImg())
                    .apply(options)
                    .into(messageImg);
            // 180 out of 255 makes the image about 70% opaque.
            messageImg.setAlpha(180);
        }
    }

    /**
     * Querying credentials
     */
    public class QueryExhibitorTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("token", params[0]);
                map.put("exhibitorCouponId", params[1]);
                // postData is a blocking call that returns the parsed JSON, which is why it runs
                // in doInBackground.
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-host.example/user/exhibitorCoupon/Detail", map);

            } catch (JSONException e) {
                e.printStackTrace();
                // This "err" text still reaches onPostExecute, where any parsing exception is
                // caught and logged and the screen stays unfilled.
                return ("err");
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            Gson gson = new Gson();
            try {
                CertificateMessage certificateMessage = gson.fromJson(s, CertificateMessage.class);
                Log.d("tag", "onPostExecute: " + certificateMessage.toString());
                // Any code other than 200 is ignored without a message.
                if (certificateMessage != null && certificateMessage.getCode() == 200) {
                    certificateMessageData = certificateMessage.getData();
                    Log.d("tag", "onPostExecute: " + certificateMessageData.toString());
                    setData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
