/*
 * Shows five fixed category names from string resources in a simple list. Tapping a row opens
 * MyDetails and hands it the tapped name, and the back button closes the screen.
 */
package net.landelio.chinajoy.ui.collection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import net.landelio.chinajoy.R;

/**
 * Lists the favourite categories; tapping one shows its name in MyDetails (extra "item").
 */
public class CollectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        // Names are resolved once in onCreate, so they follow the language active when the screen
        // was created. The same array backs both the adapter and the click handler, so a row's
        // position always indexes its own name.
        final String[] items = {
                getString(R.string.collection_title1),
                getString(R.string.collection_title2),
                getString(R.string.collection_title3),
                getString(R.string.collection_title4),
                getString(R.string.collection_title5)
        };
        ListView list = findViewById(R.id.ui_collection_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(CollectionActivity.this, MyDetails.class);
                // The extra carries the display text, not an id, so MyDetails receives a string
                // that depends on the current language.
                intent.putExtra("item", items[position]);
                startActivity(intent);
            }
        });
        findViewById(R.id.ui_collection_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
