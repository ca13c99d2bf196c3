/*
 * Stand-in for the youth Banner library: told which slide was tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position: index of the tapped image in the list given to setImages. */
    void OnBannerClick(int position);
}
