package com.lib.vtcpay.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A screen of the payment activity: its layout, and whether it shows the activity's own toolbar
 * (each screen here draws its own in its layout).
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract boolean hasToolbar();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null when the activity's theme gives no action bar, and then hasToolbar has no effect.
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            if (hasToolbar()) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }
}
