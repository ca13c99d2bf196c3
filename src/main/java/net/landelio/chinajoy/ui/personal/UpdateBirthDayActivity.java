/*
 * A screen with one text field and a submit button. The back icon closes it, and submit shows an
 * empty-field toast when the field is blank. A value that is not blank is not stored or sent, and
 * the screen stays open.
 */
package net.landelio.chinajoy.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

//修改出生日期
public class UpdateBirthDayActivity extends LanguageBaseActivity implements View.OnClickListener{
private ImageView mImageView;
private EditText et1;
private Button mbtton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_birth_day);
        mImageView = (ImageView) findViewById(R.id.back_login);
        et1 = (EditText) findViewById(R.id.update_edit_nice_name);
        mbtton = (Button) findViewById(R.id.update_btn_nice_name);
        mImageView.setOnClickListener(this);
        mbtton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_login:
                finish();
                break;
            // Only a blank field gets a response; any other input leaves the screen unchanged.
            case R.id.update_btn_nice_name:
                //错误提示
                if ("".equals(et1.getText().toString())){
                    Toast.makeText(UpdateBirthDayActivity.this,"姓名不能为空",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
