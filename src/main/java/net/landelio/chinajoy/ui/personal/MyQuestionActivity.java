/*
 * Shows a list of question titles loaded from the server and opens the details screen for the
 * tapped one. initUI builds a QuickAdapter that shows each QuestionCategory's title, switches to
 * the loading state and calls loadData. The request callback either hands the parsed list to
 * updateView or shows the error state with a toast.
 */
package net.landelio.chinajoy.ui.personal;

import android.widget.ListView;

import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.adapter.BaseAdapterHelper;
import net.landelio.chinajoy.adapter.QuickAdapter;
import net.landelio.chinajoy.entity.bean.QuestionCategory;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.util.HashMapParams;
import net.landelio.chinajoy.util.JsonHelper;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.ToastHelper;

public class MyQuestionActivity extends BaseActivity {
    private String question;
    private ListView listView;
    private QuickAdapter<QuestionCategory> adapter;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_my_question;
    }

    @Override
    public void initUI() {
        initTitleBar(R.string.my_firstPage_Investigation_files, null);

        listView = (ListView) findViewById(R.id.Question_list);
        adapter = new QuickAdapter<QuestionCategory>(activity, R.layout.activity_my_question_list) {
            @Override
            protected void convert(BaseAdapterHelper helper, QuestionCategory item) {
                helper.setText(R.id.question_text,item.title);
            }
        };
        listView.setAdapter(adapter);
        // The click position counts header views, so their number is subtracted to get the adapter
        // index; the chosen item's id is passed to the details screen.
        listView.setOnItemClickListener((parent, view, position, id) -> MyQuestionDetailsActivityF.open(activity,adapter.getItem(position- listView.getHeaderViewsCount()).id));
        // Loading is shown before the request so the container never sits blank while waiting.
        getStateLayout(R.id.container).showLoading();
        loadData();
    }

    private void loadData() {
        // The request carries an empty parameter map.
        HashMapParams mapParams = new HashMapParams();

        OkHttpUtil.getInstance().postDataAsyn("https://app.expo-site.example/user/questionList", mapParams, new OkHttpUtil.NetCall() {
            @Override
            public void success(ResponseBody body) {
                // A response that is not ok is handled like a network failure: error layout plus
                // the server's message as a toast.
                if (body.isOk()) {
                    List<QuestionCategory> list = JsonHelper.json2ListBean(body.strData, QuestionCategory.class);
                    updateView(list);
                } else {
                    getStateLayout(R.id.container).showError();
                    ToastHelper.showToast(body.msg);
                }
            }

            @Override
            public void failed(String s) {
                getStateLayout(R.id.container).showError();
                ToastHelper.showToast(s);
            }

        });
    }

    /**
     * A null or empty list switches to content with no rows. A non-empty list switches to
     * content and fills the adapter.
     */
    private void updateView(List<QuestionCategory> list) {
        if (list != null&&list.size()>0) {
            getStateLayout(R.id.container).showContent();
            adapter.setNewData(list);
        } else {
            getStateLayout(R.id.container).showContent();
        }
    }

}
