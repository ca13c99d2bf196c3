/*
 * Menu entry holding either a label or an icon, with an onClick hook that subclasses override; the
 * resId constructor resolves the label through AppMgr's context.
 */
package net.landelio.chinajoy.callback;

import android.graphics.drawable.Drawable;

import net.landelio.chinajoy.app.AppMgr;

public class MenuCallback {
    public String menuText;
    public Drawable drawable;

    public MenuCallback(String menuText) {
        this.menuText = menuText;
    }

    public MenuCallback(int resId) {
        this.menuText = AppMgr.getContext().getString(resId);
    }

    public MenuCallback(Drawable drawable) {
        this.drawable = drawable;
    }

    public void onClick() {
    }
}
