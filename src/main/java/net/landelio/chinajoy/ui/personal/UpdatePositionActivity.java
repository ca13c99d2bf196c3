/*
 * Lets the user edit a position and hands it back to the starting screen as the "position" extra
 * of a RESULT_OK intent. The back image closes the screen with no result set.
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

public class UpdatePositionActivity extends LanguageBaseActivity implements View.OnClickListener{
    private Button mbtton;
    private ImageView mImageView;
    private EditText et1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_position);
        mImageView = (ImageView)findViewById(R.id.back_login);
        et1 = (EditText)findViewById(R.id.update_edit_nice_name);
        mbtton = (Button)findViewById(R.id.update_btn_nice_name);
        mImageView.setOnClickListener(this);
        Intent intent = getIntent();
        String position = intent.getStringExtra("position");

        // The incoming position fills the field only when it differs from the
        // personal_position_text string, so that placeholder never shows as editable text.
        if(!(getResources().getString(R.string.personal_position_text)).equals(position)){
            et1.setText(position);
        }

        mbtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city = et1.getText().toString();
                // Only an empty field is refused, with the personal_my_position_no_toast message;
                // nothing is trimmed, so spaces pass.
                if ("".equals(city)){
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.personal_my_position_no_toast),
                            Toast.LENGTH_SHORT).show();
                }
                else {
                    Intent intent = new Intent();
                    // The caller reads the "position" extra from the result; the class set here
                    // does not change where setResult delivers it.
                    intent.setClass(UpdatePositionActivity.this,PersonalDetailActivity.class);
                    intent.putExtra("position",city);
                    setResult(RESULT_OK,intent);
                    UpdatePositionActivity.this.finish();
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
