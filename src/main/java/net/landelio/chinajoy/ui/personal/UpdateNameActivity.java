/*
 * Lets the user edit a name and hands it back to the screen that started this one as the "name"
 * extra of a RESULT_OK intent; the back image closes with no result.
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

public class UpdateNameActivity extends LanguageBaseActivity implements View.OnClickListener{
    private Button mbtton;
    private ImageView mImageView;
    private EditText et1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_name);
        mImageView = (ImageView)findViewById(R.id.back_login);
        et1 = (EditText)findViewById(R.id.update_edit_nice_name);

        mbtton = (Button)findViewById(R.id.update_btn_nice_name);
        mImageView.setOnClickListener(this);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");

        // The incoming name goes into the field only when it differs from the personal_name_text
        // string, so that placeholder never shows as editable text.
        if(!(getResources().getString(R.string.personal_name_text)).equals(name)){
            et1.setText(name);
        }

        mbtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et1.getText().toString();
                // Only an empty field is refused; nothing is trimmed, so a name of spaces passes.
                if ("".equals(name)){
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.personal_my_city_no_toast),
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent();
                    // The caller reads the "name" extra from the result; the class set here does
                    // not change where setResult delivers it.
                    intent.setClass(UpdateNameActivity.this,PersonalDetailActivity.class);
                    intent.putExtra("name",name);
                    setResult(RESULT_OK,intent);
                    UpdateNameActivity.this.finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener; the save button has its own.
        switch (v.getId()){
            case R.id.back_login:{
                finish();
            }
            break;
        }
    }
}
