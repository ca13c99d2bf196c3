/*
 * Shows a fixed list of 13 identical rows inflated from the exhibitor_list layout, plus a back
 * button that finishes the screen. The adapter holds no data: getItem returns null, every id is 0,
 * and getView only inflates or reuses a row. A row tap opens ExhibitorDetailActivity only when
 * that row's root view has the exhibitor_click id.
 */
package net.landelio.chinajoy.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class ExhibitorActivitiesActivity extends LanguageBaseActivity {

    private ImageView backLast;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitor_activities);

        ListView lv = (ListView) findViewById(R.id.lv);

        lv.setAdapter(new MyListAdapter());

        backLast = (ImageView) findViewById(R.id.back_login);

        backLast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This is the same ListView that already holds the adapter, looked up again to attach the
        // click handler.
        listView = (ListView) findViewById(R.id.lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // view is the row root that getView returned, so the match depends on the
                // exhibitor_list root carrying the exhibitor_click id.
                if (view.getId() == R.id.exhibitor_click) {
                    startActivity(new Intent(ExhibitorActivitiesActivity.this, ExhibitorDetailActivity.class));
                }
            }
        });

    }

    private class MyListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is fixed at 13 and does not depend on any data.
            return 13;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view;

            // A recycled row is reused as is, since every row looks the same and nothing is bound
            // per position.
            if (convertView == null) {
                view = View.inflate(getApplicationContext(), R.layout.exhibitor_list, null);
            } else {
                view = convertView;
            }

            return view;
        }
    }

}
