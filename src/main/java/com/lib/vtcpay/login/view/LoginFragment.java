/*
 * Wallet login screen. It checks the account and password locally, then has LoginPresenter send
 * them to the sandbox or the production API, as the activity's InitModel chooses. When the login
 * is accepted, showLogin adds SecurityLoginFragment if the answer's needInsert is set, and
 * PaymentPayFragment otherwise; both get the login body and the answer. The presenter is created
 * and attached in onActivityCreated and detached in onDestroy, which cancels a call in flight.
 */
package com.lib.vtcpay.login.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.BaseFragment;
import com.lib.vtcpay.base.Environment;
import com.lib.vtcpay.login.model.BodyLogin;
import com.lib.vtcpay.login.model.ResponseLoginData;
import com.lib.vtcpay.login.request.LoginPresenter;
import com.lib.vtcpay.payment.ui.PaymentPayFragment;
import com.lib.vtcpay.sdk.InitModel;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.util.AppUtils;

/**
 * The wallet login: account and password (sent as its MD5). A device the server does not trust
 * yet goes through the security step; then the wallet payment screen opens.
 */
public class LoginFragment extends BaseFragment implements LoginView {
    private EditText accountEdit;
    private EditText passwordEdit;
    private LoginPresenter presenter;
    private InitModel initModel;

    /**
     * The arguments bundle is empty; the screen reads its InitModel from the activity intent
     * instead.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vtc_fragment_login;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void showLoading(boolean loading) {
        AppUtils.setLoading(getView(), loading);
    }

    @Override
    public void showLogin(BodyLogin body, ResponseLoginData data) {
        // A true needInsert leads to the security step, which later resends the body it receives
        // with the code filled in.
        if (data.isNeedInsert()) {
            AppUtils.addFragment(getActivity(), SecurityLoginFragment.newInstance(body, data), true);
        } else {
            AppUtils.addFragment(getActivity(), PaymentPayFragment.newInstance(body, data), true);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new LoginPresenter();
        presenter.attachView(this);
        // login() dereferences initModel, so the hosting activity must be started with an
        // InitModel under KEY_DATA.
        initModel = (InitModel) getActivity().getIntent().getSerializableExtra("KEY_DATA");
        accountEdit = (EditText) getView().findViewById(R.id.edAccount);
        passwordEdit = (EditText) getView().findViewById(R.id.edPass);
        ((TextView) getView().findViewById(R.id.textView)).setText(getString(R.string.dang_nhap));
        getView().findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        getView().findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // The account is trimmed and the password is not, so spaces count in a password.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            AppUtils.showSnackbar(getActivity(), getString(R.string.ban_chua_nhap_tai_khoan), Snackbar.TypeMessage.ERROR);
        } else if (TextUtils.isEmpty(password)) {
            AppUtils.showSnackbar(getActivity(), getString(R.string.ban_chua_nhap_mat_khau), Snackbar.TypeMessage.ERROR);
        } else if (account.equalsIgnoreCase(initModel.getReceiverAccount())) {
            AppUtils.showSnackbar(getActivity(), getString(R.string.tk_thanh_toan_khong_duoc_trung_tk_nhan), Snackbar.TypeMessage.ERROR);
        } else {
            // The password goes as AppUtils.md5. The remaining arguments start at zero, empty and
            // false; SecurityLoginFragment sets the secure code, code type, needInsert and trust
            // flag through setters before resending.
            BodyLogin body = new BodyLogin(account, AppUtils.md5(password), AppUtils.getDeviceDetail(), 0, "", false, false);
            presenter.login(body, initModel.getIsSandbox() ? Environment.SANDBOX : Environment.PRODUCTION);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is null if the view never reached onActivityCreated.
        if (presenter != null) {
            presenter.detach();
        }
    }
}
