/*
 * Edits the company name and returns it to the calling activity. onCreate fills the field from the
 * incoming "company" extra unless that extra equals the personal_company_text string resource, so
 * the placeholder text is not put up for editing. The save button has its own anonymous listener:
 * empty input gets a toast, otherwise the text goes back under the "company" extra with RESULT_OK
 * and the activity finishes. The back image is routed through the activity's own onClick.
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

public class UpdateCompanyActivity extends LanguageBaseActivity implements View.OnClickListener {
    private ImageView mImageView ;
    private Button mbtton;
    private EditText et1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_company);
        mImageView = (ImageView)findViewById(R.id.back_login);
        et1 = (EditText)findViewById(R.id.update_edit_nice_name);
        mbtton=(Button)findViewById(R.id.update_btn_nice_name);
        mImageView.setOnClickListener(this);
        Intent intent = getIntent();
        String company = intent.getStringExtra("company");
        // The resource string is the receiver of equals, so a missing extra (null) does not throw
        // at this comparison.
        if(!UpdateCompanyActivity.this.getResources().getString(R.string.personal_company_text).equals(company)){
            et1.setText(company);
        }

        mbtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a prefilled value that was left untouched is
                // returned as it was received.
                String company=et1.getText().toString();
                if("".equals(company)){
                    Toast.makeText(UpdateCompanyActivity.this.getApplicationContext(),UpdateCompanyActivity.this.getResources().getString(R.string.personal_my_company_no_toast),Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent();
                    intent.setClass(UpdateCompanyActivity.this, PersonalDetailActivity.class);
                    intent.putExtra("company", company);
                    // The result is set before finish() so the caller receives RESULT_OK and the
                    // extra.
                    UpdateCompanyActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        // The back image lands here and only finishes, so the caller gets the default cancelled
        // result and no company value.
        switch (v.getId()){
            case R.id.back_login:
                finish();
                break;
            case R.id.update_btn_nice_name:
                String name = et1.getText().toString();
                if("".equals(name)){
                    Toast.makeText(this,"公司信息不能为空",Toast.LENGTH_SHORT).show();
                }
        }
    }

}
