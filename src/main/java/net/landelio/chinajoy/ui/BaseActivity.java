/*
 * Shared base for the app's screens, built on the language-aware activity. onCreate fixes the
 * setup order: dark status bar, the subclass's layout, the activity reference, then the launch
 * parameters through getParams, and finally initUI. It also provides a title bar with back
 * handling, cached StateLayout wrappers and one reusable progress dialog. Its
 * startActivityForResult variant sends the result through a headless fragment instead of this
 * activity's onActivityResult.
 */
package net.landelio.chinajoy.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.callback.MenuCallback;
import net.landelio.chinajoy.callback.StartForResultListener;
import net.landelio.chinajoy.ui.dialog.ProgressDialog;
import net.landelio.chinajoy.ui.fragment.StartForResultFragment;
import net.landelio.chinajoy.ui.fragment.StartForResultFragment2;
import net.landelio.chinajoy.ui.view.StateLayout;
import net.landelio.chinajoy.util.HashMapParams;
import net.landelio.chinajoy.util.statusbar.StatusBarUtils;

public abstract class BaseActivity extends LanguageBaseActivity {

    /**
     * Assigned in onCreate before parseParams and initUI, so hooks called from there can use it;
     * it is null before onCreate.
     */
    protected Activity activity;
    /**
     * Wrappers keyed by the wrapped view's id, so each view is wrapped once. android.R.id.content
     * holds the whole-screen fallback.
     */
    SparseArray<StateLayout> stateLayouts = new SparseArray<StateLayout>();
    ProgressDialog mProgressDialog;


    protected abstract int getLayoutResID();

    /**
     * Receives the launch parameters from parseParams and is never passed null; an empty Bundle is
     * supplied when the Intent carries none.
     */
    protected void getParams(Bundle bundle) {
    }

    public void initUI() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setDarkMode(this);

        setContentView(getLayoutResID());
        this.activity = this;

        // Runs after setContentView and before initUI, so initUI can rely on both the views and
        // the values read in getParams.
        parseParams(getIntent());

