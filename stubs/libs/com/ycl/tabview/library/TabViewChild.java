/*
 * Stand-in for the ycl TabView library: one tab of a TabView, with its icons, title and page.
 */
package com.ycl.tabview.library;

import androidx.fragment.app.Fragment;

public class TabViewChild {

    private final int selectedIcon;
    private final int normalIcon;
    private final int title;
    private final Fragment fragment;

    /** Icons and title are resource ids; fragment is the page shown while this tab is selected. */
    public TabViewChild(int selectedIcon, int normalIcon, int title, Fragment fragment) {
        this.selectedIcon = selectedIcon;
        this.normalIcon = normalIcon;
        this.title = title;
        this.fragment = fragment;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public int getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
