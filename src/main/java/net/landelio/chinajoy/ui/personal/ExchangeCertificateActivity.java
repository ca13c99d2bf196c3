/*
 * Builds three tab fragments and a matching title array in onCreate and hands both to TabAdapter.
 * The tab strip takes its labels from the adapter's page titles once setupWithViewPager links it
 * to the pager. The back button finishes the screen.
 */
package net.landelio.chinajoy.ui.personal;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

/**
 * The exhibitor's coupons in three tabs: certificates, entrance tickets and others. Titles and
 * fragments are paired by index.
 */
public class ExchangeCertificateActivity extends LanguageBaseActivity {

    /**
     * Insertion order here is tab order.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_certificate);

        // Read from resources in the screen's current language at creation; their order must match
        // the fragments.add calls below.
        String[] titles = {
                getResources().getString(R.string.ui_exchange_tab_certificates),
                getResources().getString(R.string.ui_exchange_tab_tickets),
                getResources().getString(R.string.ui_exchange_tab_other)
        };
        fragments.add(new ExchangeCertificatesFragment());
        fragments.add(new ExchangeEntranceTicketFragment());
        fragments.add(new ExchangeOtherFragment());

        TabLayout tabLayout = findViewById(R.id.ui_exchange_tabs);
        ViewPager viewPager = findViewById(R.id.ui_exchange_pager);
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager(), fragments, titles));
        // Keeps all three pages alive, so switching tabs does not reload them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Must follow setAdapter, since the tabs are built from the adapter's page count and
        // titles.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.ui_exchange_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    static class TabAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;
        private String[] titles;

        TabAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
            // Only the page on screen is resumed; the kept-alive neighbours stay at most started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.list = list;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance from the list rather than making a new fragment.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles array must hold at least as many entries as the list, or this index runs
            // past its end.
            return titles[position];
        }
    }
}
