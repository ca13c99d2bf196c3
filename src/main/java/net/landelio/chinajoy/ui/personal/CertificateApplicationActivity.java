/*
 * Lists this user's certificate applications for the stored exhibition, with pull-to-refresh, a
 * retry action and an empty-state layout. Every refresh path calls loadData: pull-down, retry, and
 * return from the apply, staff and edit screens. loadData posts the exhibition id asynchronously
 * and reads typeFlag from the same payload to decide whether tv_menu (new application) is shown.
 * It then parses the payload again into CertificateListMode for the staff flag and the rows, which
 * updateView puts into the QuickAdapter. The pending Call is kept so onDestroy can cancel it.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.adapter.BaseAdapterHelper;
import net.landelio.chinajoy.adapter.QuickAdapter;
import net.landelio.chinajoy.callback.StartForResultListener;
import net.landelio.chinajoy.entity.bean.CertificateItem;
import net.landelio.chinajoy.entity.bean.CertificateListMode;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.ui.view.StateLayout;
import net.landelio.chinajoy.util.HashMapParams;
import net.landelio.chinajoy.util.JsonHelper;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.ToastHelper;
import net.landelio.chinajoy.util.UserSharedHelper;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 证书申请  记录列表
 */
public class CertificateApplicationActivity extends BaseActivity {
    PullToRefreshListView refreshListView;
    QuickAdapter<CertificateItem> adapter;
    ListView listView;
    private TextView tv_menu;
    /**
     * Only the most recent loadData request is kept, and it is the one cancelled when the activity
     * is destroyed.
     */
    Call call;
    private String typeFlag;
    /**
     * Cached from the last successful load so updateView can decide the staff button's visibility
     * in its empty branch.
     */
    private String staff;
    private ImageView back_login;
    private LinearLayout application_layout;

    @Override
    public void initUI() {
        tv_menu = (TextView) findViewById(R.id.tv_menu);
        back_login = (ImageView) findViewById(R.id.back_login);
        application_layout = (LinearLayout) findViewById(R.id.application_layout);

        back_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_listview);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });
        listView = refreshListView.getRefreshableView();
        // Each row shows the applicant name, creation time and state text, coloured by the item's
        // own state colour.
        listView.setAdapter(adapter = new QuickAdapter<CertificateItem>(activity,
                R.layout.activity_certificate_application_list) {
            @Override
            protected void convert(BaseAdapterHelper helper, CertificateItem item) {
                helper.setText(R.id.apply_person_val, item.name)
                        .setText(R.id.apply_time_val, item.createTime)
                        .setText(R.id.apply_state_val, item.getState())
                        .setTextColor(R.id.apply_state_val, item.getStateColor());
            }
        });
        findViewById(R.id.tvBtn_staff).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any result from the staff screen, including a cancel, triggers a reload.
                startActivityForResult(CertificateExamineActivity.class, new StartForResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        loadData();
                    }
                });
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so the header count is subtracted to get
                // the adapter index: with one header, tapping position 1 reads item 0.
                CertificateItem item = adapter.getItem(position - listView.getHeaderViewsCount());
                if (item == null) {
                    return;
                }
                // Items with flag "1" open the editable form and reload on return; any other flag
                // opens the read-only detail screen, which does not trigger a reload.
                if ("1".equals(item.flag)) {
                    //临时通行证申请修改界面
                    TemporaryPermitApplyActivity.open(activity, item.id, new StartForResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            loadData();
                        }
                    });
                } else {
                    //临时通行证申请详情界面
                    TemporaryPermitApplyDetailActivity.open(activity, item.id);
                }
            }
        });
        // The loading state stays up until a response arrives, and a failed load switches to the
        // error view, whose retry runs loadData.
        getStateLayout(R.id.view_content).showLoading();
        getStateLayout(R.id.view_content).setRetryAction(new StateLayout.Action() {
            @Override
            public void retry(View v) {
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        call = OkHttpUtil.getInstance().postDataAsyn("https://app.expo.example/apply/List", new HashMapParams()
                .add("exhibitionId", new UserSharedHelper().read().get("pid")), new OkHttpUtil.NetCall() {
            @Override
            public void success(ResponseBody body) {
                try {
                    // Called first so the pull-to-refresh spinner stops whether the body reports
                    // success or not.
                    refreshListView.onRefreshComplete();
                    if (body.isOk()) {
                        JSONObject object;

                        String result = body.strData.toString();

                        Log.i("result=====", result);
                        object = new JSONObject(result);
                        // optString returns "" for a missing key, so a payload without typeFlag
                        // hides tv_menu instead of throwing.
                        typeFlag = object.optString("typeFlag");

                        // The listener is set again on each load with typeFlag "0"; each time it
                        // replaces the previous one rather than adding to it.
                        if (typeFlag.equals("0")) {
                            tv_menu.setVisibility(View.VISIBLE);
                            tv_menu.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    startActivityForResult(TemporaryPermitApplyActivity.class, new StartForResultListener() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            loadData();
                                        }
                                    });
                                }
                            });
                        } else {
                            tv_menu.setVisibility(View.GONE);
                        }
                        // The same strData is parsed a second time into the typed model; a parse
                        // failure lands in the catch below and shows the error view.
                        CertificateListMode mode = JsonHelper.json2Bean(body.strData, CertificateListMode.class);
                        staff = mode.staff;
                        // The staff button is shown only when mode.staff is exactly "1".
                        findViewById(R.id.tvBtn_staff).setVisibility("1".equals(mode.staff) ? View.VISIBLE : View.GONE);
                        updateView(mode.applyListData);
                    } else {
                        // A non-OK body shows the server's message and the content view, and the
                        // previous rows stay in the adapter.
                        ToastHelper.showToast(body.msg);
                        getStateLayout(R.id.view_content).showContent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    getStateLayout(R.id.view_content).showError();
                }

            }

            @Override
            public void failed(String errorMsg) {
                // Network failures stop the spinner and show the error view, from which retry
                // reloads.
                refreshListView.onRefreshComplete();
                ToastHelper.showToast(errorMsg);
                getStateLayout(R.id.view_content).showError();
            }
        });
    }

    private void updateView(List<CertificateItem> datas) {
        // An empty or null list clears the adapter data and shows application_layout instead.
        if (datas != null && datas.size() > 0) {
            getStateLayout(R.id.view_content).showContent();
            application_layout.setVisibility(View.GONE);
            adapter.setNewData(datas);
        } else {
            // The staff button's visibility is set again here from the cached staff value, which
            // loadData stored just before calling updateView.
            findViewById(R.id.tvBtn_staff).setVisibility("1".equals(staff) ? View.VISIBLE : View.GONE);
            getStateLayout(R.id.view_content).showContent();
            adapter.setNewData(new ArrayList<CertificateItem>());
            application_layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the pending request on destroy stops its callbacks from running against views
        // that have been torn down.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_certificate_application;
    }
}
