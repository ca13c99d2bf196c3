/*
 * Wraps an AppCompatDialog built from a layout resource and gives subclasses hooks to set it up.
 * The constructor inflates the root view and calls initView. It then sets the content using
 * provideDialogWidth and provideDialogHeight, and adds a layout listener that caps the root's
 * height at provideDialogMaxHeight. The fluent setters return the caller's chosen subtype through
 * an unchecked cast. hide, dismiss and onDestroy act only when getActivity finds an owning
 * activity, and show is skipped for a finishing one.
 */
package net.landelio.chinajoy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.ui.dialog.callback.OnShowListener;
import net.landelio.chinajoy.util.ScreenHelper;

public class BaseDialog {

    protected Context context;
    protected Dialog dialog;
    protected View rootView;
    /**
     * When false, touch-outside cancelling is forced off whatever mCancelableOnTouchOutside says.
     */
    protected boolean mCancelable = true;
    protected boolean mCancelableOnTouchOutside = true;

    public BaseDialog(Context context, int layoutId, int theme) {
        this.context = context;
        dialog = new AppCompatDialog(context, theme);
        // Subclasses may still change the dim amount; ProgressDialog sets it to zero.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        inflate(context, layoutId, null);
        // With the default cap of two thirds of screen height, a 1920 px tall screen limits the
        // dialog to 1280 px.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new BaseDialog.OnViewGlobalLayoutListener(rootView, provideDialogMaxHeight(context)));
        // This runs inside the superclass constructor, so subclass overrides of initView and the
        // provide methods run before the subclass's own field initializers and constructor body.
        initView(dialog, rootView);
        // Width is the smaller of the screen width minus ScreenHelper.dp2px of 70 and
        // ScreenHelper.dp2px of 290.
        ViewGroup.LayoutParams params = new ViewGroup.MarginLayoutParams(provideDialogWidth(context), provideDialogHeight(context));
        // mCancelable is still true here, so touch-outside cancelling starts enabled.
        setCancelableOnTouchOutside(true);
        dialog.setContentView(rootView, params);
        // Every dismissal, however triggered, routes into onDestroy, giving subclasses one place
        // for cleanup.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDestroy();
            }
        });
    }

    public BaseDialog(Context context, int layoutId) {
        this(context, layoutId, R.style.smart_show_dialog);
    }


    protected void initView(Dialog dialog, View rootView) {

    }

    /**
     * T is inferred at the call site, so a mismatched type fails there with ClassCastException. A
     * null listener leaves any earlier show listener in place.
     */
    public <T extends BaseDialog> T showListener(final OnShowListener<T> listener) {
        if (listener != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    listener.onShow(rootView, (T) BaseDialog.this);
                }
            });
        }
        return (T) this;
    }

    public <T extends BaseDialog> T setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    public <T extends BaseDialog> T setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        this.mCancelableOnTouchOutside = cancelableOnTouchOutside;
        // mCancelable is read only when this method runs, so a later setCancelable call does not
        // revisit the touch-outside setting.
        dialog.setCanceledOnTouchOutside(!mCancelable ? false : cancelableOnTouchOutside);
        return (T) this;
    }

    public <T extends BaseDialog> T show() {
        if (dialog == null) {
            return (T) this;
        }
        if (getActivity() != null && getActivity().isFinishing()) {
            return (T) this;
        }
        // A dialog that is already showing is hidden and shown again.
        if (dialog.isShowing()) {
            dialog.hide();
        }
        dialog.show();
        return (T) this;
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            if (getActivity() != null) {
                dialog.hide();
            }
        }
    }

    public boolean isShowing() {
        if (dialog == null) return false;
        return dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            if (getActivity() != null) {
                dialog.dismiss();
            }
        }
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            if (getActivity() != null) {
                dialog.dismiss();
            }
        }
    }

    private void inflate(final Context cxt, int layoutId, ViewGroup viewGroup) {
        // A null parent means the layout's root layout_ attributes are ignored. The size comes
        // from the params built in the constructor.
        rootView = View.inflate(cxt, layoutId, viewGroup);
    }

    public View getRootView() {
        return rootView;
    }

    protected int provideDialogWidth(Context context) {
        return Math.min(ScreenHelper.getScreenWidth(context) - ScreenHelper.dp2px(context, 70),
                ScreenHelper.dp2px(context, 290));
    }

    protected int provideDialogHeight(Context context) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected int provideDialogMaxHeight(Context context) {
        // For example, a 2400 px tall screen gives a 1600 px cap.
        return ScreenHelper.getScreenHeight(context) * 2 / 3;
    }

    /**
     * Prefers the constructor's context. Otherwise it unwraps ContextThemeWrapper layers of the
     * dialog's context, returning null if an activity is never reached.
     */
    public Activity getActivity() {
        if (context != null && context instanceof Activity) {
            return (Activity) context;
        }
        Activity activity = null;
        Context context = dialog.getContext();
        while (!(context instanceof Activity)) {
            if (!(context instanceof ContextThemeWrapper)) {
                break;
            }
            context = ((ContextThemeWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        return activity;

    }

    public static class OnViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private View view;
        /**
         * The constructor always replaces this default.
         */
        private int maxHeight = 500;

        public OnViewGlobalLayoutListener(View view, int maxHeight) {
            this.view = view;
            this.maxHeight = maxHeight;
        }

        @Override
        public void onGlobalLayout() {
            // This runs on every layout pass, but it only shrinks the view and never restores a
            // taller height.
            if (view.getHeight() > maxHeight) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = maxHeight;
                view.setLayoutParams(layoutParams);
            }
        }
    }

}
