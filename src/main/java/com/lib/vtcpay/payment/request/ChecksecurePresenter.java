/*
 * Sends an ODP code to the checksecure endpoint and reports loading state and the
 * ResponseResendODP result to a caller-supplied listener. The context given at construction is
 * used for the connectivity check and for the 401 snackbar. cancel stops the latest request.
 */
package com.lib.vtcpay.payment.request;

import android.app.Activity;
import android.content.Context;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.ApiClient;
import com.lib.vtcpay.payment.model.BodyChecksecure;
import com.lib.vtcpay.payment.model.ResponseResendODP;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.util.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChecksecurePresenter {

    private Context context;
    private Call<ResponseResendODP> call;

    public ChecksecurePresenter(Context context) {
        this.context = context;
    }

    /**
     * A cancelled call reaches onFailure, which reports a null result to the listener.
     */
    public void cancel(){
        if(call != null)
            call.cancel();
    }

    public void checksecure(String domain,String odpCode,String token,
                            ChecksecureListener listener){
        // With no network, or with a null listener, the method returns without calling the
        // listener at all.
        if (AppUtils.isNetworkConnected(context)) {
            if(listener != null) {
                listener.onLoading(true);

                BodyChecksecure body = new BodyChecksecure(odpCode,0,2,100);

                call = ApiClient.getService(domain, token).checksecure(body);
                call.enqueue(new Callback<ResponseResendODP>() {
                    @Override
                    public void onResponse(Call<ResponseResendODP> call, Response<ResponseResendODP> response) {
                        ResponseResendODP responseResendODP = response.body();
                        listener.onLoading(false);
                        // On HTTP 401 the listener gets only onLoading(false) and no onResult. Any
                        // other status passes the body through, including error statuses whose
                        // body is null, so listeners must handle null.
                        if (response.raw() != null && response.raw().code() == 401) {
                            AppUtils.showSnackbar((Activity) context,context.getString(R.string.phien_lam_viec_da_het), Snackbar.TypeMessage.ERROR);
                        }else{
                            listener.onResult(responseResendODP);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseResendODP> call, Throwable t) {
                        if (context != null){
                            listener.onLoading(false);
                            // Network failures and cancellation both arrive as a null result, the
                            // same value a bodiless HTTP error gives.
                            listener.onResult(null);
                        }
                    }
                });
            }
        }
    }

    public interface ChecksecureListener{
        void onLoading(boolean loading);

        void onResult(ResponseResendODP responseResendODP);
    }
}
