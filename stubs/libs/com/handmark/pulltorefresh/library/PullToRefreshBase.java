/*
 * Stand-in for the Android-PullToRefresh library: a view that wraps a scrollable view and
 * reports pull-down (at its start) and pull-up (at its end) to a listener. A drag that starts
 * at the edge and is let go far enough away counts as a pull; onPullDown() and onPullUp() do
 * the same from code. The list stays in the refreshing state until onRefreshComplete().
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls refresh. Layout attributes are not read: a new list takes BOTH. */
    public enum Mode {
        /** Only the pull-down at the start of the list. */
        PULL_FROM_START,
        /** Pull-down at the start and pull-up at the end. */
        BOTH
    }

    /** Told about a pull in either direction. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told about pull-down and pull-up apart. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    final LoadingLayout headerLayout;
    final LoadingLayout footerLayout;
    private final T refreshableView;
    private final int pullDistance;

    private Mode mode = Mode.BOTH;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private boolean refreshing;

    private float downY;
    private boolean dragFromStart;
    private boolean dragFromEnd;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pullDistance = (int) (64 * getResources().getDisplayMetrics().density);
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the wrapped view; headerLayout and footerLayout are ready to be placed in it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view is scrolled to its start, so a drag down is a pull. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view is scrolled to its end, so a drag up is a pull. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /**
     * The labels of the start (header) and/or the end (footer) loading row; setters on the
     * result change every row chosen.
     */
    public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                if (includeStart) {
                    headerLayout.setPullLabel(pullLabel);
                }
                if (includeEnd) {
                    footerLayout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                if (includeStart) {
                    headerLayout.setRefreshingLabel(refreshingLabel);
                }
                if (includeEnd) {
                    footerLayout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                if (includeStart) {
                    headerLayout.setReleaseLabel(releaseLabel);
                }
                if (includeEnd) {
                    footerLayout.setReleaseLabel(releaseLabel);
                }
            }
        };
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    /**
     * What a pull-down does: shows the refreshing label and tells the listener. Ignored (false)
     * while a refresh is running.
     */
    public final boolean onPullDown() {
        if (refreshing) {
            return false;
        }
        refreshing = true;
        headerLayout.showRefreshing();
        if (onRefreshListener2 != null) {
            onRefreshListener2.onPullDownToRefresh(this);
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        return true;
    }

    /**
     * What a pull-up does: shows the refreshing label and tells the listener. Ignored (false)
     * while a refresh is running or when the mode has no pull from the end.
     */
    public final boolean onPullUp() {
        if (refreshing || mode != Mode.BOTH) {
            return false;
        }
        refreshing = true;
        footerLayout.showRefreshing();
        if (onRefreshListener2 != null) {
            onRefreshListener2.onPullUpToRefresh(this);
        } else if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
        return true;
    }

    /** Ends the refreshing state and hides the loading rows. */
    public final void onRefreshComplete() {
        refreshing = false;
        headerLayout.hide();
        footerLayout.hide();
    }

    /** Fed every touch event of the wrapped view, before the view handles it. */
    final void onRefreshableViewTouch(MotionEvent event) {
        if (refreshing) {
            return;
        }
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragFromStart = isReadyForPullStart();
                dragFromEnd = mode == Mode.BOTH && isReadyForPullEnd();
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragFromStart && dy > 0) {
                    if (dy >= pullDistance) {
                        headerLayout.showRelease();
                    } else {
                        headerLayout.showPull();
                    }
                } else if (dragFromEnd && dy < 0) {
                    if (-dy >= pullDistance) {
                        footerLayout.showRelease();
                    } else {
                        footerLayout.showPull();
                    }
                } else {
                    headerLayout.hide();
                    footerLayout.hide();
                }
                break;
            case MotionEvent.ACTION_UP:
                headerLayout.hide();
                footerLayout.hide();
                if (dragFromStart && dy >= pullDistance) {
                    onPullDown();
                } else if (dragFromEnd && -dy >= pullDistance) {
                    onPullUp();
                }
                dragFromStart = false;
                dragFromEnd = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                headerLayout.hide();
                footerLayout.hide();
                dragFromStart = false;
                dragFromEnd = false;
                break;
            default:
                break;
        }
    }
}
