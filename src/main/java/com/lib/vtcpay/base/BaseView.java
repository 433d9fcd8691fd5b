package com.lib.vtcpay.base;

import android.content.Context;

/**
 * What a presenter needs of its screen: a context (the activity) and the loading overlay.
 */
public interface BaseView {
    /**
     * Presenters cast this to Activity for snackbars, so it must be one.
     */
    Context getContext();

    void showLoading(boolean loading);
}
