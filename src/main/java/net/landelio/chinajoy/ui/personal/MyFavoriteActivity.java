/*
 * Shows five favourites lists as tabs. onCreate loads the five localised titles, initFragment
 * builds the five fragments in the same order, and both go to CollectionAdapter, which backs the
 * ViewPager. TabLayout then takes its tabs and labels from the pager. Entry i of fragments is
 * paired with title[i], so both must keep the same order, and title needs at least as many entries
 * as fragments. The back button finishes the activity.
 */
package net.landelio.chinajoy.ui.personal;

import android.os.Bundle;
import android.view.View;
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

public class MyFavoriteActivity extends LanguageBaseActivity {
    private ImageView login_back;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    List<Fragment> fragments = new ArrayList<>();
    String[] title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_my_favorite);

        // Titles are read from resources at run time so they follow the current locale; their
        // order must match the order of fragments in initFragment.
        title = new String[]{getResources().getString(R.string.collection_title1),
                getResources().getString(R.string.collection_title2),
                getResources().getString(R.string.collection_title3),
                getResources().getString(R.string.collection_title4),
                getResources().getString(R.string.collection_title5),
        };
        tabLayout = findViewById(R.id.my_favorite_tabs);
        viewPager = findViewById(R.id.my_favorite_vp_content);
        // Fills fragments before the adapter is made; the adapter keeps this same list and title
        // array as references, not copies.
        initFragment();
        CollectionAdapter collectionAdapter = new CollectionAdapter(getSupportFragmentManager(), fragments, title);
        viewPager.setAdapter(collectionAdapter);
        // A limit of 5 keeps all four other pages alive, so with five tabs no fragment's view is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(5);
        // Must follow setAdapter, because the tabs are built from the adapter's page count and
        // page titles.
        tabLayout.setupWithViewPager(viewPager);
        TabSelectedListener(tabLayout);
        CloseTheCurrent();

    }



    public void initFragment(){
        MyFavoriteExhibitorFragment favoriteExhibitorFragment = new MyFavoriteExhibitorFragment();
        fragments.add(favoriteExhibitorFragment);
        MyFavoriteExhibitsFragment favoriteExhibitsFragment = new MyFavoriteExhibitsFragment();
        fragments.add(favoriteExhibitsFragment);
        MyFavoriteActivityFragment favoriteActivityFragment = new MyFavoriteActivityFragment();
        fragments.add(favoriteActivityFragment);
        MyFavoriteMeetingFragment favoriteMeetingFragment = new MyFavoriteMeetingFragment();
        fragments.add(favoriteMeetingFragment);
        MyFavoriteCommodityFragment favoriteCommodityFragment = new MyFavoriteCommodityFragment();
        fragments.add(favoriteCommodityFragment);
    }


    /**
     * Replaces whatever sits in the container with the given id by the given fragment; commit
     * schedules the change rather than applying it at once.
     */
    public void qh(int id, Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();

        //开启事务
        FragmentTransaction transaction = manager.beginTransaction();

        //传入要显示fragment的id和fragment对象
        transaction.replace(id, fragment);

        //提交一个事务
        transaction.commit();
    }

    // 设置tabLayout点击事件监听
    public void TabSelectedListener(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            //当页签被选中时调用
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            //当页签没有选中时调用
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            //当页签上的按钮被再次点击时调用
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Serves fragments and titles by position from the list and array it was given; getCount
     * follows the fragment list, not the title array.
     */
    public static class CollectionAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;
        private String[] title;

        public CollectionAdapter(FragmentManager fm, List<Fragment> list, String[] title) {
            super(fm);
            this.list = list;
            this.title = title;
        }

        /**
         * Overwrites titles in place up to the shorter length, so the title count never changes;
         * for example three new titles over five old ones replace only the first three. The array
         * is the activity's own title array, so that changes too, and notifyDataSetChanged lets
         * the pager and tabs pick up the new labels.
         */
        public void setPageTitle(String[] titleNew){
            if (titleNew.length >= this.title.length){
                for (int i = 0; i <this.title.length; i++) {
                    this.title[i] = titleNew[i];
                }
            }else{
                for (int i = 0; i < titleNew.length; i++) {
                    this.title[i] = titleNew[i];
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws ArrayIndexOutOfBoundsException if the pager asks for a position past the end
            // of title.
            return title[position];
        }
    }
    // 返回键关闭当前页面
    private void CloseTheCurrent() {
        // The back arrow only finishes this activity; the fragments need no separate cleanup here.
        login_back = findViewById(R.id.back_login);

        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
