package net.landelio.chinajoy.ui.nav;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.shop.ListenFragment;
import net.landelio.chinajoy.ui.shop.PlayFragment;
import net.landelio.chinajoy.ui.shop.SpectatorFragment;
import net.landelio.chinajoy.ui.shop.TicketFragment;

/**
 * The shop tab: four goods lists in tabs, in the order the navToShop indexes use
 * (0 tickets, 1 lecture passes, 2 trade-visitor passes, 3 toys).
 */
public class ShopFragment extends Fragment {

    private static final int[] TAB_TITLES = {
            R.string.ui_shop_tab_ticket,
            R.string.ui_shop_tab_listen,
            R.string.ui_shop_tab_spectator,
            R.string.ui_shop_tab_play
    };

    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The tab asked for by setCurrentIndex; kept until the pager exists.
     */
    private int currentIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        titleView = view.findViewById(R.id.ui_shop_title);
        tabLayout = view.findViewById(R.id.ui_shop_tabs);
        viewPager = view.findViewById(R.id.ui_shop_pager);
        viewPager.setAdapter(new ShopPagerAdapter(getChildFragmentManager()));
        // Keeps all four lists alive, so switching tabs does not reload them.
        viewPager.setOffscreenPageLimit(TAB_TITLES.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentIndex, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab shown last is shown again when the view is rebuilt.
        currentIndex = viewPager.getCurrentItem();
        titleView = null;
        tabLayout = null;
        viewPager = null;
    }

    /**
     * Shows the list at index (0 to 3). Works before the view exists too.
     */
    public void setCurrentIndex(int index) {
        if (index < 0 || index >= TAB_TITLES.length) {
            return;
        }
        currentIndex = index;
        if (viewPager != null) {
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Reads the header and tab titles again in the current language.
     */
    public void updateNavLanguage() {
        if (tabLayout == null || !isAdded()) {
            return;
        }
        titleView.setText(R.string.title_shop);
        for (int i = 0; i < tabLayout.getTabCount() && i < TAB_TITLES.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(TAB_TITLES[i]);
            }
        }
    }

    private class ShopPagerAdapter extends FragmentPagerAdapter {

        ShopPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new ListenFragment();
                case 2:
                    return new SpectatorFragment();
                case 3:
                    return new PlayFragment();
                default:
                    return new TicketFragment();
            }
        }

        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}
