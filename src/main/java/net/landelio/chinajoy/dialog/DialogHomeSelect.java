/*
 * Drop-down dialog near the top of the screen, listing choices from a JSON reply given to the
 * constructor. When code is 200, onCreate builds one row per entry of data, sizes the scroll area
 * to show at most five rows, and anchors the window to the top. Tapping a row starts
 * HomeFragment's HomeSelectOneTask, reports the row's label and id through the callback, and
 * closes the dialog. The label language comes from the lang value stored in UserSharedHelper, read
 * for each row, rather than from the constructor's lang argument.
 */
package net.landelio.chinajoy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Map;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.nav.HomeFragment;
import net.landelio.chinajoy.util.UserSharedHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页 选择弹钮
 */
public class DialogHomeSelect extends Dialog {
    private Activity activity;
    private DialogHomeSelectCallBack dialogHomeSelectCallBack;
    private JSONObject jsonObject;
    private LinearLayout home_scrollview;
    private String lang;
    /**
     * Raw reply text, parsed once in onCreate by updateView.
     */
    private String json;
    private UserSharedHelper user;
    private ScrollView home_scrollview_height;

    public DialogHomeSelect(Activity activity, String lang, String json, DialogHomeSelectCallBack dialogHomeSelectCallBack) {
        super(activity, R.style.NobackDialog);
        this.activity = activity;
        this.dialogHomeSelectCallBack = dialogHomeSelectCallBack;
        this.lang = lang;
        this.json = json;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_select);
        home_scrollview = (LinearLayout) findViewById(R.id.home_scrollview);
        home_scrollview_height = findViewById(R.id.home_scrollview_height);
        // Rows are built, and the scroll view's height fixed, before the window is placed and
        // before the first layout pass.
        updateView(json);
        setViewLocation();
        setCanceledOnTouchOutside(true);//外部点击取消
    }

    /**
     * 布局显示
     */
    private void updateView(final String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            // code must be present and numeric; a missing key throws JSONException, which is
            // caught below, so no rows are shown.
            int code = (int) jsonObject.get("code");
            if (jsonObject.get("code") != null && code == 200) {
                int height = 0;
                // data is expected to be a JSON array of objects carrying name, english and id.
                JSONArray data = (JSONArray) jsonObject.get("data");
                for (int i = 0; i < data.length(); i++) {
                    final JSONObject json = (JSONObject) data.get(i);
                    LayoutInflater from = LayoutInflater.from(this.getContext());
                    // The row is inflated with a null parent, so its root layout params are
                    // ignored until addView attaches it.
                    LinearLayout layout = (LinearLayout) from.inflate(R.layout.add_select_home_dialog, null);
                    LinearLayout home_id = layout.findViewById(R.id.home_select_layout);
                    TextView home_select_id = layout.findViewById(R.id.home_select_id);
                    UserSharedHelper userSharedHelper = new UserSharedHelper();
                    // The stored preferences are read again for every row.
                    Map<?, ?> map = userSharedHelper.read();
                    String lang = (String) map.get("lang");
                    // lang "1" selects the name field; any other value, including a missing one,
                    // selects english.
                    if ("1".equals(lang)) {
                        home_select_id.setText(json.optString("name"));
                    } else {
                        home_select_id.setText(json.optString("english"));
                    }
                    // The row is measured with unbounded specs, so this is its natural height
                    // before any parent constrains it.
                    int viewHeight = getViewHeight(home_id, true);
                    // 最多按前5项计算滚动区域高度
                    if (i < 5) {
                        // Example: eight rows of 40 px give 5 × 40 = 200 px, so five rows show and
                        // the other three scroll.
                        height += viewHeight;
                    }
                    home_select_id.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The task starts on every tap, before the callback; this listener
                            // captures the row's own json and lang.
                            HomeFragment.HomeSelectOneTask homeSelectOneTask = new HomeFragment.HomeSelectOneTask();
                            homeSelectOneTask.execute();
                            if ("1".equals(lang)) {
                                dialogHomeSelectCallBack.callback(json.optString("name"), json.optString("id"));
                            } else {
                                dialogHomeSelectCallBack.callback(json.optString("english"), json.optString("id"));
                            }
                            cancel();
                        }
                    });
                    home_scrollview.addView(layout);
                }

                // The existing params object is edited in place; since this runs in onCreate, the
                // value is used at the first layout. If code is not 200, the layout's own height
                // stays.
                ViewGroup.LayoutParams home_scrollview = home_scrollview_height.getLayoutParams();
                home_scrollview.height = height ;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setViewLocation() {
        DisplayMetrics d = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(d);// 获取屏幕尺寸
        int screenWidth = d.widthPixels;
        int height = d.heightPixels;
        int i = dip2px(this.getContext(), 30);
        Window dialogWindow = getWindow();
        //获取对话框当前的参数值
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.x = 0;
        // With gravity TOP, y counts down from the top edge: 48 dp at density 3 puts the window
        // 144 px down.
        p.y = dip2px(this.getContext(), 48);
        p.width = WindowManager.LayoutParams.MATCH_PARENT;    //宽度设置为全屏
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.TOP);
        onWindowAttributesChanged(p);
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 30 dp at density 2.75 is 82.5 +
     * 0.5 = 83 px.
     */
    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Same conversion as dp2px, but it accepts fractional dp values.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 获取View的高度
     *
     * @param getHeight 当true时,获取高度,否则获取宽度
     */
    public static int getViewHeight(View view, boolean getHeight) {
        // A null view yields 0 for either dimension.
        if (view == null) {
            return 0;
        }
        int result;
        if (getHeight) {
            // The other axis gets spec 0, which is UNSPECIFIED with size 0, so both axes are
            // unbounded. The measure pass replaces any earlier measured size of the view.
            view.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), 0);
            result = view.getMeasuredHeight();
        } else {
            view.measure(0, View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            result = view.getMeasuredWidth();
        }
        return result;
    }

    /**
     * Lets callers close the list without a selection; no callback is made.
     */
    public void clickFalse() {
        cancel();
    }

    /**
     * Receives the shown label and the entry's id; id is an empty string when the entry has none.
     */
    public interface DialogHomeSelectCallBack {
        void callback(String search, String id);
    }
}
