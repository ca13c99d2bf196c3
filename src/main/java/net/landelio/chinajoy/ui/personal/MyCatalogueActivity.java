/*
 * Shows a paged list of catalogue entries fetched from a remote endpoint: pulling down reloads
 * from the first page, and pulling up appends the next page. onCreate binds the views and calls
 * init, which starts the first GetCatalogueTask and registers the pull listeners. Each task posts
 * page and limit in the background and parses the response's data array into Catalogue rows. On
 * the UI thread it appends those rows to testDataList, which CatalogueAdapter reads directly, then
 * refreshes the list. The page field is shared by all tasks: each pull changes it before a
 * request, and a failed page steps it back.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.Catalogue;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.ui.home.ExhibitorDirectoriesDeailActivity;
import net.landelio.chinajoy.util.OkHttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCatalogueActivity extends LanguageBaseActivity {


    private Context mContext;
    private ImageView back_login, image, login_back;
    private TextView title, content, content2;
    private PullToRefreshListView myCatalogue_list;
    private CatalogueAdapter catalogueAdapter;//会刊适配器


    /**
     * Shared by every load task and by CatalogueAdapter; pages are appended in the order their
     * tasks finish, and a pull-down clears it before reloading.
     */
    private List<Catalogue> testDataList = new ArrayList<>();//会刊集合
    private Catalogue catalogue = new Catalogue();//会刊
    /**
     * Holds the last response, written on the background thread inside doInBackground and read
     * there to build the rows.
     */
    private JSONObject jsonObject;//会刊接口返回数据
    /**
     * The task started most recently; each refresh overwrites it, and onDestroy cancels the one it
     * holds.
     */
    private GetCatalogueTask getCatalogue;
    /**
     * The opening request sends page 1. Pull-down resets it to 1 and each pull-up adds 1.
     */
    private int page = 1;//页数


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_catalogue);


        myCatalogue_list=findViewById(R.id.myCatalogue_list);
        back_login = findViewById(R.id.back_login);


        List<Catalogue> list = new ArrayList<>();
        // Must run after myCatalogue_list is looked up, because init registers the refresh
        // listener and loading labels on that view.
        init();


        // The back image closes this screen.
        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

    }

    private void CloseTheCurrent() {
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //数据请求加载
    public void init() {
        // A new task is made for each request because an AsyncTask instance can be executed only
        // once.
        getCatalogue = new GetCatalogueTask(this);
        // Requests the opening page with 10 rows per page; the two integers reach doInBackground
        // as page and limit.
        getCatalogue.execute(page, 10);
        //会刊列表设置上拉下拉监听事件
        myCatalogue_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The old rows are dropped and the adapter notified before the reload, so page 1
                // replaces the list instead of being appended to it.
                testDataList.clear();
                if (catalogueAdapter != null) {
                    catalogueAdapter.notifyDataSetChanged();
                }
                getCatalogue = new GetCatalogueTask(mContext);
                // The page is reset before execute, which takes the value at call time.
                page = 1;
                getCatalogue.execute(page, 10);


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Moves to the next page before requesting it; for example, if page 3 fails,
                // onPostExecute steps page back to 2 and the next pull-up asks for 3 again.
                page += 1;
                getCatalogue = new GetCatalogueTask(mContext);
                getCatalogue.execute(page, 10);


            }
        });


        //刷新时显示的文字
        ILoadingLayout startLabels = myCatalogue_list.getLoadingLayoutProxy(true, false);// 得到下拉标签
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下拉达到一定距离时，显示的提示


        // The end proxy sets the labels of the footer shown while pulling up to load more.
        ILoadingLayout endLabels = myCatalogue_list.getLoadingLayoutProxy(false, true);// 得到上拉标签
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));// 加载时
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));// 上拉达到一定距离时，显示的提示


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the task held in getCatalogue; a cancelled AsyncTask does not run onPostExecute,
        // so no rows reach the list after the screen is gone.
        getCatalogue.cancel(true);
    }

    /**
     * 会刊调用
     */
    public class GetCatalogueTask extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        // Rows of this page; they join the adapter's list on the UI thread, in onPostExecute.
        private List<Catalogue> rows = new ArrayList<>();
        /**
         * Text shown as a toast after loading: set when the page has no rows or from the server's
         * msg on a non-200 code.
         */
        private String msg;
        /**
         * Set on a non-200 code or any exception; onPostExecute uses it to step the page counter
         * back.
         */
        private boolean failed;

        public GetCatalogueTask(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(Integer... strings) {
            // The varargs hold page at index 0 and limit at index 1, turned into strings for the
            // form parameters.
            String page = strings[0] + "";
            String limit = strings[1] + "";


            try {
                Map<String, String> params = new HashMap<>();
                params.put("page", page);
                params.put("limit", limit);

                // A blocking post, which is why it runs in doInBackground; the parsed response
                // replaces the activity's jsonObject field.
                jsonObject = OkHttpUtil.getInstance().postData("https://app.chinajoy.net/user/magazineList", params);

                if (jsonObject.optString("code") != null) {
                    // If code is not stored as an integer, the cast throws and the catch below
                    // marks the page as failed.
                    int s = (int) jsonObject.get("code");


                    if (s == 200) {
                        JSONArray data = jsonObject.optJSONArray("data");

                        // An empty page is not marked failed, so the page counter is kept and only
                        // the message is shown.
                        if (data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                // This local jsonObject shadows the field for the loop body; each
                                // array element is parsed as its own object.
                                JSONObject jsonObject = new JSONObject((data.get(i)).toString());
                                Catalogue catalogue = new Catalogue();
                                // Field mapping: exhibitionName to title, companyName and booths
                                // to the two content lines, logo to the image URL, and id is later
                                // passed to the detail screen.
                                catalogue.setTitle(jsonObject.optString("exhibitionName"));
                                catalogue.setId(jsonObject.optInt("id"));
                                catalogue.setContent(jsonObject.optString("companyName"));
                                catalogue.setContent2(jsonObject.optString("booths"));
                                catalogue.setImgUrl(jsonObject.optString("logo"));
                                rows.add(catalogue);
                            }

                        } else {
                            msg = "无数据";
                        }
                    } else {

                        msg = jsonObject.optString("msg");
                        failed = true;
                    }
                }

            } catch (Exception e) {
                // Any exception counts as a failed page; rows parsed before the exception stay in
                // rows and are still added in onPostExecute.
                failed = true;
                e.printStackTrace();
            }


            // The response text goes to onPostExecute only for logging. The parsed rows are
            // in rows, which onPostExecute adds to testDataList.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String s) {
            // String.valueOf turns a null response into the text null, so s itself is never null
            // here.
            Log.i("加载会刊数据完成", s.toString());
            super.onPostExecute(s);
            // The rows join the shared list only here, on the UI thread, so the adapter never sees
            // the list change during a layout pass.
            testDataList.addAll(rows);
            // the failed page is requested again on the next pull
            if (failed && page > 1) {
                // The page > 1 check keeps the counter at 1 or above.
                page--;
            }
            if (msg != null) {
                Toast.makeText(MyCatalogueActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            // The first page sets the adapter; later pages only notify it, so the list keeps its
            // scroll position.
            if (catalogueAdapter == null) {
                catalogueAdapter = new CatalogueAdapter();
                myCatalogue_list.setAdapter(catalogueAdapter);
            }
            // The item listener is registered again after every load and replaces the previous
            // one.
            myCatalogue_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent(MyCatalogueActivity.this, ExhibitorDirectoriesDeailActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen gets the row's id as a string under the key
                    // exhibitionExhibitorId.
                    bundle.putString("exhibitionExhibitorId", String.valueOf(testDataList.get(i - 1).getId()));
                    intent.putExtras(bundle);
                    startActivity(intent);


                }

            });
            // Ends the refresh state so the header or footer loading indicator is hidden.
            myCatalogue_list.onRefreshComplete();
            catalogueAdapter.notifyDataSetChanged();
        }
    }


    //会刊适配器
    class CatalogueAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count follows the shared list directly, so notifyDataSetChanged picks up
            // appended or cleared rows.
            return testDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return testDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            // Row data is read by position from the shared list, while the views below are found
            // on the row being shown.
            Catalogue catalogue1 = testDataList.get(i);
            if (convertView == null) {
                // Inflating with a null parent gives an unattached row view.
                convertView = LayoutInflater.from(MyCatalogueActivity.this).inflate(R.layout.activity_my_catalogue_list, null);
                title = convertView.findViewById(R.id.text1);
                content = convertView.findViewById(R.id.text2);
                content2 = convertView.findViewById(R.id.text3);
                image = convertView.findViewById(R.id.catal_img);


                convertView.setTag(catalogue);
            } else {
                catalogue = (Catalogue) convertView.getTag();
                // 复用的条目需重新取得其自身的控件
                title = convertView.findViewById(R.id.text1);
                content = convertView.findViewById(R.id.text2);
                content2 = convertView.findViewById(R.id.text3);
                image = convertView.findViewById(R.id.catal_img);
            }


            // The three text lines show title, company and booth text for this position.
            title.setText(catalogue1.getTitle());
            content.setText(catalogue1.getContent());
            content2.setText(catalogue1.getContent2());

            // Glide loads the logo URL into the row's image, tied to this activity's lifecycle.
            Glide.with(MyCatalogueActivity.this).load(catalogue1.getImgUrl())
                    .into(image);


            return convertView;
        }


    }


}
