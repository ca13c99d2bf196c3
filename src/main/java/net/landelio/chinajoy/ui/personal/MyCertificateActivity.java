/*
 * Hosts six certificate categories as tabs, each backed by its own fragment in a ViewPager that is
 * linked to a TabLayout. onCreate builds the tab titles, fills the fragment list in the same
 * order, and gives both to CollectionAdapter, which pairs page i with fragments.get(i) and
 * titles[i]. setupWithViewPager then creates the tabs from the adapter's page titles. The back
 * image finishes the screen, and the address view opens MyCertificateRecipientActivity.
 */
package net.landelio.chinajoy.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class MyCertificateActivity extends LanguageBaseActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView login_back;

    /**
     * Filled once by initFragment; the adapter holds this same list, so the order here decides
     * which page sits under which tab title.
     */
    List<Fragment> fragments=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These six titles are in the same order as the fragments added in initFragment;
        // getPageTitle indexes this array by position, so both must keep the same length and
        // order.
        String[] titles={
                getResources().getString(R.string.my_certificate_exhibitor_papers),    // 展商证件
                getResources().getString(R.string.my_certificate_media_papers),    // 媒体证件
                getResources().getString(R.string.my_certificate_lecture_papers),    // 演讲证件
                getResources().getString(R.string.my_certificate_spectator_papers),    // 观众证件
                getResources().getString(R.string.my_certificate_actor_papers),    // 演员证件
                getResources().getString(R.string.My_order_tpye8)
        };
        // The window feature request above comes before setContentView, as Android requires
        // feature requests to be made before content is added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_certificate);
        tabLayout=findViewById(R.id.my_certificate_tabs);
        viewPager=findViewById(R.id.my_certificate_vp_content);

        // The fragments must be added before the adapter is built, because the adapter keeps this
        // list and getCount reads its size.
        initFragment();
        CollectionAdapter collectionAdapter = new CollectionAdapter(getSupportFragmentManager(),fragments,titles);
        // The adapter is set before setupWithViewPager so the tabs can be built from its page
        // titles.
        viewPager.setAdapter(collectionAdapter);
        //viewpager与tabLayout联动设置监听
        tabLayout.setupWithViewPager(viewPager);

        TabSelectedListener(tabLayout);
        // Wires the back image to close this screen.
        CloseTheCurrent();
        //证件地址
        View sz=findViewById(R.id.my_certificate_sz);
        // Tapping the certificate address view opens the recipient screen.
        sz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyCertificateActivity.this,MyCertificateRecipientActivity.class);
                startActivity(intent);
            }
        });

    }



    //添加多个fragment
    public  void initFragment(){
        // Index 4 is MyCertificateActorFragment, which requests couponType 5 and sits under the
        // actor title.
        fragments.add(new MyCertificateExhibitorFragment());  //展商证件
        fragments.add(new MyCertificateMediaFragment());     //媒体证件
        fragments.add(new MyCertificateListenBookFragment());  //演讲证件
        fragments.add(new MyCertificatePapersFragment());     //观众证件
        fragments.add(new MyCertificateActorFragment());     //演员证件
        fragments.add(new MyCertificateOtherFragment());   //其他证件
    }

    //提交事务
    public void qh(int contentLayoutId, Fragment fragment){

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // replace removes any fragment currently in contentLayoutId before adding this one; commit
        // schedules the change instead of applying it at once.
        fragmentTransaction.replace(contentLayoutId, fragment);
        fragmentTransaction.commit();

    }



    //tabLayout选页监听
    public void TabSelectedListener(TabLayout tabLayout){
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
     * getItem hands back the prebuilt instances from the list; FragmentPagerAdapter calls it only
     * for positions that have no fragment in the manager yet.
     */
    public class  CollectionAdapter extends FragmentPagerAdapter {
        private List<Fragment>  list;
        private  String[] title;

        public CollectionAdapter(FragmentManager fm, List<Fragment> list, String[] title) {
            super(fm);
            this.list=list;
            this.title=title;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            // The title array must be at least as long as the fragment list, or a later position
            // throws an index error.
            return title[position];
        }
    }

    /**
     * Looks up the back image by id and finishes the activity when it is tapped.
     */
    private void CloseTheCurrent() {
        login_back = findViewById(R.id.back_login);
        login_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
