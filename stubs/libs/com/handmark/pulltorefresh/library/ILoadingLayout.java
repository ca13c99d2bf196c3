/*
 * Stand-in for the Android-PullToRefresh library: the texts a pull-to-refresh list shows while
 * it is pulled, ready to be released, and refreshing.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    /** Shown while the list is pulled, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown from the moment the listener is told until onRefreshComplete(). */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown once the pull is far enough that letting go refreshes. */
    void setReleaseLabel(CharSequence releaseLabel);
}
