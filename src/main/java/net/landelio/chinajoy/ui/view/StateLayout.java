package net.landelio.chinajoy.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.util.UserSharedHelper;

/**
 * Takes the place of a view (or of an activity's whole content) and shows one of four states:
 * the wrapped content, a loading view, an error view that retries on tap, or an empty view.
 * Only one of them is visible at a time.
 */
public class StateLayout extends FrameLayout {

    /**
     * Called when the user taps the error view.
     */
    public interface Action {
        void retry(View v);
    }

    private View contentView;
    private View loadingView;
    private View errorView;
    private View emptyView;
    private Action retryAction;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the root of the activity's content view.
     */
    public StateLayout wrap(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return wrap(content.getChildAt(0));
    }

    /**
     * Puts this layout where the view was, with the view's layout params, and the view inside it.
     * A view without a parent (a fragment root) is simply adopted; the caller adds this layout.
     */
    public StateLayout wrap(View view) {
        if (view == null) {
            return this;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            parent.removeViewAt(index);
            if (params != null) {
                parent.addView(this, index, params);
            } else {
                parent.addView(this, index);
            }
        } else if (params != null) {
            setLayoutParams(params);
        }
        contentView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    public StateLayout setRetryAction(Action action) {
        this.retryAction = action;
        return this;
    }

    public StateLayout showContent() {
        show(contentView);
        return this;
    }

    public StateLayout showLoading() {
        show(getLoadingView());
        return this;
    }

    /**
     * true shows the loading view, false ends loading and shows the content again.
     */
    public StateLayout showLoading(boolean show) {
        return show ? showLoading() : showContent();
    }

    public StateLayout showError() {
        show(getErrorView());
        return this;
    }

    /**
     * Empty view with the default text and no image.
     */
    public StateLayout showEmpty() {
        View view = getEmptyView();
        ((TextView) view.findViewById(R.id.ui_state_empty_text)).setText(R.string.ui_state_empty);
        view.findViewById(R.id.ui_state_empty_img).setVisibility(View.GONE);
        show(view);
        return this;
    }

    /**
     * Empty view with an image and a text; the text is picked by the stored language
     * ("2" = English, anything else = Chinese).
     */
    public StateLayout showEmpty(int zhTextId, int enTextId, int imageId) {
        View view = getEmptyView();
        boolean english = "2".equals(new UserSharedHelper().read().get("lang"));
        ((TextView) view.findViewById(R.id.ui_state_empty_text)).setText(english ? enTextId : zhTextId);
        ImageView image = (ImageView) view.findViewById(R.id.ui_state_empty_img);
        image.setImageResource(imageId);
        image.setVisibility(View.VISIBLE);
        show(view);
        return this;
    }

    private void show(View target) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == target ? View.VISIBLE : View.GONE);
        }
    }

    private View getLoadingView() {
        if (loadingView == null) {
            loadingView = inflateState(R.layout.view_state_loading);
        }
        return loadingView;
    }

    private View getErrorView() {
        if (errorView == null) {
            errorView = inflateState(R.layout.view_state_error);
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryAction != null) {
                        showLoading();
                        retryAction.retry(v);
                    }
                }
            });
        }
        return errorView;
    }

    private View getEmptyView() {
        if (emptyView == null) {
            emptyView = inflateState(R.layout.view_state_empty);
        }
        return emptyView;
    }

    private View inflateState(int layoutId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        view.setVisibility(View.GONE);
        addView(view);
        return view;
    }
}
