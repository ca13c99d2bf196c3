/*
 * Screen that edits a single text value and returns it to its caller as an activity result; the
 * value arrives and leaves under the "name" extra. On open, the incoming value is placed in the
 * field unless it equals the personal_state_text placeholder. The confirm button rejects an empty
 * entry with a toast; otherwise it sets RESULT_OK with the entered text and closes. The back icon
 * closes without setting a result.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class UpdateStateActivity extends LanguageBaseActivity implements View.OnClickListener {
    //接收上一个页面返回的图标
    private ImageView mImageView;
    //昵称
    private EditText et1;
    //确认按钮
    private Button mbtton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_state);

        mImageView = (ImageView) findViewById(R.id.back_login);
        et1 = (EditText) findViewById(R.id.update_edit_nice_name);
        mbtton = (Button) findViewById(R.id.update_btn_nice_name);

        mImageView.setOnClickListener(this);

        Intent intent=getIntent();
        String a=intent.getStringExtra("name");
        // When the caller passes the placeholder text, the field stays empty, so the user starts
        // from a blank entry rather than editing the placeholder.
        if (!getResources().getString(R.string.personal_state_text).equals(a)){
            et1.setText(a);
        }

        mbtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String flag=et1.getText().toString();
                if ("".equals(flag)){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.personal_state_no_toast),Toast.LENGTH_SHORT).show();
                }else {
                    Intent intentFlag = new Intent();
                    // The class set here does not route the result; setResult delivers it to
                    // whichever activity started this one for a result.
                    intentFlag.setClass(UpdateStateActivity.this, PersonalDetailActivity.class);
                    intentFlag.putExtra("name",flag);
                    setResult(RESULT_OK,intentFlag);
                    finish();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_login:
                finish();
                break;
        }
    }
}
