/*
 * Shows a pull-to-refresh list of certificate applications for the exhibition stored under "pid"
 * in the user preferences, and opens a review screen when a row is tapped. initUI wires the
 * refresh listener, the adapter and the click handler, then starts the first load. loadData posts
 * the request, and its callback stops the refresh spinner and passes the parsed list to
 * updateView, which replaces the adapter contents. Coming back from the detail screen reloads the
 * list, and onDestroy cancels the latest pending request.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.adapter.BaseAdapterHelper;
import net.landelio.chinajoy.adapter.QuickAdapter;
import net.landelio.chinajoy.callback.StartForResultListener;
import net.landelio.chinajoy.entity.bean.CertificateItem;
import net.landelio.chinajoy.entity.bean.CertificateListMode;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.HashMapParams;
import net.landelio.chinajoy.util.JsonHelper;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.ToastHelper;
import net.landelio.chinajoy.util.UserSharedHelper;

import okhttp3.Call;

public class CertificateExamineActivity extends BaseActivity {

    PullToRefreshListView refreshListView;
    ListView listView;
    QuickAdapter<CertificateItem> adapter;

    /**
     * Holds only the request from the most recent loadData call, because each call overwrites it,
     * so onDestroy can cancel just that one.
     */
    Call call;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_certificate_examine;
    }


    @Override
    public void initUI() {
        initTitleBar(R.string.certificate_examine, null);

        refreshListView = findViewById(R.id.refresh_listview);
        // A pull gesture reloads the whole list from scratch rather than fetching another page.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

        // The inner ListView carries the adapter and any header rows that the pull-to-refresh view
        // adds.
        listView = refreshListView.getRefreshableView();

        // Each row shows the applicant name and creation time, plus a state label whose text and
        // colour both come from the item.
        adapter = new QuickAdapter<CertificateItem>(activity, R.layout.activity_certificate_examine_list) {
            @Override
            protected void convert(BaseAdapterHelper helper, CertificateItem item) {
                helper.setText(R.id.apply_person_val, item.name)
                        .setText(R.id.apply_time_val, item.createTime)
                        .setText(R.id.apply_state_val, item.getState())
                        .setTextColor(R.id.apply_state_val, item.getStateColor());
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts header rows, so they are subtracted to get the adapter
                // index; for example, position 1 with one header maps to item 0.
                int pos = position - listView.getHeaderViewsCount();

                CertificateItem item = adapter.getItem(pos);
                // The listener reloads the list whatever result code comes back, so the list is
                // refreshed even if nothing was approved or rejected.
                CertificateExamineDetailActivity.open(activity, item.id, new StartForResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        loadData();
                    }
                });
            }
        });

        loadData();
    }

    private void loadData() {
        String url = "https://app.expo-host.example/apply/List";

        // The request always sends type "1" together with the exhibition id read from the
        // preferences.
        HashMapParams params = new HashMapParams()
                .add("exhibitionId", new UserSharedHelper().read().get("pid"))
                .add("type", "1");

        call = OkHttpUtil.getInstance().postDataAsyn(url, params, new OkHttpUtil.NetCall() {
            @Override
            public void success(ResponseBody response) {
                try {
                    // The spinner is stopped before parsing, so it ends even if parsing throws.
                    refreshListView.onRefreshComplete();
                    if (response.isOk()) {
                        CertificateListMode mode = (CertificateListMode) JsonHelper.json2Bean(response.strData, CertificateListMode.class);
                        updateView(mode.applyListData);

                        // Returning here keeps the error toast below from showing after a
                        // successful load.
                        return;
                    }

                    ToastHelper.showToast(response.msg);

                } catch (Exception e) {
                    // A parsing failure is only logged, and the list keeps its previous rows.
                    e.printStackTrace();

                }
            }

            @Override
            public void failed(String e) {
                refreshListView.onRefreshComplete();
                ToastHelper.showToast(e);
            }
        });
    }

    private void updateView(List<CertificateItem> data) {
        // Replaces the rows rather than appending, which matches a full reload on each pull.
        adapter.setNewData(data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (call != null) {
            call.cancel();
        }
    }
}
