/*
 * Collects a city name and passes it back to the activity that started this one for a result. The
 * save button rejects empty input with a toast. Otherwise it puts the text under the "city" extra
 * with RESULT_OK and closes. The back image closes without setting a result, so the caller gets
 * the default cancelled result.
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

public class UpdateCityActivity extends LanguageBaseActivity {

    private Button update_btn_nice_city;
    private ImageView mImageView ;
    private EditText update_edit_nice_city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_city);
        update_btn_nice_city=findViewById(R.id.update_btn_nice_city);
        update_edit_nice_city=findViewById(R.id.update_edit_nice_city);
        mImageView=findViewById(R.id.back_login);
        update_btn_nice_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local is named company but holds the typed city, which becomes the "city"
                // extra below.
                String company=update_edit_nice_city.getText().toString();
                // Only the exact empty string is refused, so input made only of spaces is passed
                // back as it was typed.
                if("".equals(company)){
                    Toast.makeText(UpdateCityActivity.this.getApplicationContext(),UpdateCityActivity.this.getResources().getString(R.string.toast_edit_city),Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent();
                    intent.setClass(UpdateCityActivity.this, PersonalDetailActivity.class);
                    intent.putExtra("city", company);
                    // setResult has to come before finish() so that the caller's onActivityResult
                    // receives RESULT_OK together with the extra.
                    UpdateCityActivity.this.setResult(RESULT_OK, intent);
                    finish();
                }

            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
