/*
 * Shows one partner-media image fetched from the server. A background task posts ios=1, and on the
 * main thread the reply's data.content string is split into an image URL and an optional
 * width/height suffix. The suffix sizes the ImageView to the screen width less 48dp at the image's
 * aspect ratio. Glide then loads the URL, which is also kept in url so that a tap opens it in
 * ImagePreviewActivity.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.comm.ImagePreviewActivity;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import org.json.JSONException;
import org.json.JSONObject;

//合作媒体
public class AssociatedMediaActivity extends LanguageBaseActivity {
    private JSONObject jsonObject;
    private ImageView back_login;
    private ImageView img_content;
    private String url = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_associated_media);
        back_login = findViewById(R.id.back_login);
        img_content = findViewById(R.id.img_content);
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // url stays empty until the task parses a content string.
        new MediaTask().execute();
        img_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.open(AssociatedMediaActivity.this,url);
            }
        });

    }
    /**
     * Converts dp to pixels, rounding to the nearest value: 48dp at density 3.0 gives 144.5, which
     * the cast turns into 144.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public class MediaTask extends AsyncTask<String, Void, String>{


        @Override
        protected String doInBackground(String... strings) {

            try {
                Map<String, String> map = new HashMap<>();
                map.put("ios", "1");
                // The reply is stored in the activity field. If a JSONException is thrown, the
                // field is never assigned, so the task returns "{}".
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.chinajoy.net/partner/media", map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return jsonObject == null ? "{}" : jsonObject.toString();

        }

        @Override
        protected void onPostExecute(String result) {
            if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
            Log.i("合作媒体获取数据",result);
            try {
                JSONObject jsonObject1 =new JSONObject(result);
                // Any code other than "200", including the empty object returned after a failed
                // request, leaves the screen unchanged.
                if(jsonObject1.optString("code").equals("200")){
                   JSONObject list = (JSONObject) jsonObject1.get("data");

                    // content has the form url*width/height, and the part after * is optional.
                    if (!list.optString("content").equals("")&&list.optString("content")!=null){
                        //缩放比例
                        String content = list.optString("content");
                        Display display = getWindowManager().getDefaultDisplay();
                        Point point = new Point();
                        display.getSize(point);

                        // The target width is the screen width in pixels minus 48dp converted by
                        // dip2px.
                        int w_screen = point.x - dip2px(AssociatedMediaActivity.this,48);
                        String[] split = content.split("\\*");
                        // Without a size suffix the view keeps its layout size.
                        if (split.length > 1 && !"".equals(split[1])){
                            String[] split1 = split[1].split("/");
                            // Worked example: content "a.jpg*750/1500" gives sc = 2.0. On a 1080px
                            // screen at density 3.0, w_screen = 1080 - 144 = 936, so the view
                            // becomes 936 by 1872.
                            int w = Integer.parseInt(split1[0]);
                            int h = Integer.parseInt(split1[1]);
                            float sc = (float) h / w;

                            //根据图片缩放比例设置空间大小
                            ViewGroup.LayoutParams layoutParams = img_content.getLayoutParams();
                            layoutParams.width= w_screen;
                            layoutParams.height= (int) (w_screen*sc);
                            img_content.setLayoutParams(layoutParams);
                        }
                        // Only the part before * is kept, so both Glide and the preview get the
                        // bare URL.
                        url = split[0];


                      Glide.with(AssociatedMediaActivity.this).load(split[0]).into(img_content);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
