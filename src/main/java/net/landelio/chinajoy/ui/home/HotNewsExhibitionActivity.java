/*
 * Lists news items of one topic in a pull-to-refresh list, ten per page. onCreate reads the topic
 * name and id from the Intent. init then starts the first load and wires pull down to clear the
 * list and reload page 1, and pull up to ask for the next page. Each load is a new getHotNewsList,
 * which posts page, limit and typeId, builds HotNews entities in the background and appends them
 * to testDataList in onPostExecute. The adapter, created on the first completion, reads that same
 * list, and tapping a row opens the detail screen with the item's id and the topic name.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.statusbar.StatusBarUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotNewsExhibitionActivity extends LanguageBaseActivity {
    private HotNewsAdapter hotNewsAdapter;
    ImageView image;
    TextView time,title;
    private ImageView login_back;
    private Context mContext;
    private getHotNewsList getHotNewsList = new getHotNewsList(this);
    private PullToRefreshListView hot_news_list;
    private JSONObject jsonObject;
    net.landelio.chinajoy.entity.HotNews hotNewsEntity = new net.landelio.chinajoy.entity.HotNews();
    private TextView title_text;
    /**
     * Current page: pull up increments it, pull down resets it to 1, and a failed load rolls an
     * increment back.
     */
    private int page = 1;
    private int limit =10;
    private String typeId;
    private String name;
    /**
     * Backing list for the adapter; it is cleared on pull down and filled in onPostExecute, both
     * on the main thread.
     */
    private List<net.landelio.chinajoy.entity.HotNews> testDataList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setDarkMode(this);
        setContentView(R.layout.activity_hot_news_exhibition);
        title_text = findViewById(R.id.title_text);
        login_back = (ImageView) findViewById(R.id.back_login);
        hot_news_list = findViewById(R.id.hot_news_list);
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        // An empty name keeps the layout's title; a missing extra is null, passes this check and
        // is set as the text.
        if (!"".equals(name)){
            title_text.setText(name);
        }
        // Sent as typeId with every page request.
        typeId = intent.getStringExtra("id");
        init();
        CloseTheCurrent();
        hot_news_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HotNewsExhibitionActivity.this,HotNewsExhibitionDeatilActivity.class);
                Bundle bundle = new Bundle();
                // The pull-to-refresh header occupies position 0
                bundle.putString("newsId",testDataList.get(position-1).getId().toString());
                bundle.putString("name",name);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
    //关闭当前页面
    private void CloseTheCurrent(){
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    public void init(){
        getHotNewsList = new getHotNewsList(this);
        // Executed with no arguments, but doInBackground reads the page and limit fields rather
        // than its arguments, so this still asks for page 1 of 10.
        getHotNewsList.execute();
        //实现上拉下拉刷新加载
        hot_news_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing before the reload makes the refreshed page replace the rows instead of
                // being appended after them; notifying at once keeps the list from showing rows
                // that were just removed.
                testDataList.clear();
                if (hotNewsAdapter != null) {
                    hotNewsAdapter.notifyDataSetChanged();
                }
                getHotNewsList = new getHotNewsList(HotNewsExhibitionActivity.this);
                page=1;
                getHotNewsList.execute(page,limit);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; on failure onPostExecute steps it back, so the
                // next pull asks for the same page.
                page++;
                getHotNewsList = new getHotNewsList(HotNewsExhibitionActivity.this);
                getHotNewsList.execute(page,limit);
            }
        });

        //下拉刷新文案
        ILoadingLayout startLabels = hot_news_list
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));//刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下拉达到一定距离时，显示的提示

        //上拉加载更多文案
        ILoadingLayout endLabels = hot_news_list.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));//加载时
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));// 上拉达到一定距离时，显示的提示
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Fetches one page and appends its items to testDataList in onPostExecute. Each load needs a
     * new instance.
     */
    public class getHotNewsList extends AsyncTask<Integer, Void, String> {
        /**
         * Used for the toast and when the adapter is first created.
         */
        private Context mContext;
        private List<net.landelio.chinajoy.entity.HotNews> loaded = new ArrayList<>();
        private String message;
        private boolean failed;

        public getHotNewsList(Context mContext){
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(Integer... strings) {

            try {
                Map<String,String> params = new HashMap<>();
                params.put("page", page+"");
                params.put("limit" , limit +"");
                params.put("typeId",typeId);
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expo-news.example/news/more/list" , params );
                if (jsonObject.optString("code") != null ){
                    // get throws when code is missing, and the cast needs an integer; either error
                    // is caught below and marks the load failed.
                    final int i = (int) jsonObject.get("code");
                    if ( i == 200 ){
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // A 200 reply with an empty data array leaves loaded empty and failed
                        // false, so nothing is added and page keeps its increment.
                        if (jsonArray.length() > 0) {
                            for (int j = 0; j < jsonArray.length(); j++) {

                                // The local name hides the outer jsonObject field inside this
                                // loop; each element is reparsed from its text form.
                                org.json.JSONObject jsonObject = new org.json.JSONObject(jsonArray.get(j).toString());
                                net.landelio.chinajoy.entity.HotNews hotNewsEntity = new net.landelio.chinajoy.entity.HotNews();
                                hotNewsEntity.setDate(jsonObject.optString("date"));
                                hotNewsEntity.setImage(jsonObject.optString("image"));
                                hotNewsEntity.setTitle(jsonObject.optString("title"));
                                // optInt gives 0 when id is missing.
                                hotNewsEntity.setId(jsonObject.optInt("id"));
                                loaded.add(hotNewsEntity);
                            }
                        }
                    }else {
                        // a network failure also comes as a non-200 code; shown by onPostExecute
                        message = jsonObject.optString("msg");
                        failed = true;
                    }
                }

            }catch (Exception e){
                failed = true;
                e.printStackTrace();
            }
            // String.valueOf turns a null field into the text "null", so the log in onPostExecute
            // still gets a string.
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("加载热门资讯数据",result.toString());
            super.onPostExecute(result);
            // Entities built before a failure are dropped, because loaded is only added when
            // failed is false.
            if (failed) {
                // the failed page is requested again on the next pull
                if (page > 1) {
                    page--;
                }
                if (message != null) {
                    Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                }
            } else {
                testDataList.addAll(loaded);
            }
            // Built once over testDataList itself, so later clear and addAll calls show after
            // notifyDataSetChanged.
            if (hotNewsAdapter == null) {
                hotNewsAdapter = new HotNewsAdapter(mContext,R.layout.activity_hot_news_exhibition_item,testDataList);
                hot_news_list.setAdapter(hotNewsAdapter);
            }
            // Runs on success and on failure alike, so the header or footer never stays in the
            // refreshing state.
            hot_news_list.onRefreshComplete();
            hotNewsAdapter.notifyDataSetChanged();
        }
    }
    /**
     * HotNews is a type parameter here, not the entity class. convert ignores t and reads each row
     * from testDataList by position, which lines up because the adapter was built over that list.
     */
    public class HotNewsAdapter<HotNews> extends MyAdapter<HotNews> {

        public HotNewsAdapter(Context context, int layoutRes, List<HotNews> datas) {
            super(context, layoutRes, datas);
        }

        @Override
        public void convert(ViewHolder holder, HotNews t, int position) {
            holder.setImage(R.id.hot_news_image,testDataList.get(position).getImage());
            holder.setText(R.id.hot_news_title, testDataList.get(position).getTitle());
            holder.setText(R.id.hot_news_data, testDataList.get(position).getDate());
        }


    }
}
