/*
 * Stand-in for the ycl TabView library: a bottom tab bar with the page container above it.
 * Child 0 is the bar: one item per tab (a vertical group of icon, then title); child 1 is the
 * container R.id.tabview_fragment_container, where the tabs' fragments are added once and then
 * shown and hidden. Selecting a tab shows its fragment and its selected icon and colour. The
 * titles are the app's AppTextViews, so ViewUtil.updateViewLanguage reloads them.
 */
package com.ycl.tabview.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.language.AppTextView;

import java.util.ArrayList;
import java.util.List;

public class TabView extends RelativeLayout {

    public interface OnTabChildClickListener {
        void onTabChildClick(int position, ImageView imageView, TextView textView);
    }

    private final LinearLayout tabBar;
    private final List<TabViewChild> tabs = new ArrayList<>();
    private FragmentManager fragmentManager;
    private OnTabChildClickListener listener;

    private int defaultPosition;
    private int textSize = 12;
    private int selectedColor = Color.BLACK;
    private int unSelectedColor = Color.GRAY;
    private int tabGravity = Gravity.CENTER;
    private int imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabBar = new LinearLayout(context);
        tabBar.setId(View.generateViewId());
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        barParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(tabBar, barParams);

        FrameLayout container = new FrameLayout(context);
        container.setId(R.id.tabview_fragment_container);
        LayoutParams containerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(ABOVE, tabBar.getId());
        addView(container, containerParams);
    }

    /** Title size in sp. */
    public void setTextViewSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTextViewSelectedColor(int color) {
        selectedColor = color;
    }

    public void setTextViewUnSelectedColor(int color) {
        unSelectedColor = color;
    }

    /** Gravity of the icon and title inside each tab item. */
    public void setTabViewGravity(int gravity) {
        tabGravity = gravity;
    }

    /** Icon width in px. */
    public void setImageViewWidth(int width) {
        imageWidth = width;
    }

    /** Icon height in px. */
    public void setImageViewHeight(int height) {
        imageHeight = height;
    }

    public void setOnTabChildClickListener(OnTabChildClickListener listener) {
        this.listener = listener;
    }

    /** Builds one item per tab with the settings made so far and selects the default tab. */
    public void setTabViewChild(List<TabViewChild> children, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        tabs.clear();
        tabs.addAll(children);
        tabBar.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            tabBar.addView(createItem(i, tabs.get(i)),
                    new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(defaultPosition);
    }

    /**
     * The tab selected first; once the tabs are set, selects it now (without telling the
     * listener).
     */
    public void setTabViewDefaultPosition(int position) {
        defaultPosition = position;
        if (!tabs.isEmpty()) {
            select(position);
        }
    }

    private View createItem(final int index, TabViewChild child) {
        final LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(tabGravity | Gravity.CENTER_HORIZONTAL);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        item.setPadding(0, padding, 0, padding);

        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageResource(child.getNormalIcon());
        item.addView(icon, new LinearLayout.LayoutParams(imageWidth, imageHeight));

        AppTextView title = new AppTextView(getContext());
        title.setTextById(child.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        title.setTextColor(unSelectedColor);
        title.setGravity(Gravity.CENTER);
        item.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index);
                if (listener != null) {
                    listener.onTabChildClick(index, (ImageView) item.getChildAt(0), (TextView) item.getChildAt(1));
                }
            }
        });
        return item;
    }

    private void select(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            ViewGroup item = (ViewGroup) tabBar.getChildAt(i);
            boolean selected = i == position;
            ((ImageView) item.getChildAt(0)).setImageResource(
                    selected ? tabs.get(i).getSelectedIcon() : tabs.get(i).getNormalIcon());
            ((TextView) item.getChildAt(1)).setTextColor(selected ? selectedColor : unSelectedColor);
        }
        // Others may add to the same container: settle their transactions before looking.
        fragmentManager.executePendingTransactions();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Fragment fragment = tabs.get(i).getFragment();
            if (i == position) {
                if (!fragment.isAdded()) {
                    transaction.add(R.id.tabview_fragment_container, fragment);
                }
                // Also clears a hide that was asked for before the fragment was added.
                transaction.show(fragment);
            } else if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.commitNow();
    }
}
