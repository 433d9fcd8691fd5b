/*
 * Runs the login call and the security-code request against the server the caller's domain names,
 * and reports to an attached LoginView. attachView must come first, because both calls read the
 * view at once; detach cancels any call in flight and clears the view. Each call shows the loading
 * overlay, enqueues, and on its answer either hands the result on or shows an error snackbar. A
 * null body or a failure shows the khong_the_ket_noi_server text; a non-positive ResponseCode
 * shows the server's Description.
 */
package com.lib.vtcpay.login.request;

import android.app.Activity;
import android.text.TextUtils;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.ApiClient;
import com.lib.vtcpay.login.model.BodyLogin;
import com.lib.vtcpay.login.model.BodySecureDevice;
import com.lib.vtcpay.login.model.ResponseLoginData;
import com.lib.vtcpay.login.model.ResponseOTPInfo;
import com.lib.vtcpay.login.view.LoginView;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The wallet login and the device's security code. An accepted login keeps its token under
 * KEY_TOKEN for the calls that follow.
 */
public class LoginPresenter {
    /**
     * Holds the latest login call, so detach can cancel it; a second login replaces the reference
     * without cancelling the first.
     */
    private Call<ResponseLoginData> loginCall;
    private Call<ResponseOTPInfo> otpCall;
    LoginView view;

    public void attachView(LoginView view) {
        this.view = view;
    }

    /**
     * Retrofit reports a cancelled enqueued call through onFailure, which is why onFailure checks
     * view for null.
     */
    public void detach() {
        if (loginCall != null)
            loginCall.cancel();
        if (otpCall != null)
            otpCall.cancel();
        view = null;
    }

    public void login(final BodyLogin body, String domain) {
        // With no network nothing is sent, no overlay is shown and no callback follows.
        if (AppUtils.isNetworkConnected(view.getContext())) {
            view.showLoading(true);
            // The token is empty because this call comes before any token is stored.
            loginCall = ApiClient.getService(domain, "").login(body);
            loginCall.enqueue(new Callback<ResponseLoginData>() {
                @Override
                public void onResponse(Call<ResponseLoginData> call, Response<ResponseLoginData> response) {
                    view.showLoading(false);
                    ResponseLoginData data = response.body();
                    if (data == null) {
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    } else if (data.getResponseCode() > 0) {
                        if (!TextUtils.isEmpty(data.getToken())) {
                            // The token is stored only when the answer carries a non-empty one.
                            AppUtils.putPreference(view.getContext(), data.getToken(), "KEY_TOKEN");
                        }
                        // The view picks the next screen; body goes along so a later step can
                        // resend it.
                        view.showLogin(body, data);
                    } else {
                        AppUtils.showSnackbar((Activity) view.getContext(), data.getDescription(), Snackbar.TypeMessage.ERROR);
                    }
                }

                @Override
                public void onFailure(Call<ResponseLoginData> call, Throwable t) {
                    if (view != null) {
                        view.showLoading(false);
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    }
                }
            });
        }
    }

    /**
     * Has the server send this device's security code; the listener gets how it was sent.
     */
    public void secureDevice(BodySecureDevice body, String domain, final OTPInfoListener listener) {
        if (AppUtils.isNetworkConnected(view.getContext())) {
            view.showLoading(true);
            otpCall = ApiClient.getService(domain, "").secureDevice(body);
            otpCall.enqueue(new Callback<ResponseOTPInfo>() {
                @Override
                public void onResponse(Call<ResponseOTPInfo> call, Response<ResponseOTPInfo> response) {
                    view.showLoading(false);
                    ResponseOTPInfo info = response.body();
                    // A null body and a non-positive code both end here, so only an accepted
                    // answer reaches the listener.
                    if (info == null || info.getResponseCode() <= 0) {
                        AppUtils.showSnackbar((Activity) view.getContext(), info == null ? view.getContext().getString(R.string.khong_the_ket_noi_server)
                                : info.getDescription(), Snackbar.TypeMessage.ERROR);
                    } else {
                        listener.onOTPInfo(info);
                    }
                }

                @Override
                public void onFailure(Call<ResponseOTPInfo> call, Throwable t) {
                    if (view != null) {
                        view.showLoading(false);
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    }
                }
            });
        }
    }

    /**
     * Receives an accepted secureDevice answer, on the main thread.
     */
    public interface OTPInfoListener {
        void onOTPInfo(ResponseOTPInfo info);
    }
}
