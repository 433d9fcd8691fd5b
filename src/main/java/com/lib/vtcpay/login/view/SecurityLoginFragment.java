/*
 * Security step of a login from a device the server doesn't trust yet. On start it has
 * LoginPresenter.secureDevice ask the server to send a code, then shows from the answer's Extend
 * how the code was sent. The user types the code and may tick trust, and the login body received
 * under KEY_DATA is sent again with those fields set. If the resent login is accepted,
 * PaymentPayFragment opens directly, with no needInsert check. KEY_DATA_2 carries the first
 * login's answer, and the activity's InitModel picks the server.
 */
package com.lib.vtcpay.login.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.BaseFragment;
import com.lib.vtcpay.base.Environment;
import com.lib.vtcpay.login.model.BodyLogin;
import com.lib.vtcpay.login.model.BodySecureDevice;
import com.lib.vtcpay.login.model.ResponseLoginData;
import com.lib.vtcpay.login.model.ResponseOTPInfo;
import com.lib.vtcpay.login.request.LoginPresenter;
import com.lib.vtcpay.payment.ui.PaymentPayFragment;
import com.lib.vtcpay.sdk.InitModel;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.util.AppUtils;

/**
 * The login's security step for a device the server does not trust yet: the server sends a code
 * (Extend "x|type|matrix": 1 SMS, 2 email, 3 app, 4 matrix), the user types it and may trust this
 * device, and the login is sent again with it.
 */
public class SecurityLoginFragment extends BaseFragment implements LoginView {
    private LoginPresenter presenter;
    private BodyLogin loginBody;
    /**
     * Holds the code type parsed from Extend. It stays 0 until a usable answer arrives and is sent
     * as utilServiceID.
     */
    private int codeType;
    private String domain;

    public static SecurityLoginFragment newInstance(BodyLogin body, ResponseLoginData data) {
        SecurityLoginFragment fragment = new SecurityLoginFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA", body);
        args.putSerializable("KEY_DATA_2", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vtc_fragment_security_login;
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
        AppUtils.addFragment(getActivity(), PaymentPayFragment.newInstance(body, data), true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = new LoginPresenter();
        presenter.attachView(this);
        loginBody = (BodyLogin) getArguments().getSerializable("KEY_DATA");
        ResponseLoginData data = (ResponseLoginData) getArguments().getSerializable("KEY_DATA_2");
        InitModel initModel = (InitModel) getActivity().getIntent().getSerializableExtra("KEY_DATA");
        // Kept so that secureDevice and the resent login go to the same server.
        domain = initModel.getIsSandbox() ? Environment.SANDBOX : Environment.PRODUCTION;
        ((TextView) getView().findViewById(R.id.textView)).setText(getString(R.string.bao_mat_dang_nhap));
        getView().findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        final EditText codeEdit = (EditText) getView().findViewById(R.id.edODP);
        final CompoundButton trustSwitch = (CompoundButton) getView().findViewById(R.id.swTinCay);
        getView().findViewById(R.id.btnTiepTuc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed; an empty code stops here before anything is sent.
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    AppUtils.showSnackbar(getActivity(), getString(R.string.vui_long_nhap_ma_xac_thuc), Snackbar.TypeMessage.ERROR);
                    return;
                }
                // Each tap sets these four fields again on the same body, so a retry sends the
                // latest code and switch state.
                loginBody.setSecureCode(code);
                loginBody.setUtilServiceID(codeType);
                loginBody.setNeedInsert(true);
                loginBody.setTrustDevice(trustSwitch.isChecked());
                presenter.login(loginBody, domain);
            }
        });
        // The answer's UtilServiceID is boxed and may be null; 0 is sent then.
        int utilServiceID = data.getUtilServiceID() == null ? 0 : data.getUtilServiceID();
        // The code request goes out each time onActivityCreated runs, with no button needed.
        presenter.secureDevice(new BodySecureDevice(AppUtils.getDeviceSerial(), data.getAccountID(), data.getAccountName(), "",
                utilServiceID, data.isNeedInsert()), domain, new LoginPresenter.OTPInfoListener() {
            @Override
            public void onOTPInfo(ResponseOTPInfo info) {
                showCodeType(info.getExtend());
            }
        });
    }

    private void showCodeType(String extend) {
        // A limit of -1 keeps trailing empty parts, so "x|4|" gives three parts with parts[2]
        // empty. A null Extend gives no parts and changes nothing.
        String[] parts = extend == null ? new String[0] : extend.split("\\|", -1);
        // Only exactly three parts with a non-empty middle are used. For example, "x|4|A1B2" sets
        // codeType to 4 and shows "A1B2". The middle part must be a decimal number for parseInt.
        if (parts.length == 3 && !TextUtils.isEmpty(parts[1])) {
            codeType = Integer.parseInt(parts[1]);
            int[] descriptions = {R.string.str_security_odp_sms, R.string.str_security_odp_email,
                    R.string.str_security_odp_app, R.string.str_security_odp_matrix};
            // Types 1 to 4 index descriptions at codeType - 1, so 2 picks the email text. Other
            // numbers leave the description unchanged but still clear the matrix text.
            if (codeType >= 1 && codeType <= 4) {
                ((TextView) getView().findViewById(R.id.tvDesODP)).setText(getString(descriptions[codeType - 1]));
            }
            ((TextView) getView().findViewById(R.id.tvODPMatix)).setText(codeType == 4 ? parts[2] : "");
        }
    }

    @Override
    public void onDestroy() {
        // super runs first; detach then cancels both the code request and any resent login.
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }
}
