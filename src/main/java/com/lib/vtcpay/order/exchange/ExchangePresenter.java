/*
 * Requests the VND equivalent of an amount and reports it to a CreateOrderView. setView must come
 * before exchange, because exchange reads the view's context for the network check and the stored
 * token. Each exchange keeps its Retrofit call so cancel can stop it. cancel also clears the view,
 * so later callbacks must cope with a null view.
 */
package com.lib.vtcpay.order.exchange;

import android.app.Activity;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.ApiClient;
import com.lib.vtcpay.order.model.BodyExchangeAmount;
import com.lib.vtcpay.order.model.ResponseExchangeAmount;
import com.lib.vtcpay.order.ui.CreateOrderView;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExchangePresenter {

    /**
     * Set by setView and cleared to null by cancel.
     */
    CreateOrderView view;
    private Call<ResponseExchangeAmount> call;

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
        this.view = null;
    }

    public void setView(CreateOrderView view) {
        this.view = view;
    }

    public void exchange(BodyExchangeAmount body, String url) {
        // With no connection it returns silently, with no loading indicator and no message.
        if (!AppUtils.isNetworkConnected(view.getContext())) {
            return;
        }
        view.showLoading(true);
        // The call is kept in the field so cancel can stop it; a second exchange replaces the
        // first reference.
        call = ApiClient.getService(url, AppUtils.getPreference(view.getContext(), "KEY_TOKEN")).exchangeAmount(body);
        call.enqueue(new Callback<ResponseExchangeAmount>() {
            @Override
            public void onResponse(Call<ResponseExchangeAmount> call, Response<ResponseExchangeAmount> response) {
                ResponseExchangeAmount result = response.body();
                // An empty body shows a server error snackbar and takes the loading indicator off.
                if (result == null) {
                    view.showLoading(false);
                    AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                } else {
                    view.showLoading(false);
                    view.showExchangeAmount(result);
                }
            }

            @Override
            public void onFailure(Call<ResponseExchangeAmount> call, Throwable t) {
                // Cancelling a Retrofit call delivers onFailure, and cancel has already nulled the
                // view, so this check prevents a NullPointerException.
                if (view != null) {
                    view.showLoading(false);
                    AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                }
            }
        });
    }
}
