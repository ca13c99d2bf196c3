/*
 * Shows the interest list fetched from the server as image tiles, lets the user toggle tiles on
 * and off, and posts the chosen set. onCreate starts HobbyTask, whose reply is handed to addHobby
 * on the UI thread. addHobby inflates one tile per entry and gives each a click listener that
 * edits userHobby. The save button posts userHobby through SaveHobbyTask, which opens
 * NavButtonActivity and closes this screen once the server answers code 200. The skip text does
 * the same move without saving. Both tasks write their reply into the shared jsonObject field.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.nav.NavButtonActivity;
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.WordImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHobbyFirstActivity extends LanguageBaseActivity {
    private SaveHobbyTask saveHobbyTask;
    private HobbyTask hobbyTask;
    private WordImageView host_news_img;
    private Button hobby_save_btn;
    /**
     * Last server reply, written from the background thread of whichever task ran most recently;
     * both tasks reuse this one field.
     */
    private JSONObject jsonObject;
    private TextView skit;
   /**
    * Chosen tile positions, each 1-based and followed by a comma, e.g. "2,5,"; empty means nothing
    * is chosen, which the save button refuses.
    */
   private String userHobby="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_hobby_first);
        host_news_img =(WordImageView) findViewById(R.id.hobby_img);
        hobby_save_btn =(Button)findViewById(R.id.hobby_save_btn);
        skit =(TextView)findViewById(R.id.skit);
        hobbyTask=new HobbyTask();
        hobbyTask.execute();
             hobby_save_btn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // userHobby changes only through tile clicks, so this catches both never
                     // choosing a tile and deselecting every chosen one ("5," minus 5 becomes "").
                     if("".equals(userHobby)){
                         Toast.makeText(UpdateHobbyFirstActivity.this,getResources().getString(R.string.toast_hobby_null), Toast.LENGTH_SHORT).show();
                     }else {
                         saveHobbyTask = new SaveHobbyTask();
                         saveHobbyTask.execute();
                     }
                 }
             });
             skit.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Skipping leaves without posting anything; finish() takes this screen off
                     // the back stack, so Back does not return here.
                     startActivity( new Intent(UpdateHobbyFirstActivity.this,NavButtonActivity.class));
                     UpdateHobbyFirstActivity.this.finish();
                 }
             });
    }

    /**
     * Converts dp to pixels with the display density, adding 0.5 so the cast rounds to nearest
     * instead of truncating: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dp2px(Context context, int dp) {
        return (int) ((dp * context.getResources()
                .getDisplayMetrics().density) + 0.5f);
    }
    /**
     * Finds pos only as a whole entry by prefixing a comma so every entry reads ",n,": in "2,15,"
     * position 5 is not found, because ",2,15," has no ",5," even though it contains "5,".
     */
    static boolean hasPosition(String list, int pos) {
        return ("," + list).contains("," + pos + ",");
    }
    /**
     * Replaces ",pos," with one comma in the comma-prefixed list, then cuts the added comma:
     * "2,5," without 5 becomes ",2," and then "2,"; removing the only entry leaves "", and a list
     * without pos comes back unchanged.
     */
    static String removePosition(String list, int pos) {
        return ("," + list).replace("," + pos + ",", ",").substring(1);
    }
    /**
     * Same rounding conversion as dp2px but for a float value; addHobby uses it to subtract a 64
     * dp margin from the screen width.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Tile width is half of the screen width left after the 64 dp margin, and height is 80% of
     * that width: a 1080 px screen at density 3 gives 1080 - 192 = 888, so tiles of 444 by 355 px.
     * Tile i gets position i + 1, which is what userHobby stores, so the saved values are
     * positions in list order rather than fields of the entries.
     */
    public void addHobby(JSONArray meetlist) throws JSONException {
        int height=0;
        int width=0;
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        width = outSize.x;
        height = outSize.y;
        int widths = outSize.x - dip2px(UpdateHobbyFirstActivity.this, 64);
        System.out.println(  "widths======"+widths);
        int imgW=(widths/2);
        int imgH= (int) (imgW * 0.8);
        for (int i=0 ;i<meetlist.length();i++) {
            // Captured by the click listener below, hence final; positions start at 1.
            final int xzInt=i+1;
            JSONObject meet = (JSONObject) meetlist.get(i);
            LayoutInflater inflater=LayoutInflater.from(this);
            FrameLayout fl=(FrameLayout)inflater.inflate(R.layout.add_hobby_img,null);
            final FrameLayout layout = (FrameLayout) fl.findViewById(R.id.add_hobby_img);
            ImageView imageView =(ImageView)fl.findViewById(R.id.add_img);
            final ImageView img_selector=(ImageView)fl.findViewById(R.id.img_selector);
            TextView titles=(TextView) fl.findViewById(R.id.title);
            titles.setText(meet.optString("interestname"));
            ImageView imageView_bg =(ImageView)fl.findViewById(R.id.add_background);
            // The same LayoutParams object is given to the picture and to its backdrop, so both
            // take the computed size.
            ViewGroup.LayoutParams linearParams = imageView.getLayoutParams();
            linearParams.width = imgW;
            linearParams.height = imgH;
            imageView.setLayoutParams(linearParams);
            imageView_bg.setLayoutParams(linearParams);
            imageView.setMaxWidth(imgW);
            imageView.setMaxHeight(imgH);
            // Glide's disk cache is turned off for these loads, and corners are rounded by
            // GlideRoundTransform with argument 8; the same options serve the picture and the
            // backdrop.
            RequestOptions mriggerOptions =new RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.img_home_meeting_default)
                    .error(R.mipmap.img_home_meeting_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .transform(new GlideRoundTransform(8))
                    ;if(meet.optString("interestimg").equals("")){
               // An entry with an empty interestimg gets the bundled default picture instead of a
               // URL load.
               Glide.with(this).load(getResources().getDrawable(R.mipmap.img_signup_default)).apply(mriggerOptions).into(imageView);//加载图片
            }else {
                Glide.with(this).load(meet.optString("interestimg")).apply(mriggerOptions).into(imageView);//加载图片
            }
            Glide.with(this).load(getResources().getDrawable(R.mipmap.black)).apply(mriggerOptions).into(imageView_bg);//加载图片
            // ImageView.setAlpha(int) uses a 0 to 255 scale, so 180 leaves the picture about 70%
            // opaque over the backdrop loaded below.
            imageView.setAlpha(180);
            host_news_img.addView(fl);
            // A selector in the selected state marks a tile not yet chosen, so the first tap takes
            // the branch that adds the position.
            img_selector.setSelected(true);
            layout.setOnClickListener(new android.view.View.OnClickListener(){
                public void onClick(android.view.View view){
                    // Selected means not chosen: add the position, or drop it if the list already
                    // holds it, then show the chosen icon and flip the state so the next tap takes
                    // the else branch.
                    if (img_selector.isSelected()==true){
                        if(hasPosition(userHobby,xzInt)){
                            Log.i("0替换前=====",xzInt+",");
                            Log.i("1替换前====",userHobby);
                            userHobby=removePosition(userHobby,xzInt);
                            Log.i("2包含替换后====",userHobby);
                        }else{
                            Log.i("3替换前====",userHobby);
                            userHobby+=xzInt+",";
                            Log.i("4不包含添加=====",userHobby);
                        }
                        Glide.with(UpdateHobbyFirstActivity.this).load(getResources().getDrawable(R.mipmap.icon_signup_interesting_selected)).into(img_selector);
                        img_selector.setSelected(false);
                    }else{
                        // Second tap: drop the position if present, show the normal icon and put
                        // the selector back into the not-chosen state.
                        if(hasPosition(userHobby,xzInt)){
                            Log.i("5替换前=====",xzInt+";");
                            Log.i("6替换前====",userHobby);
                            userHobby=removePosition(userHobby,xzInt);
                            Log.i("7包含替换后====",userHobby);
                        }
                        Glide.with(UpdateHobbyFirstActivity.this).load(getResources().getDrawable(R.mipmap.icon_signup_interesting_normal)).into(img_selector);
                        img_selector.setSelected(true);
                    }
                }

            });
        }
    }
    /**
     * Fetches the interest list, page 1 with at most 30 entries, and returns the reply as text, or
     * "err" on a JSON failure.
     */
    public class HobbyTask extends AsyncTask<String,Void,String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("page", "1");
                map.put("limit", "30");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo.example/getmyInterestlist", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }
        @Override
        protected void onPostExecute(String result) {
            if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
            Log.i("兴趣爱好数据加载完成",result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                // "err" and any reply that is not a JSON object fail to parse here and are only
                // printed; tiles are built only when data holds at least one entry.
                JSONArray attr = (JSONArray) jsonObject.get("data");
                if (attr.length() > 0) {
                    addHobby(attr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Posts userHobby as interestid together with type "3"; returns the reply as text, or "err" on
     * a JSON failure.
     */
    public class SaveHobbyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("interestid",userHobby);
                map.put("type","3");
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo.example/domyInterest", map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }
        @Override
        protected void onPostExecute(String result) {
            Log.i("兴趣爱好数据加载完成",result);
            try {
                JSONObject jsonObject = new JSONObject(result);
               // optString turns a numeric 200 into "200" too, so a number or a string code both
               // pass; on any other code, or on "err", the screen stays open with no message.
               if(jsonObject.optString("code").equals("200")){
                   Toast.makeText(UpdateHobbyFirstActivity.this, getResources().getString(R.string.toast_success), Toast.LENGTH_SHORT).show();
                   startActivity( new Intent(UpdateHobbyFirstActivity.this,NavButtonActivity.class));
                   UpdateHobbyFirstActivity.this.finish();
               }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only calls the parent and cancels neither task, so a HobbyTask reply can still arrive
     * afterwards and is then dropped by its isDestroyed check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