        initUI();
    }


    public void initTitleBar(int title, final MenuCallback rightMenu) {
        initTitleBar(getString(title), rightMenu);
    }

    public void initTitleBar(String title, final MenuCallback rightMenu) {
        // If the layout lacks iv_back, tv_title or tv_menu, findViewById returns null. The
        // resulting exception is swallowed so the screen still opens, but the remaining steps of
        // this block are skipped.
        try {
            findViewById(R.id.iv_back).setOnClickListener(v -> {
                if (!interceptBackEvent()) {
                    finish();
                }
            });
            ((TextView) findViewById(R.id.tv_title)).setText(title);

            if (rightMenu != null) {
                ((TextView) findViewById(R.id.tv_menu)).setText(rightMenu.menuText);
                findViewById(R.id.tv_menu).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rightMenu.onClick();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    protected void parseParams(Intent intent) {
        if (intent == null) {
            return;
        }
        // Parameters from createIntent or startActivityForResult arrive under the "Bundle" extra.
        // Otherwise the plain extras are used, and an empty Bundle is the last resort.
        Bundle bundle = intent.getBundleExtra("Bundle");
        if (bundle == null) {
            bundle = intent.getExtras();
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        getParams(bundle);
    }

    /**
     * The Intent has no target class yet, so the caller must set one. The receiver's parseParams
     * finds the map under "Bundle".
     */
    public static Intent createIntent(HashMapParams map) {
        Intent intent = new Intent();
        intent.putExtra("Bundle", map.toBundle());
        return intent;
    }

    public StateLayout getStateLayout(int viewId) {
        // Example: the first call with R.id.list wraps that view and caches the wrapper, and the
        // second call returns the cached one. An id absent from the layout gets a single shared
        // wrapper around the whole activity, cached under android.R.id.content.
        StateLayout stateLayout = stateLayouts.get(viewId);
        if (stateLayout != null) {
            return stateLayout;
        }
        View view = findViewById(viewId);
        if (view == null) {
            stateLayout = stateLayouts.get(android.R.id.content);
            if (stateLayout == null) {
                stateLayout = new StateLayout(activity).wrap(this).showContent();
                stateLayouts.put(android.R.id.content, stateLayout);
            }
        } else {
            stateLayout = new StateLayout(activity).wrap(view).showContent();
            stateLayouts.put(viewId, stateLayout);
        }
        return stateLayout;
    }

    /**
     * touchOutside 触摸对话框之外是否取消
     */
    public void showProgressBar(boolean touchOutside, boolean cancelable, String desc) {
        if (isFinishing()) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        // The description and cancel flags are reapplied on every call because all the variants
        // below share one dialog and differ only in these three arguments.
        mProgressDialog.setDesc(desc).setCancelable(cancelable);
        mProgressDialog.show().setCancelableOnTouchOutside(touchOutside);
    }

    public void showProgressBar() {
        showProgressBar(true, true, getResources().getString(R.string.is_loading));
    }

    public void showProgressBar2() {
        showProgressBar(true, true, "正在处理...");
    }

    public void showProgressBarUnableTouchOutside() {
        showProgressBar(false, true, getResources().getString(R.string.is_loading));
    }

    public void showProgressBarUnableTouchOutside2() {
        showProgressBar(false, true, "正在处理...");
    }

    public void showProgressBarUnableCancel() {
        showProgressBar(false, false, getResources().getString(R.string.is_loading));
    }

    public void hideProgressBar() {
        if (mProgressDialog != null)
            mProgressDialog.hide();
    }

    /**
     * A back press that interceptBackEvent consumes returns false and skips the default handling
     * that would finish the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (interceptBackEvent()) {
                return false;
            }
            super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subclasses return true here to handle back themselves; both the title-bar arrow and the
     * hardware key consult this method.
     */
    protected boolean interceptBackEvent() {
        return false;
    }


    //=======================================startActivityForResult==============================================

    public void startActivityForResult(Class c, StartForResultListener l) {
        startActivityForResult(this, c, null, false, l);
    }

    public void startActivityForResult(Class c, HashMapParams p, StartForResultListener l) {
        startActivityForResult(this, c, p, false, l);
    }

    public static void startActivityForResult(Activity activity, Class c, HashMapParams p, StartForResultListener l) {
        startActivityForResult(activity, c, p, false, l);
    }

    /**
     * Launches c from a headless fragment found or added under the tag "__start_for_result", so
     * that fragment, not this activity, receives the result for request code 272.
     * needReuseInstance adds FLAG_ACTIVITY_REORDER_TO_FRONT so an existing instance of c is
     * brought to the front.
     */
    public static void startActivityForResult(Activity activity, Class c, HashMapParams p, boolean needReuseInstance, StartForResultListener l) {
        if (activity == null) {
            return;
        }
        // A finishing activity, or on API 17 and later a destroyed one, is ignored, so no fragment
        // is added to it.
        if (!isActivityValid(activity)) {
            return;
        }
        try {
            //这里找出处理过的fragment。这里分两种情况，一种是FragmentActivity的情况，一种是Activity的情况
            if (activity instanceof FragmentActivity) {
                StartForResultFragment mStartForResultFragment = (StartForResultFragment) ((FragmentActivity) activity)
                        .getSupportFragmentManager().findFragmentByTag("__start_for_result");
                // Once added, the fragment is reused by later calls. executePendingTransactions
                // attaches it immediately, before the startActivityForResult call below.
                if (mStartForResultFragment == null) {
                    mStartForResultFragment = new StartForResultFragment();
                    ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                            .add(mStartForResultFragment, "__start_for_result").commitAllowingStateLoss();
                    ((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
                }
                mStartForResultFragment.setListener(l);
                Intent intent = new Intent();
                // With parameters, the Intent starts from p.toIntent() and also carries the whole
                // map as the "Bundle" extra, which parseParams reads first.
                if (p != null) {
                    intent = p.toIntent();
                    intent.putExtra("Bundle", p.toBundle());
                }
                intent.setClass(activity, c);
                if (needReuseInstance) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                mStartForResultFragment.startActivityForResult(intent, 272);
            } else {
                // Plain activities go through the framework FragmentManager and
                // StartForResultFragment2 under the same tag, mirroring the branch above.
                StartForResultFragment2 mStartForResultFragment = (StartForResultFragment2) activity
                        .getFragmentManager().findFragmentByTag("__start_for_result");
                if (mStartForResultFragment == null) {
                    mStartForResultFragment = new StartForResultFragment2();
                    activity.getFragmentManager().beginTransaction()
                            .add(mStartForResultFragment, "__start_for_result").commitAllowingStateLoss();
                    activity.getFragmentManager().executePendingTransactions();
                }
                mStartForResultFragment.setListener(l);
                Intent intent = new Intent();
                if (p != null) {
                    intent = p.toIntent();
                    intent.putExtra("Bundle", p.toBundle());
                }
                intent.setClass(activity, c);
                if (needReuseInstance) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
                mStartForResultFragment.startActivityForResult(intent, 272);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isActivityValid(Activity activity) {
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }
    //===============================================startActivityForResult end===============================================


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mProgressDialog != null) {
            mProgressDialog.onDestroy();
        }
    }
}
