/*
 * Shows the exhibition schedule as a single image whose address comes from the server, and opens
 * it in a full-screen preview on tap. GetListTask posts an empty form in the background and keeps
 * the reply in jsonObject. onPostExecute reads "data" into url and loads it into img with Glide.
 * The tap handler passes the current url, so a tap before the reply arrives previews "".
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.HashMap;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.comm.ImagePreviewActivity;
import net.landelio.chinajoy.util.CrashHandler;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ExhibitionScheduleActivity extends LanguageBaseActivity {

    private ImageView back_login;
    private StickyListHeadersListView mListView;
    private JSONObject jsonObject;
    private ImageView img;
    /**
     * Built at field initialisation and executed once, in onCreate; there is no reload on resume.
     */
    private GetListTask getListTask = new GetListTask(this);
    private String url="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibition_schedule);
        CrashHandler.getInstance().init(this);
        img = (ImageView)findViewById(R.id.img);
        back_login = (ImageView)findViewById(R.id.back_login);
        getListTask.execute();
        CloseTheCurrent();
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImagePreviewActivity.open(ExhibitionScheduleActivity.this, url);
            }
        });

    }

    //关闭当前页面
    private void CloseTheCurrent() {
        // Looks up the same back button again; the onCreate lookup is overwritten with the same
        // view.
        back_login = (ImageView)findViewById(R.id.back_login);
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class GetListTask extends AsyncTask<String, Void, String> {
        private Context mContext;

        public GetListTask(Context mContext){
            this.mContext = mContext;
        }


        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String> map = new HashMap<>();
                OkHttpReleaseUtil okHttpReleaseUtil = OkHttpReleaseUtil.getInstance();
                jsonObject = okHttpReleaseUtil.postData("https://app.chinajoy.net/exhibition/schedule",map);
                // A non-empty code must be an Integer for the cast. Otherwise the catch swallows
                // the exception and no toast is shown.
                if (!jsonObject.optString("code").equals("")) {
                    if ((Integer)jsonObject.get("code") != 200) {
                        final String msg = jsonObject.optString("msg");
                        // doInBackground runs off the UI thread, so the toast is posted back with
                        // runOnUiThread.
                        runOnUiThread(() -> Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT).show());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The result is not used; onPostExecute reads the shared jsonObject field instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (isDestroyed()) return; // left before the reply: nothing is shown, as for a cancelled task
            // "data" holds the image URL. optString yields "" if it is missing, as does a reply
            // that was not JSON (jsonObject left null).
            url = jsonObject == null ? "" : jsonObject.optString("data");
            Glide.with(mContext).load(url).into(img);
        }
    }
}
