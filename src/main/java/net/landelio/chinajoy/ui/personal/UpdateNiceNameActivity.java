/*
 * Lets the user edit a nickname and hands it back to the starting screen as the "nickname" extra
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

public class UpdateNiceNameActivity extends LanguageBaseActivity implements View.OnClickListener{
    private Button mbtton;
    private ImageView mImageView;
    private EditText et1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nice_name);
        mImageView = (ImageView)findViewById(R.id.back_login);
        et1 = (EditText)findViewById(R.id.update_edit_nice_name);
        mbtton = (Button)findViewById(R.id.update_btn_nice_name);
        mImageView.setOnClickListener(this);
        Intent intent = getIntent();
        String nice_name = intent.getStringExtra("nickname");

        // The incoming nickname fills the field only when it differs from the
        // update_person_nice_name string, so that placeholder never shows as editable text.
        if(!(getResources().getString(R.string.update_person_nice_name)).equals(nice_name)){
            et1.setText(nice_name);
        }

        mbtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickname = et1.getText().toString();
                // Only an empty field is refused, with the toast_edit_nice_name message; nothing
                // is trimmed, so spaces pass.
                if ("".equals(nickname)){
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.toast_edit_nice_name),
                            Toast.LENGTH_SHORT)
                            .show();
                }
                else {
                    Intent intent = new Intent();
                    // The caller reads the "nickname" extra from the result; the class set here
                    // does not change where setResult delivers it.
                    intent.setClass(UpdateNiceNameActivity.this, PersonalDetailActivity.class);
                    intent.putExtra("nickname", nickname);
                    setResult(RESULT_OK,intent);
                    UpdateNiceNameActivity.this.finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the back image uses this listener; any other id falls to default and does nothing.
        switch (v.getId()){
            case R.id.back_login:{
                finish();
            }
            break;
            default:
                break;
        }
    }
}
