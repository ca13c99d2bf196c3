/*
 * Loads a questionnaire by id, builds one input group per question and posts the answers, after
 * which it either binds a ticket or moves on to payment. initUI picks the flow from the launch
 * extras and starts loadData. Its callback hands the parsed QuestionBean list to updateView, which
 * inflates the views into contentView and gives each one a listener that writes into that
 * question's answer object. The commit button checks every answer, sends them as a JSON array, and
 * on success branches on state. The holder fields set in initUI are read later by commit and
 * BindingTicket, and jsonObject is written on the background thread and read back on the UI
 * thread.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.callback.CustomTextWatcher;
import net.landelio.chinajoy.entity.bean.QuestionBean;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.ui.BaseActivity;
import net.landelio.chinajoy.ui.shop.OrderPayActivity;
import net.landelio.chinajoy.util.HashMapParams;
import net.landelio.chinajoy.util.JsonHelper;
import net.landelio.chinajoy.util.OkHttpUtil;
import net.landelio.chinajoy.util.ScreenHelper;
import net.landelio.chinajoy.util.ToastHelper;
import net.landelio.chinajoy.util.UserSharedHelper;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 选票详情
 */
public class MyQuestionDetailsActivityF extends BaseActivity {

    /**
     * 选票ID
     */
    String id = "";
    String question;
    /**
     * Holds only the detail request from loadData, so that onDestroy can cancel it.
     */
    Call call;
    /**
     * Every generated title, option and input view is appended here, in the order of the server
     * list.
     */
    LinearLayout contentView;
    /**
     * true selects the ticket-binding flow (commit runs BindingTicket); false selects the
     * online-survey flow, which goes on to OrderPayActivity with the order OrderDummyActivity hands
     * over (opened from My questionnaires there is none, and commit only sends the answers).
     */
    boolean state = false;
    /**
     * Filled only in the ticket flow. BindingTicket sends couponId, name, phone as mobile,
     * papersType as idType and papers as idNo, and types decides which screen opens after binding.
     */
    private String name = "", phone = "", papers = "", papersType = "", types = "",couponId="";
    /**
     * Written by BindingTicket.doInBackground on a worker thread and read by its onPostExecute on
     * the UI thread.
     */
    private JSONObject jsonObject;//从后台获取到的json整体数据
    /**
     * Shows the survey name, and is set only in the online-survey branch.
     */
    private TextView diao_cha_title;

    //支付调转回所需要的字段
    private String orderId,camount,cardType,cardNo;

    @Override
    protected void getParams(Bundle bundle) {
        // Bundle.getString returns null when the key is absent, so id is null unless the page was
        // started through open().
        id = bundle.getString("id");
    }

    @Override
    public void initUI() {
        diao_cha_title = (TextView) findViewById(R.id.diao_cha_title);
        initTitleBar(R.string.personal_my_ticket_title, null);
        // With no id extra, the page was started by another flow, and the questionName extra
        // decides which one.
        if ("".equals(id) || id == null) {


            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            String questionName = bundle.getString("questionName");
            // A missing or empty questionName selects the ticket-binding flow.
            if ("".equals(questionName) || questionName == null) {
                //选票
                id = intent.getStringExtra("question");
                name = intent.getStringExtra("name");
                phone = intent.getStringExtra("phone");
                papers = intent.getStringExtra("papers");
                papersType = intent.getStringExtra("papersType");
                types = intent.getStringExtra("type");
                // The coupon to bind arrives under the "ids" key.
                couponId = intent.getStringExtra("ids");
                state = true;
            } else {
                //在线调查
                id = intent.getStringExtra("question");
                // orderId stays null if the caller sent none; commit then only finishes the page
                // instead of opening payment.
                orderId = bundle.getString("orderId");
                camount = bundle.getString("camount");
                cardType = bundle.getString("cardType");
                cardNo = bundle.getString("cardNo");
                diao_cha_title.setText(questionName);
                state = false;
            }

        }
        // contentView must be found before loadData, because updateView fills it from the
        // asynchronous callback.
        contentView = (LinearLayout) findViewById(R.id.view_content);
        getStateLayout(R.id.container).showLoading();
        loadData();
    }

    /**
     * 获取所有的选项
     */
    private void loadData() {
        // Posts questionId and keeps the returned Call for cancellation in onDestroy.
        call = OkHttpUtil.getInstance().postDataAsyn("https://api.ticketing.example/user/question/Detail",
                new HashMapParams().add("questionId", id), new OkHttpUtil.NetCall() {
                    @Override
                    public void success(ResponseBody responseBody) {
                        // The content state is shown before isOk is checked, so a non-ok reply
                        // leaves the content area visible with only the server message as a toast.
                        getStateLayout(R.id.container).showContent();


                                if (responseBody.isOk()) {
                                    // This Gson parses only fields annotated with @Expose, so
                                    // unannotated QuestionBean fields stay at their defaults.
                                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                    List<QuestionBean> list = JsonHelper.json2ListBean(gson, responseBody.strData, QuestionBean.class);
                            updateView(list);
                                } else {
                                    ToastHelper.showToast(responseBody.msg);
                                }


                    }

                    @Override
                    public void failed(String Msg) {
                        ToastHelper.showToast(Msg);

                        // Transport failures switch to the error state. Server-side errors are
                        // handled in success instead.
                        getStateLayout(R.id.container).showError();
                    }
                });
    }

