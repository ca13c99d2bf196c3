/*
 * Shows the string passed in the launching intent's "item" extra in a text view and logs it.
 * Tapping the back control opens CollectionActivity.
 */
package net.landelio.chinajoy.ui.collection;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.landelio.chinajoy.R;

public class MyDetails extends AppCompatActivity {
  private TextView my_details ;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.details_item);
    Intent intent =  getIntent();
    String item = intent.getStringExtra("item");
    Log.i("接收的值", (String) item);
    my_details = findViewById(R.id.textView_csval);
    my_details.setText(item);
    findViewById(R.id.back_login).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // This opens CollectionActivity with a plain intent and never calls finish on this screen.
        Intent intent = new Intent(MyDetails.this, CollectionActivity.class);
        startActivity(intent);
      }
    });

  }
}
