/*
 * Fetches the bank list for a given request body and shows it on an attached BankListView, with
 * loading state and error snackbars. The view must be attached before getBankList, which reads its
 * context for the connectivity check and the stored KEY_TOKEN. detach cancels the pending call and
 * clears the view.
 */
package com.lib.vtcpay.payment.request;

import android.app.Activity;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.ApiClient;
import com.lib.vtcpay.payment.cashflow.BankListView;
import com.lib.vtcpay.payment.model.BodyGetListBank;
import com.lib.vtcpay.payment.model.ResponseBank;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetBankListPresenter {

    private Call<ResponseBank> call;
    BankListView view;

    public void detach() {
        if(call != null)
            call.cancel();
        view = null;
    }

    public void attachView(BankListView view) {
        this.view = view;
    }

    public void getBankList( BodyGetListBank bodyGetListBank,String dormain){
        // Without a network connection, no request is made and nothing is shown.
        if (AppUtils.isNetworkConnected(view.getContext())) {
            view.showLoading(true);
            call = ApiClient.getService(dormain, AppUtils.getPreference(view.getContext(),"KEY_TOKEN")).getListBank(bodyGetListBank);
            call.enqueue(new Callback<ResponseBank>() {
                @Override
                public void onResponse(Call<ResponseBank> call, Response<ResponseBank> response) {
                    ResponseBank responseBank = response.body();
                    view.showLoading(false);
                    // Retrofit leaves the body null for non-2xx statuses, so HTTP errors also end
                    // in this generic message.
                    if(responseBank == null) {
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    }else{
                        // Only strictly positive codes count as success: code 1 shows the banks,
                        // while 0 or -1 show the server's description.
                        if(responseBank.getResponseCode() > 0){
                            view.showBanks(responseBank.getBankList());
                        }else{
                            AppUtils.showSnackbar((Activity) view.getContext(), responseBank.getDescription(), Snackbar.TypeMessage.ERROR);
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBank> call, Throwable t) {
                    // The null check covers cancellation by detach, which Retrofit reports through
                    // onFailure. A real failure shows the same message as a null body.
                    if(view!=null) {
                        view.showLoading(false);
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    }
                }
            });
        }
    }
}