    /**
     * 动态加载生成所有的UI
     *
     * @param list
     */
    private void updateView(List<QuestionBean> list) {
        // An empty or null list shows the empty state and returns before the commit listener is
        // attached.
        if (list == null || list.size() <= 0) {
            getStateLayout(R.id.container).showEmpty();
            return;
        }
        for (QuestionBean item : list) {
            // Type 1 is single choice, 2 is multiple choice and 3 is free text. Other values get
            // no view, but their bean stays in list and is still checked when the answers are
            // committed.
            switch (item.type) {
                case 1:
                    addSinView(item);
                    break;
                case 2:
                    addMulView(item);
                    break;
                case 3:
                    addEdtView(item);
                    break;
            }
        }
        // The listener captures list, so it reads the same beans whose answers the view listeners
        // keep updating.
        findViewById(R.id.btn_commit).setOnClickListener(v -> {

            List<Object> listAnswer = new ArrayList<>();
            for (QuestionBean bean : list) {
                // The first unanswered question stops the commit with a toast and sends nothing.
                // With three questions and the second unanswered, the toast shows and the partly
                // built listAnswer is dropped.
                if (bean.getAnswer().isAnswer() == false) {
                    ToastHelper.showToast(R.string.question_no_complete);
                    return;
                }
                // Answers are collected in server order and serialised as one JSON array with the
                // shared Gson.
                listAnswer.add(bean.getAnswer());
            }
            // commit() is asynchronous; the binding task or the payment screen starts only from its
            // callback once the answers are saved; with neither, that callback ends the page.
            commit(JsonHelper.getGson().toJson(listAnswer));
        });
    }

