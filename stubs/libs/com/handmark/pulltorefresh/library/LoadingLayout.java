/*
 * Stand-in for the Android-PullToRefresh library: the header or footer row of a pull-to-refresh
 * list. It takes no height until a pull starts; then it shows one of its three labels.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Each row here shows a single text label, while the library's loading rows also show an indicator
 * image next to the text.
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

    private final TextView labelView;
    private CharSequence pullLabel = "Pull to refresh";
    private CharSequence releaseLabel = "Release to refresh";
    private CharSequence refreshingLabel = "Loading...";

    LoadingLayout(Context context) {
        super(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        labelView.setPadding(padding, padding, padding, padding);
        labelView.setVisibility(View.GONE);
        addView(labelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    void showPull() {
        show(pullLabel);
    }

    void showRelease() {
        show(releaseLabel);
    }

    void showRefreshing() {
        show(refreshingLabel);
    }

    void hide() {
        labelView.setVisibility(View.GONE);
    }

    private void show(CharSequence label) {
        labelView.setText(label);
        labelView.setVisibility(View.VISIBLE);
    }
}
