/*
 * Lets the user write a reply, with a subject and a body, to the member whose id and company
 * arrive as intent extras, and posts it to the server. onCreate reads the extras, binds the views,
 * shows the company name and wires the listeners, in that order, because setView and addEvent use
 * views bound by initView. Send checks both fields and then runs an UpdataMessage task with the
 * stored token. On a "200" reply the activity sets result code 200 and finishes.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.entity.bean.ResponseBody;
import net.landelio.chinajoy.util.OkHttpReleaseUtil;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageComebackMessage  extends Activity {

    /**
     * Id of the member being replied to. It is read from the fromMemberId extra and sent unchanged
     * as the fromMemberId field.
     */
    String fromMemberId;
    private JSONObject jsonObject;
    String company;
    private ImageView backImg;//返回
    private EditText enter_theme;//输入主题
    private TextView num1;//显示已输入字数
    private EditText main_body;//输入内容
    private TextView num2;//显示已输入字数
    private Button send;//发送
    private TextView companyName;//公司名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_comeback_message);

        initData();
        initView();
        setView();
        addEvent();
    }

    //设置数据
    private void setView(){
        companyName.setText(company);
    }
    private void addEvent(){
        enter_theme.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each counter shows the current length over 20, so typing "hello" gives 5/20.
                // Nothing here limits the input to 20 characters, and the body counter uses the
                // same 20.
                int num= s.length();
                num1.setText((num+"/20"));
            }
        });
        main_body.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int num= s.length();
                num2.setText((num+"/20"));
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkMessage returns the first error text or null, and only null lets the
                // message be sent. An empty subject is therefore reported before an empty body.
                String checkRS=checkMessage();
                if (checkRS!= null){
                    Toast.makeText(MyMessageComebackMessage.this,checkRS,Toast.LENGTH_SHORT).show();
                }else {
                    updataMessage();
                }
            }
        });
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //检验数据
    private String checkMessage(){
        // Both fields are trimmed, so input made only of spaces counts as empty.
        String themeStr=enter_theme.getText().toString().trim();
        String main_bodyStr=main_body.getText().toString().trim();
        if (themeStr==null||themeStr.equals("")){
            return "请输入主题";
        }
        if (main_bodyStr==null||main_bodyStr.equals("")){
            return "请输入回复内容";
        }
        return null;
    }
    //发送消息
    private void updataMessage(){
        // Delegates to updatMessage, which reads and trims the fields again, giving the same
        // values that were just checked.
        updatMessage();
    }
    private void initView() {
        enter_theme=(EditText) this.findViewById(R.id.myMessage_Enter_theme);
        num1=(TextView) this.findViewById(R.id.my_message_num1);
        main_body=(EditText) this.findViewById(R.id.myMessage_main_body);
        num2=(TextView) this.findViewById(R.id.my_message_num2);
        send=(Button) this.findViewById(R.id.send);
        backImg=(ImageView) this.findViewById(R.id.backImg);
        companyName=(TextView) this.findViewById(R.id.companyName);
    }

    private void initData() {
        fromMemberId= getIntent().getStringExtra("fromMemberId");
        company= getIntent().getStringExtra("company");
    }


    /**
     * 回复内容
     */
    private void updatMessage() {

        String theme =enter_theme.getText().toString().trim();
        String content =main_body.getText().toString().trim();
        UserSharedHelper userSharedHelper = new UserSharedHelper();
        // The token is taken from the map returned by UserSharedHelper.read() under the key token.
        Map userSharedHelperread = userSharedHelper.read();
        String token = (String) userSharedHelperread.get("token");
        UpdataMessage getAccount = new UpdataMessage();
        // Arguments must stay in this order, because doInBackground reads token, fromMemberId,
        // title and content by index 0 to 3.
        getAccount.execute(token, fromMemberId, theme, content);//该方法包含doInBackground() and onPostExecute()

    }

    public class UpdataMessage extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            String token = params[0];
            String fromMemberId =params[1];
            String title = params[2];
            String content = params[3];
            try {

                Map<String, String> data = new HashMap<>();
                data.put("token", token);
                data.put("fromMemberId", fromMemberId);
                data.put("title", title);
                data.put("content", content);
                // Only the key names are logged, not the token or the message text.
                Log.d("tag", "doInBackground: "+data.keySet());
                jsonObject = OkHttpReleaseUtil.getInstance().postData("https://app.expoapp.example/user/UserToMessage", data);


            } catch (JSONException e) {
                e.printStackTrace();
                // A JSONException yields a string starting with err instead of JSON. It cannot
                // carry a code of "200", so onPostExecute ends in the failure toast.
                return "err" + e.toString();
            }

            return jsonObject.toString();
        }

        @Override
        protected void onPostExecute(String getAccountResult) {

            Log.d("tag", "onPostExecute: "+getAccountResult);
            Gson gSon = new Gson();

            try {

                // The code is compared as the string "200". A null body, any other code, or an
                // exception while parsing or reading the code all end in the same failure toast.
                ResponseBody responseBody= gSon.fromJson(getAccountResult, ResponseBody.class);
                if (responseBody!= null){
                    if (responseBody.getCode().equals("200")){
                        Toast.makeText(MyMessageComebackMessage.this, "发送成功！", Toast.LENGTH_SHORT).show();
                        // Result code 200 tells the starting activity that the reply was sent, and
                        // finish then closes this screen.
                        setResult(200);
                        finish();
                    }else {
                        Toast.makeText(MyMessageComebackMessage.this, "发送失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MyMessageComebackMessage.this, "发送失败！", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MyMessageComebackMessage.this, "发送失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
