/*
 * Loads the bank accounts for an account ID and hands them to an attached LinkCardView, with
 * loading state, error snackbars, or a dialog when the request is rejected with 401. attachView
 * must run before getBankAccountList, because the request reads the view's context for the stored
 * KEY_TOKEN and for every message. detach cancels the pending call and drops the view.
 */
package com.lib.vtcpay.payment.request;

import android.app.Activity;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.ApiClient;
import com.lib.vtcpay.payment.model.BodyGetBankAccountList;
import com.lib.vtcpay.payment.model.ResponseBankAccountList;
import com.lib.vtcpay.payment.ui.LinkCardView;
import com.lib.vtcpay.sdk.ICallBackPayment;
import com.lib.vtcpay.sdk.VTCPaySDK;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.util.AppUtils;
import com.lib.vtcpay.util.ConfirmCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BankAccountPresenter {

    /**
     * Only the latest request is kept, so detach cancels just the most recent one.
     */
    private Call<ResponseBankAccountList> call;
    LinkCardView view;

    /**
     * Retrofit reports a cancelled call through onFailure, which is why that callback checks for a
     * null view.
     */
    public void detach() {
        if(call != null){
            call.cancel();
        }
        view = null;
    }

    public void attachView(LinkCardView view) {
        this.view = view;
    }

    /**
     * The loading indicator is turned on before the request and turned off in every branch of both
     * callbacks.
     */
    public void getBankAccountList(String dormain, String accountID){
        view.showLoading(true);
        BodyGetBankAccountList body = new BodyGetBankAccountList(2,accountID,2);
        call = ApiClient.getService(dormain,AppUtils.getPreference(view.getContext(),"KEY_TOKEN")).getBankAccountList(body);
        call.enqueue(new Callback<ResponseBankAccountList>() {
            @Override
            public void onResponse(Call<ResponseBankAccountList> call, Response<ResponseBankAccountList> response) {
                // HTTP status 401 on the raw response is checked first and leads to the same
                // dialog as a 401 response code inside the body further down. Confirming the
                // dialog finishes the hosting activity, then reports the error to the SDK's
                // payment callback if one is registered.
                if (response.raw() != null && response.raw().code() == 401) {
                    view.showLoading(false);
                    AppUtils.showDialogWithDismissListener((Activity) view.getContext(), view.getContext().getString(R.string.thong_bao),
                            view.getContext().getString(R.string.phien_lam_viec_cua_ban_da_het), new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    ((Activity) view.getContext()).finish();
                                    ICallBackPayment callBackPayment = VTCPaySDK.getInstance().getCallBackPayment();
                                    if (callBackPayment != null)
                                        callBackPayment.onPaymentError(view.getContext().getString(R.string.phien_lam_viec_cua_ban_da_het));
                                }
                            }, null);
                }else{
                    view.showLoading(false);
                    ResponseBankAccountList responseBankAccountList = response.body();
                    // A null body covers an empty successful response and any non-2xx status other
                    // than 401, since Retrofit leaves body() null for unsuccessful responses.
                    if(responseBankAccountList == null){
                        AppUtils.showSnackbar((Activity) view.getContext(),view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    }else if (responseBankAccountList.getResponseCode() == 401){
                        AppUtils.showDialogWithDismissListener((Activity) view.getContext(), view.getContext().getString(R.string.thong_bao),
                                view.getContext().getString(R.string.phien_lam_viec_cua_ban_da_het), new ConfirmCallback() {
                                    @Override
                                    public void onConfirm() {
                                        ((Activity) view.getContext()).finish();
                                        ICallBackPayment callBackPayment = VTCPaySDK.getInstance().getCallBackPayment();
                                        if (callBackPayment != null)
                                            callBackPayment.onPaymentError(view.getContext().getString(R.string.phien_lam_viec_cua_ban_da_het));
                                    }
                                }, null);
                    }else if(responseBankAccountList.getResponseCode() >= 0){
                        view.showBankCards(responseBankAccountList.getBankAccountList());
                    }else {
                        AppUtils.showSnackbar((Activity) view.getContext(),responseBankAccountList.getDescription(), Snackbar.TypeMessage.ERROR);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBankAccountList> call, Throwable t) {
                // Failures and cancellation only clear the loading state; no message is shown.
                if(view != null)
                    view.showLoading(false);
            }
        });
    }
}
