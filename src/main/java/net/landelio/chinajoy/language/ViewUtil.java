/*
 * Walks a view tree depth-first, parent before children, so that every language-aware view reloads
 * its texts; a null view is skipped.
 */
package net.landelio.chinajoy.language;

import android.view.View;
import android.view.ViewGroup;

/**
 * 切换语言后刷新界面文字
 */
public class ViewUtil {

    /** 遍历 view 及其所有子 view,对每个 LanguageChangableView 调用 reLoadLanguage() */
    public static void updateViewLanguage(View view) {
        if (view == null) return;
        if (view instanceof LanguageChangableView) {
            ((LanguageChangableView) view).reLoadLanguage();
        }
        // A view that is both language-aware and a group reloads itself first and then its
        // children.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                updateViewLanguage(group.getChildAt(i));
            }
        }
    }
}
