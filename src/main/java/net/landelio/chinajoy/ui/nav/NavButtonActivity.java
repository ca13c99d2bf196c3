/*
 * Main tab screen hosting four fragments in a TabView in the order home, shop, scan, personal, and
 * the navigation methods rely on those positions 0 to 3. onCreate builds the tabs, clears cached
 * files and asks for storage and camera permissions, and EasyPermissions routes the result back to
 * the callbacks here. navToShop, navToShop2 and navToHome swap the visible fragment through
 * switchFragment, then repaint tab icons and label colours by hand by walking TabView's child
 * views. A static mContext exposes the live instance, attachBaseContext applies the saved
 * language, and the back key returns to home before a second press within two seconds exits.
 */
package net.landelio.chinajoy.ui.nav;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ycl.tabview.library.TabView;
import com.ycl.tabview.library.TabViewChild;

import java.util.ArrayList;
import java.util.List;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.language.LanguageUtil;
import net.landelio.chinajoy.language.SpUtil;
import net.landelio.chinajoy.language.ViewUtil;
import net.landelio.chinajoy.ui.LanguageBaseActivity;
import net.landelio.chinajoy.util.DataCleanManagerUtils;
import net.landelio.chinajoy.util.statusbar.StatusBarUtils;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class NavButtonActivity extends LanguageBaseActivity  implements EasyPermissions.PermissionCallbacks{
    private static final int RC_EXTERNAL_STORAGE_PERM = 100;
    TabView tabView;
    ShopFragment shopFragment;
    HomeFragment homeFragment;
    PersonalFragment personalFragment;
    ScanFragment scanFragment;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    private ImageView nav_img_background;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //状态栏深色模式
        StatusBarUtils.setDarkMode(this);
        setContentView(R.layout.activity_nav_button);
        //清空之前APP缓存文件
        DataCleanManagerUtils.clearAllCache(this);

        mContext = this;
        tabView = findViewById(R.id.tabView);
        nav_img_background = findViewById(R.id.nav_img_background);
        // A dim overlay made of a black drawable with image alpha 180 of 255, created hidden.
        nav_img_background.setBackground(getResources().getDrawable(R.mipmap.black));
        nav_img_background.setAlpha(180);
        nav_img_background.setVisibility(View.GONE);
        // The order in which tabs are added fixes each tab's index and its child position inside
        // TabView, and onTabChildClick and the navTo methods address tabs by those numbers.
        List<TabViewChild> mTabList = new ArrayList<>();
        homeFragment = new HomeFragment();
        shopFragment = new ShopFragment();
        TabViewChild tabViewChild1 = new TabViewChild(R.drawable.icon_tab_home_pressed, R.drawable.icon_tab_home_normal, R.string.title_home, homeFragment);
        TabViewChild tabViewChild2 = new TabViewChild(R.drawable.icon_tab_store_pressed, R.drawable.icon_tab_store_normal, R.string.title_shop, shopFragment);
        scanFragment = ScanFragment.newInstance();
        TabViewChild tabViewChild3 = new TabViewChild(R.drawable.icon_tab_scan_pressed, R.drawable.icon_tab_scan_normal, R.string.title_scan, scanFragment);
        personalFragment = new PersonalFragment();
        TabViewChild tabViewChild4 = new TabViewChild(R.drawable.icon_tab_personal_pressed, R.drawable.icon_tab_personal_normal, R.string.title_personal, personalFragment);

        mTabList.add(tabViewChild1);
        mTabList.add(tabViewChild2);
        mTabList.add(tabViewChild3);
        mTabList.add(tabViewChild4);
        tabView.setTextViewSize(10);
        tabView.setTextViewSelectedColor(getResources().getColor(R.color.colorBlue));
        tabView.setTextViewUnSelectedColor(Color.BLACK);
        tabView.setTabViewGravity(Gravity.TOP);
        tabView.setImageViewWidth(80);
        tabView.setImageViewHeight(80);
        tabView.setTabViewChild(mTabList, getSupportFragmentManager());
        // Refreshes the language of the shop (index 1) or personal (index 3) fragment when its tab
        // is tapped; taps on home and scan do nothing extra here.
        tabView.setOnTabChildClickListener(new TabView.OnTabChildClickListener() {
            @Override
            public void onTabChildClick(int index, ImageView iconView, TextView textView) {
               if(index==3){
                   personalFragment.updateNavLanguage();
               }
                if(index==1){
                    shopFragment.updateNavLanguage();
                }
            }
        });

        requiresPermission();

    }



    /**
     * Requests storage read/write and camera only when any is missing; once all are granted,
     * EasyPermissions calls this method again through the annotation, and it then finds nothing to
     * request.
     */
    @AfterPermissionGranted(RC_EXTERNAL_STORAGE_PERM)
    private void requiresPermission() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA,Manifest.permission.CAMERA};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            //没有权限时动态申请权限
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.tips_crema), RC_EXTERNAL_STORAGE_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Nothing extra on grant; the annotated requiresPermission is re-run instead.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial opens a dialog that leads to the app's system settings, tagged with the same
        // request code.
        new AppSettingsDialog.Builder(this)
                .setTitle(getResources().getString(R.string.tips_limit))
                .setPositiveButton(getResources().getString(R.string.tips_limit_true))
                .setNegativeButton(getResources().getString(R.string.tips_limit_false))
                .setRationale(getResources().getString(R.string.tips_limit_crema))
                .setRequestCode(RC_EXTERNAL_STORAGE_PERM)
                .build()
                .show();
    }

    //通知打开商铺页
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Null and empty extras both count as absent. A non-empty toShop opens shop section 0 and
        // a non-empty way opens section 1; with both set, the second call wins and section 1 is
        // shown.
        String isShop = intent.getStringExtra("toShop");
        if(!"".equals(isShop) && isShop!=null  ){
            navToShop(0);
        }
        //带 way 参数时打开商铺页第二栏
            String isWay = intent.getStringExtra("way");
            if (!"".equals(isWay) && isWay != null) {
                navToShop(1);
            }
    }
    /**
     * Static handle on the current instance, set in onCreate and read through getmContext.
     */
    private static Context mContext;
    
    //  从首页切换到商铺页
    public void  navToShop(int type){
        // Each tab is a ViewGroup inside TabView's first child, with its icon at child 0 and its
        // label at child 1; home, scan and personal are reset to normal and shop is highlighted.
        switchFragment(shopFragment);
        shopFragment.setCurrentIndex(type);
        tabView.setTabViewDefaultPosition(1);
        tabView.getChildCount();
        ViewGroup vg2 = (ViewGroup)tabView.getChildAt(0);
        ViewGroup vg3 = (ViewGroup)vg2.getChildAt(0);
        ImageView ivs = (ImageView)vg3.getChildAt(0);
        ivs.setImageResource(R.drawable.icon_tab_home_normal);
        TextView textViews = (TextView)vg3.getChildAt(1);
        textViews.setTextColor(getResources().getColor(R.color.colorBlak));
        // i takes 2 and 3, picking the scan icon for 2 and the personal icon for 3.
        for (int i = 2; i < 4; i++) {
            ViewGroup vgOther = (ViewGroup)vg2.getChildAt(i);
            ((ImageView)vgOther.getChildAt(0)).setImageResource(i == 2 ? R.drawable.icon_tab_scan_normal : R.drawable.icon_tab_personal_normal);
            ((TextView)vgOther.getChildAt(1)).setTextColor(getResources().getColor(R.color.colorBlak));
        }
        ViewGroup vg3s = (ViewGroup)vg2.getChildAt(1);
        ImageView imgSs = (ImageView)vg3s.getChildAt(0);
        imgSs.setImageResource(R.drawable.icon_tab_store_pressed);
        TextView te = (TextView)vg3s.getChildAt(1);
        te.setTextColor(getResources().getColor(R.color.colorBlue));
    }
    //  从个人页切换到商铺页
    public void  navToShop2(int type){
        // Like navToShop, but only the personal tab (index 3) is reset before shop is highlighted,
        // so home and scan keep whatever look they had.
        switchFragment(shopFragment);
        shopFragment.setCurrentIndex(type);
        tabView.setTabViewDefaultPosition(1);
        tabView.getChildCount();
        ViewGroup vg2 = (ViewGroup)tabView.getChildAt(0);
        ViewGroup vg3 = (ViewGroup)vg2.getChildAt(3);
        ImageView ivs = (ImageView)vg3.getChildAt(0);
        ivs.setImageResource(R.drawable.icon_tab_personal_normal);
        TextView textViews = (TextView)vg3.getChildAt(1);
        textViews.setTextColor(getResources().getColor(R.color.colorBlak));
        ViewGroup vg3s = (ViewGroup)vg2.getChildAt(1);
        ImageView imgSs = (ImageView)vg3s.getChildAt(0);
        imgSs.setImageResource(R.drawable.icon_tab_store_pressed);
        TextView te = (TextView)vg3s.getChildAt(1);
        te.setTextColor(getResources().getColor(R.color.colorBlue));
    }


    //    跳转首页
     public void navToHome() {
         // Resets shop, scan and personal and highlights home; the null checks skip a tab whose
         // fragment is unset, though onCreate sets all four.
         switchFragment(homeFragment);
         tabView.setTabViewDefaultPosition(0);
         tabView.getChildCount();
         ViewGroup vg2 = (ViewGroup) tabView.getChildAt(0);

         if (shopFragment != null) {
             ViewGroup vg3s = (ViewGroup)vg2.getChildAt(1);
             ImageView ivs = (ImageView)vg3s.getChildAt(0);
             ivs.setImageResource(R.drawable.icon_tab_store_normal);
             TextView textViews = (TextView)vg3s.getChildAt(1);
             textViews.setTextColor(getResources().getColor(R.color.colorBlak));
         }
         if (scanFragment  != null) {
             ViewGroup vg3s = (ViewGroup)vg2.getChildAt(2);
             ImageView ivs = (ImageView)vg3s.getChildAt(0);
             ivs.setImageResource(R.drawable.icon_tab_scan_normal);
             TextView textViews = (TextView)vg3s.getChildAt(1);
             textViews.setTextColor(getResources().getColor(R.color.colorBlak));
         }

         if (personalFragment   != null) {
             ViewGroup vg3s = (ViewGroup)vg2.getChildAt(3);
             ImageView ivs = (ImageView)vg3s.getChildAt(0);
             ivs.setImageResource(R.drawable.icon_tab_personal_normal);
             TextView textViews = (TextView)vg3s.getChildAt(1);
             textViews.setTextColor(getResources().getColor(R.color.colorBlak));
         }
     // 首页
                ViewGroup vg3 = (ViewGroup)vg2.getChildAt(0);
                ImageView iv = (ImageView)vg3.getChildAt(0);
                iv.setImageResource(R.drawable.icon_tab_home_pressed);
                TextView textView = (TextView)vg3.getChildAt(1);
                textView.setTextColor(getResources().getColor(R.color.colorBlue));

    }
    public void updateNavLanguage(){

        // Reapplies text in the current language to the tab labels.
        ViewUtil.updateViewLanguage(tabView);

    }
    /**
     * Hides home, scan and personal. If the FragmentManager does not hold the target yet, it is
     * added to the container, and on this branch shop is not hidden; otherwise shop is hidden and
     * the target is shown. Hide and show in one transaction apply together at commit, so when shop
     * is the target the later show leaves it visible.
     */
    public void switchFragment(Fragment targetFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        List<Fragment> fragments = fragmentManager.getFragments();
//隐藏上个跳转页面
            transaction.hide(homeFragment);

        transaction.hide(scanFragment);
        transaction.hide(personalFragment);
        if(!fragments.contains(targetFragment) ){
            transaction.add(R.id.tabview_fragment_container, targetFragment);
        }else{
            transaction.hide(shopFragment);
            transaction.show(targetFragment);
        }
        // commit schedules the change rather than running it at once, so the views update after
        // this method returns.
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer instance has replaced it, so a later
        // screen's setmContext is not undone.
        if (mContext == this) {
            mContext = null;
        }
    }

    public static Context getmContext() {
        return mContext;
    }

    public static void setmContext(Context mContext) {
        NavButtonActivity.mContext = mContext;
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // The saved language wraps the base context before super is called, so this activity's
        // resources resolve in that locale from the start.
        SpUtil sp = SpUtil.getInstance(newBase.getApplicationContext());
        String language = sp.getString("language");
        super.attachBaseContext(LanguageUtil.attachBaseContext(newBase,language));
    }
    /**
     * 返回键：先回到首页，两秒内再按一次则退出应用
     */
    @Override
    public boolean  onKeyDown(int keyCode, KeyEvent event){
        // Each press first returns to home. For example, a press at 10000 ms shows the toast and
        // stores 10000; a press at 11500 (1500 ms later) finishes and ends the process; a press at
        // 12500 instead would toast again.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
            navToHome();
            if((System.currentTimeMillis()-exitTime) > 2000){
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.press_again_to_exit), Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit stops the whole process, not just this activity.
                System.exit(0);
            }
            // Returning true consumes the key, so the default back handling does not also close
            // the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
