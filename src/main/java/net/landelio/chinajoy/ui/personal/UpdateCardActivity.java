/*
 * Edits an ID document number and returns it to the caller. onCreate() reads a "map" extra holding
 * idtype and idNo, and fills the field unless idNo equals the placeholder string. On submit it
 * rejects a blank value and, for idtype 1, any number that IDCard.IDCardValidate rejects or fails
 * to parse. An accepted value goes back as the "idNo" extra with RESULT_OK and the screen closes;
 * the back icon closes it without setting a result.
 */
package net.landelio.chinajoy.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.ParseException;
import java.util.HashMap;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.IDCard;

public class UpdateCardActivity extends LanguageBaseActivity implements View.OnClickListener {
    private ImageView mImageView;
    private EditText et1;
    private Button mbtton;
    /**
     * Document type from the caller's map; only the value 1 triggers IDCard validation.
     */
    private int idtype = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_card);
        mImageView = (ImageView) findViewById(R.id.back_login);
        et1 = (EditText) findViewById(R.id.update_edit_nice_name);
        mbtton = (Button) findViewById(R.id.update_btn_nice_name);
        mImageView.setOnClickListener(this);

        // The extra must be present, with non-null idtype and idNo values and a numeric idtype;
        // otherwise this throws and the screen does not start.
        HashMap<String, Object> data = (HashMap<String, Object>) getIntent().getSerializableExtra("map");
        idtype = Integer.parseInt(data.get("idtype").toString());
        String idNo = data.get("idNo").toString();

        // When idNo equals the placeholder string it is left out, so the user starts with an empty
        // field.
        if(!idNo.equals(getResources().getString(R.string.personal_card_no_text))) {
            et1.setText(idNo);
        }

        // The submit button has its own listener, so the activity's onClick() handles only the
        // back icon.
        mbtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardcode = et1.getText().toString();
                if ("".equals(cardcode)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.personal_my_card_no_toast), Toast.LENGTH_SHORT).show();
                } else {
                    //身份证验证
                    if(idtype == 1) {
                        try {
                            // A false result and a ParseException both show the same error toast
                            // and keep the screen open.
                            if(!IDCard.IDCardValidate(cardcode)) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.idcard_is_err), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.idcard_is_err), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    Intent intent = new Intent();
                    intent.setClass(UpdateCardActivity.this, PersonalDetailActivity.class);
                    intent.putExtra("idNo", cardcode);
                    setResult(Activity.RESULT_OK, intent);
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
