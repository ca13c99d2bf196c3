/*
 * Base fragment that reads its arguments in onCreate, inflates the subclass layout once and gives
 * the framework a StateLayout wrapped around that layout instead of the raw view. Subclasses
 * supply getLayoutId and may override getParams and initUi. The same root view and wrapper are
 * reused whenever the view is created again.
 */
package net.landelio.chinajoy.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.landelio.chinajoy.ui.view.StateLayout;

public abstract class BaseFragment extends Fragment {

    protected View mRootView;
    StateLayout stateLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getParams(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates. Later calls reuse mRootView and the same wrapper, but
        // initUi still runs on every call.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            stateLayout = new StateLayout(getActivity()).wrap(mRootView).showContent();
        }
        initUi(mRootView);
        return stateLayout;
    }

    public abstract int getLayoutId();

    public void getParams(Bundle bundle) {

    }

    public void initUi(View view) {

    }

    /**
     * Creates the wrapper here if onCreateView has not done so yet, so callers always get a
     * StateLayout object.
     */
    public StateLayout getStateLayout() {
        if (stateLayout == null) {
            stateLayout = new StateLayout(getActivity()).wrap(mRootView).showContent();
        }
        return stateLayout;
    }
}
