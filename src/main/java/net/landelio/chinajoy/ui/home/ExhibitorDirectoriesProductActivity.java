/*
 * Shows a paged, pull-to-refresh list of exhibition products for the exhibition id kept in shared
 * preferences, with a row of type-filter buttons above it. onCreate starts two AsyncTasks. GetType
 * fills typeList and then rebuilds the button row through TypeInit. GetList posts exhibitionId,
 * gameTypeId, page and limit, and appends the parsed rows to datalist. The activity fields page,
 * gameTypeId and datalist are shared state that GetList reads on its background thread, so each
 * caller sets them and then runs a fresh GetList. Tapping a row opens the product detail screen,
 * and tapping the title opens search.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.MyFavoriteCollection;
import net.landelio.chinajoy.entity.ZhSonSelect;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.MyAdapter;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExhibitorDirectoriesProductActivity extends LanguageBaseActivity {
    private ImageView login_back;
    /**
     * Shared by GetList and GetType: each background run overwrites it with its own response, and
     * it is only read inside doInBackground.
     */
    private JSONObject jsonObject; //服务端返回来的json全部内容
    private GetList getList;
    private GetType getType;
    private Context mContext;
    /**
     * Filled by GetType; TypeInit adds one button per entry in the same order, so button index i
     * in btn_forEach matches typeList.get(i).
     */
    private List<ZhSonSelect> typeList = new ArrayList<>();
    private String pid;
    /**
     * Page number sent to the server, starting at 1. Pull-down and filter taps reset it to 1;
     * pull-up increments it before loading.
     */
    private int page = 1;
    private int limit = 10;
    private List<MyFavoriteCollection> datalist = new ArrayList<>();
    private PullToRefreshListView listView;
    private MyListAdapter myListAdapter;
    private LinearLayout btn_forEach;
    private LinearLayout mLinearLayout;
    private LinearLayout layout;
    /**
     * Sent as gameTypeId with every list request; it stays empty until a filter button is picked.
     */
    private String gameTypeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_directories_product);
        mContext = this;
        getType = new GetType(mContext);
        getList = new GetList(mContext);
        mLinearLayout = (LinearLayout) findViewById(R.id.btn_forEach);
        // Exhibition id stored in shared preferences under "pid", sent as exhibitionId with every
        // list request.
        pid = (String) new UserSharedHelper().read().get("pid");
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        init();
        CloseTheCurrent();
        JumpToOther();
        toSearch();
        // typeList is usually still unfilled here, so this mostly clears the row. The real buttons
        // are built when GetType finishes and calls TypeInit again.
        TypeInit();

    }

    private void JumpToOther() {
        listView = (PullToRefreshListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExhibitorDirectoriesProductActivity.this, ExhibitorProductDetailsActivity.class);
                // The pull-to-refresh list counts its header view in the positions, so the first
                // product arrives as position 1 and maps to datalist index 0.
                intent.putExtra("exhibitorParticularsId", datalist.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    private void CloseTheCurrent() {
        login_back = (ImageView) findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExhibitorDirectoriesProductActivity.this.finish();
            }
        });
    }

    private void toSearch() {
        layout = (LinearLayout) findViewById(R.id.title_text);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExhibitorDirectoriesProductActivity.this, ExhibitorDirectoriesProductSearchActivity.class);
                startActivity(intent);
            }
        });
    }

    private void TypeInit() {
        btn_forEach = (LinearLayout) findViewById(R.id.btn_forEach);
        // Clears old buttons so a second call, from GetType's onPostExecute, does not duplicate
        // the row.
        btn_forEach.removeAllViews();
        for (int i = 0; i < typeList.size(); i++) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_btn, null);
            Button button = (Button) linearLayout.findViewById(R.id.add_button);
            button.setText(typeList.get(i).getName());
            button.setHeight(55);
            btn_forEach.addView(linearLayout);
        }
        // Wires the buttons in a second pass over the children, each listener capturing its own
        // button as bt.
        for (int i = 0; i < btn_forEach.getChildCount(); i++) {
            final Button bt = (Button) btn_forEach.getChildAt(i).findViewById(R.id.add_button);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the button that is already selected reloads from page 1 with
                    // gameTypeId emptied, which drops the type filter.
                    if (bt.isSelected()) {
                        datalist.clear();
                        page = 1;
                        gameTypeId = "";
                        getList =new GetList(mContext);
                        getList.execute();
                    } else {
                        for (int i = 0; i < btn_forEach.getChildCount(); i++) {
                            Button button = (Button) btn_forEach.getChildAt(i).findViewById(R.id.add_button);
                            button.setSelected(false);
                        }
                        bt.setSelected(true);
                        // Finds the index of the newly selected button and uses it to pick the
                        // type id. For example, tapping the third button sets gameTypeId to
                        // typeList.get(2).getId().
                        for (int i = 0; i < btn_forEach.getChildCount(); i++) {
                            Button button = (Button) btn_forEach.getChildAt(i).findViewById(R.id.add_button);
                            if (button.isSelected()) {
                                datalist.clear();
                                page = 1;
                                gameTypeId = typeList.get(i).getId();
                                // A new task is created because an AsyncTask instance can be
                                // executed only once.
                                getList =new GetList(mContext);
                                getList.execute();
                            }
                        }
                    }
                }
            });
        }
    }


    public void init() {
        // Both requests start at once. doInBackground ignores its arguments and reads page, limit
        // and gameTypeId from the activity fields instead.
        getType.execute();
        getList.execute();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            //自定义的上下拉刷新相关抽象接口OnRefreshListener2<ListView
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                datalist.clear();
                getList =new GetList(mContext);
                page = 1;
                // The page and limit arguments are not read by doInBackground; the fields just set
                // are what gets sent.
                getList.execute(page, limit);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
                page++;
                getList =new GetList(mContext);
                getList.execute(page, limit);
            }
        });

        //以下对上拉加载和下拉刷新的UI进行修改
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);// 获取到顶部刷新布局，用于修改
        startLabels.setPullLabel(getResources().getString(R.string.drop_down_refresh));// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel(getResources().getString(R.string.refreshing));// 刷新时
        startLabels.setReleaseLabel(getResources().getString(R.string.let_go_of_refresh));// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);// 获取到底部局，用于修改
        endLabels.setPullLabel(getResources().getString(R.string.pull_up_loading));// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel(getResources().getString(R.string.is_loading));// 刷新时
        endLabels.setReleaseLabel(getResources().getString(R.string.release_the_load));// 上拉达到一定距离时，显示的提示
    }

    @Override
    public void onDestroy() {
        // Cancelling the running tasks keeps their onPostExecute from touching views after the
        // activity is destroyed.
        getList.cancel(true);
        getType.cancel(true);
        super.onDestroy();
    }

    public class GetList extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        /**
         * Rows are collected here on the background thread and merged into datalist only in
         * onPostExecute, on the UI thread, where the adapter reads it.
         */
        private List<MyFavoriteCollection> loaded = new ArrayList<>();
        private String msg;

        public GetList(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("exhibitionId", pid);
                params.put("gameTypeId", gameTypeId);
                params.put("page", page + "");
                params.put("limit", limit + "");
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/exhibitions", params);
                // optString yields an empty string when "code" is absent, in which case nothing is
                // parsed and no message is shown. A code that is not an Integer makes the cast
                // below throw, and the catch swallows it.
                if ("".equals(jsonObject.optString("code"))) {
                } else if ((Integer) jsonObject.get("code") == 200) { //返回的是true
                    // Each element must carry name, type, gameType, id and img. A missing key
                    // throws JSONException and stops the loop, and the rows already added to
                    // loaded are still shown.
                    JSONArray jsonArray = new JSONArray(jsonObject.get("data").toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        MyFavoriteCollection bean = new MyFavoriteCollection();
                        JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                        bean.setTitle(jsonObject.get("name").toString());
                        bean.setFrom(new JSONObject(jsonArray.get(i).toString()).get("type").toString());
                        bean.setGameType(new JSONObject(jsonArray.get(i).toString()).get("gameType").toString());
                        bean.setId(new JSONObject(jsonArray.get(i).toString()).get("id").toString());
                        bean.setSite1(new JSONObject(jsonArray.get(i).toString()).get("img").toString());
                        loaded.add(bean);
                    }
                } else {
                    // Set only for a non-200 code, then shown as a toast in onPostExecute.
                    msg = jsonObject.optString("msg");
                }
            } catch (Exception e) {
                // Network and parse failures are only printed. onPostExecute still runs with
                // whatever loaded holds.
                e.printStackTrace();
            }
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String result) {
            // Appends rather than replaces; callers clear datalist beforehand when starting again
            // from page 1.
            datalist.addAll(loaded);
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            // The adapter is created once, on the first result, and bound to the datalist object
            // itself. Later clear and addAll calls therefore only need notifyDataSetChanged.
            if (myListAdapter == null) {
                myListAdapter = new MyListAdapter<MyFavoriteCollection>(ExhibitorDirectoriesProductActivity.this, R.layout.collection_list_2, datalist);
                listView.setAdapter(myListAdapter);
            }
            // Hides the header or footer loading indicator left by a pull gesture.
            listView.onRefreshComplete();
            myListAdapter.notifyDataSetChanged();
        }
    }

    public class GetType extends AsyncTask<Integer, Void, String> {
        private Context mContext;
        private String msg;

        public GetType(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.example/exhibitions/type", params);
                // Uses the same code handling as GetList: an absent code is ignored, 200 is
                // parsed, and anything else becomes a toast message.
                if ("".equals(jsonObject.optString("code"))) {
                } else if ((Integer) jsonObject.get("code") == 200) { //返回的是true
                    JSONArray jsonArray = new JSONArray(jsonObject.get("data").toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ZhSonSelect bean = new ZhSonSelect();
                        bean.setId(new JSONObject(jsonArray.get(i).toString()).get("id").toString());
                        bean.setName(new JSONObject(jsonArray.get(i).toString()).get("name").toString());
                        // Appends on the background thread; typeList is not cleared first, so its
                        // contents accumulate across runs.
                        typeList.add(bean);
                    }
                } else {
                    msg = jsonObject.optString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return String.valueOf(jsonObject);
        }

        @Override
        protected void onPostExecute(String result) {
            if (msg != null) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
            // Rebuilds the filter row from the freshly filled typeList on the UI thread.
            TypeInit();

        }
    }

    /**
     * The type parameter is named MyFavoriteCollection and hides the entity class of that name.
     * convert therefore reads each row from datalist by position rather than through t.
     */
    private class MyListAdapter<MyFavoriteCollection> extends MyAdapter<MyFavoriteCollection> {
        public MyListAdapter(Context context, int layoutId, List datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(MyAdapter.ViewHolder holder, MyFavoriteCollection t, int position) {
            //拿到每个item的数据
            if(!"".equals(datalist.get(position).getSite1())) {
                // Image loading is skipped when the item's img field came back empty.
                holder.setImage(R.id.img_icon, datalist.get(position).getSite1());
            }
            // Title text comes from the item's name, the secondary line from its type, and the
            // content line from its gameType.
            holder.setText(R.id.tv_title, datalist.get(position).getTitle());
            holder.setText(R.id.tv_content2, datalist.get(position).getFrom());
            holder.setText(R.id.tv_content, datalist.get(position).getGameType());
        }
    }
}
