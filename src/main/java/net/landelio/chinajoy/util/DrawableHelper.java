/*
 * Static helpers for Drawables: they load a Drawable by resource id through AppMgr's context, test
 * whether two Drawables come from the same source, and put a Drawable in one compound-drawable
 * slot of a TextView. The setters read the current four slots and replace exactly one, so
 * drawables already set on the other sides are kept.
 */
package net.landelio.chinajoy.util;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.landelio.chinajoy.app.AppMgr;

/**
 * Drawable辅助类
 *
 */
public class DrawableHelper {

    /**
     * 比较两个Drawable是否相等
     *
     * @param d1
     * @param d2
     * @return
     */
    public static boolean compareDrawable(Drawable d1, Drawable d2) {

        // Either argument being null counts as unequal, even when both are null.
        if (d1 == null) {
            return false;
        }
        if (d2 == null) {
            return false;
        }

        // 当前Drawable的内部状态等同于resId对应的Drawable的内部状态, 则证明两个Drawable是相等的
        return d1.getConstantState().equals(d2.getConstantState());
    }

    /**
     * 比较两个Drawable是否相等
     *
     * @param id
     * @param d
     * @return
     */
    public static boolean compareDrawable(int id, Drawable d) {
        // Loads the resource fresh through AppMgr's context, so a resource id can be checked
        // against a Drawable already shown. The check is delegated to the two-Drawable overload.
        Drawable d1 = ContextCompat.getDrawable(AppMgr.getContext(), id);
        return compareDrawable(d1, d);
    }

    /**
     * 根据id获取一个Drawable
     *
     * @param id
     * @return
     */
    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(AppMgr.getContext(), id);
    }

    /**
     * 为TextView插入左边Drawable
     *
     * @param v
     * @param id
     */
    public static void setDrawable2Left(TextView v, int id) {

        // A null view is ignored instead of throwing.
        if (v == null) {
            return;
        }

        Drawable drawable = getDrawable(id);

        // getCompoundDrawables returns left, top, right and bottom in that order.
        Drawable[] drawables = v.getCompoundDrawables();

        // Only the left slot is replaced. The WithIntrinsicBounds variant sizes each drawable to
        // its own intrinsic width and height, so no setBounds call is needed.
        v.setCompoundDrawablesWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }

    /**
     * 为TextView插入右边Drawable
     *
     * @param v
     * @param id
     */
    public static void setDrawable2Right(TextView v, int id) {

        if (v == null) {
            return;
        }

        Drawable drawable = getDrawable(id);

        Drawable[] drawables = v.getCompoundDrawables();

        // Index 2 is the right slot; left, top and bottom are passed back unchanged.
        v.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);

    }

    /**
     * 为TextView插入右边Drawable
     *
     * @param v
     * @param drawable
     */
    public static void setDrawable2Right(TextView v, Drawable drawable) {

        if (v == null) {
            return;
        }

        Drawable[] drawables = v.getCompoundDrawables();

        // Same as the id overload but takes a ready Drawable; passing null clears the right slot.
        v.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);

    }

    /**
     * 为TextView插入上边Drawable
     *
     * @param v
     * @param id
     */
    public static void setDrawable2Top(TextView v, int id) {

        if (v == null) {
            return;
        }

        Drawable drawable = getDrawable(id);

        Drawable[] drawables = v.getCompoundDrawables();

        // The new drawable goes in the top slot, index 1, and the other three sides stay as they
        // were.
        v.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawable, drawables[2], drawables[3]);
    }

    /**
     * 为TextView插入上边Drawable
     *
     * @param v
     * @param drawable
     */
    public static void setDrawable2Top(TextView v, Drawable drawable) {

        if (v == null) {
            return;
        }

        Drawable[] drawables = v.getCompoundDrawables();

        // Takes a Drawable directly; null removes the top drawable and leaves the other sides set.
        v.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawable, drawables[2], drawables[3]);
    }
}