    /**
     * On success the binding task starts (and ends the page itself), or else the page finishes.
     * The server message is shown whether the result is ok or not.
     */
    private void commit(String json) {
        // The progress bar stays up until one of the two callbacks hides it.
        showProgressBar();
        OkHttpUtil.getInstance().postDataAsyn("https://api.ticketing.example/user/question/edit",
                new HashMapParams().add("questionId", id).add("data", json), new OkHttpUtil.NetCall() {
                    @Override
                    public void success(ResponseBody responseBody) {
                        hideProgressBar();
                        if (responseBody.isOk()) {
                            // A true state means ticket binding; BindingTicket finishes the page
                            // itself after a successful bind.
                            if (state) {
                                new BindingTicket(MyQuestionDetailsActivityF.this).execute();
                            } else {
                                // orderId is null when the page came from open() or the ticket
                                // flow, and then the page just closes.
                                if (orderId != null) {
                                    Intent intent = new Intent(MyQuestionDetailsActivityF.this, OrderPayActivity.class);
                                    intent.putExtra("order_id",orderId);
                                    intent.putExtra("total",camount);
                                    intent.putExtra("cardType",cardType);
                                    intent.putExtra("cardNo",cardNo);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        }
                        ToastHelper.showToast(responseBody.msg);
                    }

                    @Override
                    public void failed(String Msg) {
                        hideProgressBar();
                        ToastHelper.showToast(Msg);
                    }
                });
    }

    /**
     * 生成单选的UI
     *
     * @param question
     */
    private void addSinView(final QuestionBean question) {
        // Without options nothing is added, not even the title, yet the question is still required
        // at commit.
        if (question.options == null) return;
        TextView tvTitle = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_question_title, contentView, false);
        tvTitle.setPadding(0, ScreenHelper.dp2px(activity, 12), 0, ScreenHelper.dp2px(activity, 10));
        // The title is rendered as serial number, a dot and the text; seriNo 3 with title "Age"
        // gives "3.Age".
        tvTitle.setText(String.format("%s.%s", question.seriNo, question.title));
        contentView.addView(tvTitle);
        for (final String item : question.options) {
            // Inflated with attachToRoot false, so it takes contentView's layout params and is
            // attached by addView below.
            RadioButton radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.item_question_radiobtn, contentView, false);
            radioButton.setPadding(0, ScreenHelper.dp2px(activity, 4), 0, 0);
            radioButton.setText(item);
            // The buttons share no RadioGroup, so this listener keeps only one of them checked.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only checking matters. The unchecked calls caused by the loop below fail
                    // this test and change nothing.
                    if (buttonView.isChecked()) {
                        question.getAnswer().setItem(item);
                        // Every button of this question is cleared, the tapped one included, which
                        // is why the next step checks it again.
                        for (RadioButton btn : question.getRadioBtns()) {
                            btn.setChecked(false);
                        }
                        buttonView.setChecked(true);

                    }
                }
            });
            // Registers the button in the list that the loop above walks. Each option must be
            // registered for the exclusivity to cover it.
            question.putRadioBtn(radioButton);
            contentView.addView(radioButton);
        }
    }

    /**
     * 生成多选的UI
     *
     * @param question
     */
    private void addMulView(final QuestionBean question) {
        if (question.options == null) return;
        TextView tvTitle = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_question_title, contentView, false);
        tvTitle.setPadding(0, ScreenHelper.dp2px(activity, 12), 0, ScreenHelper.dp2px(activity, 10));
        tvTitle.setText(String.format("%s.%s", question.seriNo, question.title));
        contentView.addView(tvTitle);
        for (final String item : question.options) {
            CheckBox checkBox = (CheckBox) LayoutInflater.from(activity).inflate(R.layout.item_question_checkbox, contentView, false);
            checkBox.setPadding(0, ScreenHelper.dp2px(activity, 4), 0, 0);
            checkBox.setText(item);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking adds the option text and unchecking removes it, so the answer
                    // follows exactly the boxes currently ticked.
                    if (buttonView.isChecked()) {
                        question.getAnswer().addItem(item);
                    } else {
                        question.getAnswer().removeItem(item);
                    }
                }
            });
            contentView.addView(checkBox);
        }
    }

    /**
     * 生成输入框的UI
     *
     * @param question
     */
    private void addEdtView(final QuestionBean question) {
        // Free-text questions need no options, so unlike the choice builders this one has no null
        // guard.
        TextView tvTitle = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_question_title, contentView, false);
        tvTitle.setPadding(0, ScreenHelper.dp2px(activity, 12), 0, ScreenHelper.dp2px(activity, 10));
        tvTitle.setText(String.format("%s.%s", question.seriNo, question.title));
        contentView.addView(tvTitle);
        final EditText editText = (EditText) LayoutInflater.from(activity).inflate(R.layout.item_question_edit, contentView, false);
        contentView.addView(editText);
        editText.addTextChangedListener(new CustomTextWatcher() {
            @Override
            public void onTextChanged(String s) {
                // Each change replaces the answer with the full current text. Clearing the field
                // stores an empty string, and isAnswer decides whether that counts.
                question.getAnswer().setItem(s);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The call is null only if loadData never ran.
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Puts the questionnaire id under "id". initUI then skips the extras branch, state stays false
     * and orderId stays null, so a successful commit only finishes the page.
     */
    public static void open(Activity activity, String question) {
        if (activity == null) return;
        activity.startActivity(new Intent(activity, MyQuestionDetailsActivityF.class)
                .putExtra("id", question));
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_my_question_details_new;
    }

    /**
     * 关于领票的扫票异步调取后台接口
     */
    public class BindingTicket extends AsyncTask<String, Void, JSONObject> {
        private Context mContext;

        public BindingTicket(Context mContext) {
            this.mContext = mContext;
        }


        @Override
        protected JSONObject doInBackground(String... strings) {

            try {

                // The keys here are the server's field names, and the values come from the holder
                // fields that initUI filled.
                Map<String, String> params = new HashMap<String, String>();
                params.put("couponId", couponId);
                params.put("name", name);
                params.put("mobile", phone);
                params.put("idType", papersType);
                params.put("idNo", papers);
                // The response goes into the outer field. onPostExecute reads that field, not its
                // argument. After an exception, the field is null.
                jsonObject = OkHttpUtil.getInstance().postData("https://api.ticketing.example/tickets/edit", params);
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }


        @Override
        protected void onPostExecute(JSONObject Obj) {
            super.onPostExecute(Obj);
            try {
                // optString returns a string even for a missing key, so this branch runs whenever
                // jsonObject is not null. A null jsonObject throws here, and the empty catch ends
                // the method silently.
                if (jsonObject.optString("code") != null) {
                    //取出该户状态码
                    Integer code = (Integer) jsonObject.get("code");

                    // Code 200 means the ticket is bound. Any other code shows the server's msg.
                    if (code == 200) {
                        Toast.makeText(MyQuestionDetailsActivityF.this,"激活成功！",Toast.LENGTH_SHORT).show();
                        // Stores memberType, read from the nested "data" JSON string, in the user
                        // preferences under "fz".
                        new UserSharedHelper().editUser("fz",new JSONObject(jsonObject.optString("data")).
                                optString("memberType"));
                        finish();
                        // types "1" to "5" open the certificate screen. Any other value, null
                        // included, opens the ticket list.
                        if("1".equals(types) || "2".equals(types)
                                ||"5".equals(types) || "3".equals(types)
                                ||"4".equals(types)){
                            startActivity(new Intent(MyQuestionDetailsActivityF.this, MyCertificateActivity.class));
                        }else{
                            startActivity(new Intent(MyQuestionDetailsActivityF.this, MyTicketActivity.class));
                        }




                    } else {
                        // onPostExecute runs on the main thread, so this handler posts the toast
                        // to the main looper to be shown after this method returns.
                        Handler mHandler = new Handler(Looper.myLooper());
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String msg = jsonObject.optString("msg");
                                Toast.makeText(MyQuestionDetailsActivityF.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });


                    }

                }
            } catch (Exception e) {

            }
        }
    }
}
