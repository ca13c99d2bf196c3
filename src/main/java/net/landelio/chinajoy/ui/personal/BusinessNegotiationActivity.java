/*
 * Hosts three tab pages in a ViewPager and a TabLayout, with a back button that closes the screen.
 * onCreate builds the tab titles from string resources and fills the fragment list. It then hands
 * both to CollectionAdapter, and setupWithViewPager creates one tab per page from the adapter's
 * titles. The titles array and the fragment list are matched by index.
 */
package net.landelio.chinajoy.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.LanguageBaseActivity;

public class BusinessNegotiationActivity extends LanguageBaseActivity {
    List<Fragment> fragments = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView login_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate and setContentView, because
        // Android accepts it only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Title order must match the fragment order in initFragment: index 0 is BagendaFragment, 1
        // BinviteNowFragment and 2 BinvitationRecordFragment.
        String[] title = new String[]{getResources().getString(R.string.qtrc),getResources().getString(R.string.ljyy),getResources().getString(R.string.yyjl)};
        setContentView(R.layout.activity_business_negotiation);
        //初始化控件
        tabLayout = findViewById(R.id.bus_neg_nav);
        viewPager = findViewById(R.id.bus_neg_content);
        //初始化Fragment ,添加进fragments
        initFragment();
        //创建适配器 并绑定viewPager
        CollectionAdapter adapter = new CollectionAdapter(getSupportFragmentManager(), fragments, title);
        viewPager.setAdapter(adapter);
        //TabLayout添加导航栏 setupWithViewPager 关联viewPager
        tabLayout.setupWithViewPager(viewPager);
        //给导航栏设置监听事件
        TabSelectedListener(tabLayout);

        // This runs after setContentView, so the back button is already in the layout when it is
        // looked up.
        CloseTheCurrent();
    }

    /**
     * 1.初始化页面展示的Fragment
     * 添加到fragments
     */
    public void initFragment() {
        fragments.add(new BagendaFragment());
        fragments.add(new BinviteNowFragment());
        fragments.add(new BinvitationRecordFragment());
    }

    /**
     * 替换FRagment
     *
     * @param id       控件的id
     * @param fragment 接收的Fragment
     */
    public void qh(int id, Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(id, fragment);
        transaction.commit();
    }

    /**
     * 单击事件
     *
     * @param tabs 事件调用的导航栏
     */
    public void TabSelectedListener(TabLayout tabs) {
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
    /**
     * 关闭当前的activity页面
     */
    private void CloseTheCurrent(){
        //find返回按钮
        login_back = findViewById(R.id.back_login);
        //添加事件
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * ViewPager展示的数据
     */
    public class CollectionAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;
        private String[] title;

        public CollectionAdapter(FragmentManager fm, List<Fragment> list, String[] s) {
            super(fm);
            // The adapter keeps the list it is given, so adding fragments to it later changes
            // getCount.
            this.list = list;
            title = s;

        }

        @Override
        public Fragment getItem(int position) {
            // The ViewPager asks only for positions 0 to getCount() - 1, so each index maps
            // straight to one list entry.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles array needs at least as many entries as the fragment list, or a tab past
            // its end throws ArrayIndexOutOfBoundsException.
            return title[position];
        }
    }
}
