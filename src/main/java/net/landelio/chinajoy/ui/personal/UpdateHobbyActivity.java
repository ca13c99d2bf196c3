/*
 * Shows the interest catalog as a grid of image tiles, marks the user's current interests, lets
 * the user toggle tiles and saves the choice. onCreate starts HobbyTask (the catalog) and then
 * UserHobbyTask (the current picks). Both write the shared jsonObject field, and AsyncTask's
 * default serial executor runs them one after the other. A tile's 1-based catalog position serves
 * as its interest id, kept as comma-terminated text in userHobby, with the matching names in
 * userHobbyname. SaveHobbyTask posts userHobby and, on code "200", returns the names under the
 * "interest" extra.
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
import net.landelio.chinajoy.util.GlideRoundTransform;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.WordImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHobbyActivity extends LanguageBaseActivity {
    private ImageView back_login;
    private Button hobby_save_btn;
    private HobbyTask hobbyTask;
    private UserHobbyTask userHobbyTask;
    private SaveHobbyTask saveHobbyTask;
    private WordImageView host_news_img;
    private JSONObject jsonObject;
    /**
     * A comma-terminated list of positions, for example "2,5,". UserHobbyTask and tile clicks
     * append to it, and it is sent unchanged on save.
     */
    private  String userHobby = "";//用户兴趣Id
    /**
     * Names in the same comma-terminated form, for example "A,B,". The trailing comma is removed
     * only just before the names are returned.
     */
    private  String userHobbyname ="";//用户兴趣Name

    /**
     * Shared by every tile picture and overlay: centre-cropped, the default picture as placeholder
     * and on error, no disk cache, and corners rounded by GlideRoundTransform(8).
     */
    RequestOptions options = new RequestOptions().centerCrop().placeholder(R.mipmap.img_signup_default).error(R.mipmap.img_signup_default).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new GlideRoundTransform(8));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_hobby);
        back_login=findViewById(R.id.back_login);
        host_news_img=findViewById(R.id.hobby_img);
        hobby_save_btn=findViewById(R.id.hobby_save_btn);
        hobbyTask = new HobbyTask();
        // UserHobbyTask marks tiles by child index, so it relies on the catalog being inflated
        // first. An index that has no tile yet is skipped.
        hobbyTask.execute();//获取兴趣爱好列表
        userHobbyTask = new UserHobbyTask();
        userHobbyTask.execute();//获取用户兴趣爱好
        hobby_save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh task is created on each tap, because an AsyncTask instance can be
                // executed only once. It sends whatever userHobby holds at that moment.
                saveHobbyTask = new SaveHobbyTask();
                saveHobbyTask.execute();
            }
        });

        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public static int dp2px(Context context, int dpVal) {
        // Converts dp to pixels and rounds to the nearest integer by adding 0.5 before the int
        // cast.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dpValue) {
        // Example: 64 dp at density 2.75 gives 176 + 0.5 = 176.5, which truncates to 176 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    //添加分类的View
    public void addHobby(JSONArray arry) throws JSONException {
        // Tile width is half of the screen width minus 64 dp, and tile height is 80% of that
        // width. A 1080 px screen at density 3 gives 1080 - 192 = 888, so tiles are 444 x 355.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int x = size.x;
        int y = size.y;
        int width = size.x-dip2px(this,64);

        System.out.println("widths======"+width);
        int wd = width/2;
        int hd = (int)(wd * 0.8);

        for (int i = 0; i < arry.length(); i++) {
            // Tile i gets position i + 1, so the first catalog entry is position 1. UserHobbyTask
            // reverses this with interestid - 1.
            int position=i+1;
            JSONObject jsob = (JSONObject) arry.get(i);
            LayoutInflater factory = LayoutInflater.from(this);
            // Inflated with no parent and then added to host_news_img, so the child order follows
            // the catalog order.
            final FrameLayout view = (FrameLayout) factory.inflate(R.layout.add_hobby_img, null);

            final FrameLayout add_hobby_img = (FrameLayout) view.findViewById(R.id.add_hobby_img);

            final ImageView add_img = (ImageView) view.findViewById(R.id.add_img);
            final ImageView img_selector = (ImageView) view.findViewById(R.id.img_selector);
            final TextView tv = (TextView) view.findViewById(R.id.title);
            tv.setText(jsob.optString("interestname"));
            //蒙版
            ImageView add_background = (ImageView) view.findViewById(R.id.add_background);

            // One LayoutParams object is given to both the picture and the dark overlay, so both
            // cover the same area.
            ViewGroup.LayoutParams lp = add_img.getLayoutParams();
            lp.width = wd;
            lp.height = hd;
            add_img.setLayoutParams(lp);
            add_background.setLayoutParams(lp);
            add_img.setMaxWidth(wd);
            add_img.setMaxHeight(hd);

            // An empty interestimg falls back to the default drawable instead of giving Glide an
            // empty address.
            if(jsob.optString("interestimg").equals("")){
                Glide.with(this)
                        .load(getResources().getDrawable(R.mipmap.img_signup_default))
                        .apply(options)
                        .into(add_img);
            }else {
                Glide.with(this)
                        .load(jsob.optString("interestimg"))
                        .apply(options)
                        .into(add_img);
            }

            Glide.with(this)
                    .load(getResources().getDrawable(R.mipmap.black))
                    .apply(options)
                    .into(add_background);

            // ImageView.setAlpha(int) takes 0–255, so 180 leaves the picture about 71% opaque over
            // the overlay.
            add_img.setAlpha(180);

            host_news_img.addView(view);
            // The selected flag is inverted here: true means not chosen (normal icon), and false
            // means chosen (selected icon).
            img_selector.setSelected(true);
            //选中响应事件
            add_hobby_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the not-chosen state the tile turns chosen. Its position and name are
                    // removed when hasPosition finds the position already listed, and appended
                    // otherwise.
                    if (img_selector.isSelected() == true){
                        if( UpdateHobbyFirstActivity.hasPosition(userHobby,position)){//包含要删除
                            Log.i("0替换前=====",position+",");
                            Log.i("1替换前====",userHobby);
                            userHobby = UpdateHobbyFirstActivity.removePosition(userHobby,position);
                            // String.replace removes every occurrence of the name followed by a
                            // comma, not just the first one.
                            userHobbyname = userHobbyname.replace(jsob.optString("interestname")+",","");
                            Log.i("2包含替换后====",userHobby);
                        }else{
                            Log.i("3替换前====",userHobby);
                            userHobby=userHobby+position+",";
                            userHobbyname = userHobbyname +jsob.optString("interestname")+",";
                            Log.i("4不包含添加=====",userHobby);
                        }
                        Glide.with(UpdateHobbyActivity.this)
                                .load(getResources().getDrawable(R.mipmap.icon_signup_interesting_selected))
                                .into(img_selector);
                        img_selector.setSelected(false);
                    } else{
                        // From the chosen state the tile goes back to not chosen. Its position and
                        // name are dropped only if the position is listed.
                        if(UpdateHobbyFirstActivity.hasPosition(userHobby,position)){//包含则删除
                            Log.i("5替换前=====",position+";");
                            Log.i("6替换前====",userHobby);
                            userHobbyname = userHobbyname.replace(jsob.optString("interestname")+",","");
                            userHobby = UpdateHobbyFirstActivity.removePosition(userHobby,position);
                            Log.i("7包含替换后====",userHobby);
                        }
                        Glide.with(UpdateHobbyActivity.this)
                                .load(getResources().getDrawable(R.mipmap.icon_signup_interesting_normal))
                                .into(img_selector);
                        img_selector.setSelected(true);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class HobbyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String,String> map = new HashMap<>();
                map.put("page","1");
                map.put("limit","30");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-host.example/getmyInterestlist",map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }

            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String data) {
            if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
            Log.i("兴趣爱好数据加载完成",data);
            try {
                // A failed request returns "err", which is not JSON, so parsing throws. The
                // JSONException is caught and no tiles are added.
                JSONObject jb = new JSONObject(data);
                JSONArray ar = (JSONArray) jb.get("data");

                if(ar.length()>0){
                    addHobby(ar);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    public class UserHobbyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                Map<String,String> map = new HashMap<>();
                map.put("page","1");
                map.put("limit","30");
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-host.example/getmyInterest",map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String userData) {
            if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
            Log.i("用户兴趣爱好数据加载完成",userData);
            try {
                JSONObject jb = new JSONObject(userData);
                JSONArray ar = (JSONArray) jb.get("data");
                if(ar.length()>0){
                    for (int i = 0; i < ar.length(); i++) {
                        JSONObject jsob = (JSONObject) ar.get(i);
                        int hobbyId = jsob.optInt("interestid");
                        // Ids are appended after whatever userHobby already holds; for example,
                        // ids 2 and 5 give "2,5,".
                        userHobby=userHobby+hobbyId+",";
                    }
                    Log.i("userHobby======",userHobby);
                    // split drops the trailing empty piece, so "2,5," yields "2" and "5", which
                    // map to child indexes 1 and 4.
                    String [] userHobbys = userHobby.split(",");
                    for (int i = 0; i < userHobbys.length; i++) {
                        int hobbyid = Integer.parseInt(userHobbys[i])-1;
                        View hobbyView = host_news_img.getChildAt(hobbyid);
                        if (hobbyView == null) {
                            continue;
                        }
                        ImageView hobyImg = (ImageView) hobbyView.findViewById(R.id.img_selector);
                        // the preloaded picks' names too, so the returned interests keep them
                        userHobbyname = userHobbyname + ((TextView) hobbyView.findViewById(R.id.title)).getText() + ",";
                        Glide.with(UpdateHobbyActivity.this)
                                .load(getResources().getDrawable(R.mipmap.icon_signup_interesting_selected))
                                .into(hobyImg);
                        // Set to false so the tile counts as chosen and the next tap takes the
                        // unchoose branch.
                        hobyImg.setSelected(false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    public class SaveHobbyTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                Map<String,String> map = new HashMap<>();
                // The comma-terminated positions are sent as they are, for example "2,5,".
                map.put("interestid",userHobby);
                map.put("type","3");
                jsonObject = OkHttpUtil.getInstance().postData("https://app.expo-host.example/domyInterest",map);
            } catch (JSONException e) {
                e.printStackTrace();
                return "err";
            }
            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String save) {
            Log.i("兴趣爱好数据加载完成",save);
            try {
                JSONObject jb = new JSONObject(save);
                // Only code "200" produces a result. Any other code leaves the screen open with no
                // message.
                if(jb.optString("code").equals("200")){
                    Toast.makeText(UpdateHobbyActivity.this,UpdateHobbyActivity.this.getResources().getString(R.string.toast_success),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(UpdateHobbyActivity.this, PersonalDetailActivity.class);
                    // drop the trailing comma
                    if (userHobbyname.length() > 0) {
                        // For example, "A,B," becomes "A,B". An empty list stays empty and is
                        // returned as an empty extra.
                        userHobbyname = userHobbyname.substring(0,userHobbyname.length()-1);
                    }
                    intent.putExtra("interest", userHobbyname);
                    UpdateHobbyActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
