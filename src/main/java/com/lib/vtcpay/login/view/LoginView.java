package com.lib.vtcpay.login.view;

import com.lib.vtcpay.base.BaseView;
import com.lib.vtcpay.login.model.BodyLogin;
import com.lib.vtcpay.login.model.ResponseLoginData;

/**
 * A wallet login screen: told when the server accepted the login sent with body.
 */
public interface LoginView extends BaseView {
    /**
     * Called only for an answer with a code above 0.
     */
    void showLogin(BodyLogin body, ResponseLoginData data);
}
