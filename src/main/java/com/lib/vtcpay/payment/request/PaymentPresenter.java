/*
 * Drives the payment screen: it calls payByVTCPay, starts a payment with payLinkedBidv and
 * confirms it with payLinkedBidvCall, validates the entered ODP, and offers a dialog to choose the
 * payment method. Each request keeps its own Call field, so detach can cancel all three before
 * clearing the view. Every method reads the attached PaymentView's context, so attachView must
 * come first. Responses branch on the body's response code: positive codes other than 401 are
 * success, 401 opens a dialog that closes the activity and reports an error to the SDK callback,
 * and other codes show the server description.
 */
package com.lib.vtcpay.payment.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.ApiClient;
import com.lib.vtcpay.payment.model.BodyPayByVTCPay;
import com.lib.vtcpay.payment.model.BodyPaymentLinkedBidv;
import com.lib.vtcpay.payment.model.ResponsePaymentByPay;
import com.lib.vtcpay.payment.model.ResponsePaymentLinkedBidv;
import com.lib.vtcpay.payment.ui.PaymentView;
import com.lib.vtcpay.sdk.ICallBackPayment;
import com.lib.vtcpay.sdk.PaymentModel;
import com.lib.vtcpay.sdk.VTCPaySDK;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.util.AppUtils;
import com.lib.vtcpay.util.ConfirmCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentPresenter {

    /**
     * Keeping one handle per request type means starting one request does not drop another's
     * handle; repeating the same request overwrites its own handle.
     */
    private Call<ResponsePaymentByPay> payCall;
    private Call<ResponsePaymentLinkedBidv> linkBidvCall;

    private Call<ResponsePaymentLinkedBidv> payLinkedBidvCall;
    PaymentView view;

    /**
     * Cancelled calls reach onFailure, whose null-view checks keep them from touching the cleared
     * view.
     */
    public void detach() {
        if (linkBidvCall != null)
            linkBidvCall.cancel();

        if (payCall != null)
            payCall.cancel();

        if (payLinkedBidvCall != null)
            payLinkedBidvCall.cancel();

        view = null;
    }

    public void attachView(PaymentView view) {
        this.view = view;
    }

    /**
     * On success the result is passed to showPayResult and the screen stays open, whereas
     * payLinkedBidv and payLinkedBidvCall finish the activity.
     */
    public void payByVTCPay(BodyPayByVTCPay bodyPayByVTCPay, String dormain) {
        // Without a network connection the method returns silently; the loading state is set only
        // once a request is actually sent.
        if (AppUtils.isNetworkConnected(view.getContext())) {
            view.showLoading(true);
            payCall = ApiClient.getService(dormain, AppUtils.getPreference(view.getContext(), "KEY_TOKEN")).payByVTCPay(bodyPayByVTCPay);
            payCall.enqueue(new Callback<ResponsePaymentByPay>() {
                @Override
                public void onResponse(Call<ResponsePaymentByPay> call, Response<ResponsePaymentByPay> response) {
                    view.showLoading(false);
                    ResponsePaymentByPay responsePaymentByPay = response.body();
                    // HTTP-level errors, including status 401, have a null body and show this
                    // generic message. The dialog below reacts only to 401 carried in the body's
                    // response code.
                    if (responsePaymentByPay == null) {
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    } else if (responsePaymentByPay.getResponseCode() > 0 && responsePaymentByPay.getResponseCode() != 401) {
                        view.showPayResult(responsePaymentByPay);
                    } else if (responsePaymentByPay.getResponseCode() == 401) {
                        // Confirming the dialog finishes the activity before notifying the SDK
                        // callback; the callback is optional and is skipped when unset.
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
                    } else {
                        AppUtils.showSnackbar((Activity) view.getContext(), responsePaymentByPay.getDescription(), Snackbar.TypeMessage.ERROR);
                    }
                }

                @Override
                public void onFailure(Call<ResponsePaymentByPay> call, Throwable t) {
                    if (view != null) {
                        view.showLoading(false);
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    }
                }
            });
        }
    }

    /**
     * Sends requestPaymentLinkedBidv, the first step; payLinkedBidvCall later sends
     * confirmPaymentLinkedBidv with the same body type.
     */
    public void payLinkedBidv(String dormain, BodyPaymentLinkedBidv bodyPaymentLinkedBidv) {
        if (AppUtils.isNetworkConnected(view.getContext())) {
            view.showLoading(true);
            linkBidvCall = ApiClient.getService(dormain, AppUtils.getPreference(view.getContext(), "KEY_TOKEN")).requestPaymentLinkedBidv(bodyPaymentLinkedBidv);
            linkBidvCall.enqueue(new Callback<ResponsePaymentLinkedBidv>() {
                @Override
                public void onResponse(Call<ResponsePaymentLinkedBidv> call, Response<ResponsePaymentLinkedBidv> response) {
                    view.showLoading(false);
                    ResponsePaymentLinkedBidv responsePaymentLinkedBidv = response.body();
                    if (responsePaymentLinkedBidv == null) {
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    } else if (responsePaymentLinkedBidv.getResponseCode() > 0 && responsePaymentLinkedBidv.getResponseCode() != 401) {
                        // Success ends the flow: the activity closes and the order ID becomes the
                        // transaction ID passed to onPaymentSuccess. If no SDK callback is
                        // registered, neither happens, and the screen stays open with loading
                        // cleared.
                        ICallBackPayment callBackPayment = VTCPaySDK.getInstance().getCallBackPayment();
                        if (callBackPayment != null) {
                            ((Activity) view.getContext()).finish();
                            PaymentModel paymentModel = new PaymentModel();
                            paymentModel.setTransactionID(responsePaymentLinkedBidv.getOrderID());
                            callBackPayment.onPaymentSuccess(paymentModel);
                        }
                    } else if (responsePaymentLinkedBidv.getResponseCode() == 401) {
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
                    } else if (responsePaymentLinkedBidv.getResponseCode() == -508) {
                        view.showLinkedBidvResult(responsePaymentLinkedBidv);
                    } else {
                        AppUtils.showSnackbar((Activity) view.getContext(), responsePaymentLinkedBidv.getDescription(), Snackbar.TypeMessage.ERROR);
                    }
                }

                @Override
                public void onFailure(Call<ResponsePaymentLinkedBidv> call, Throwable t) {
                    // This branch covers both network errors and cancellation by detach; after
                    // detach the view is null and nothing is shown.
                    if (view != null) {
                        view.showLoading(false);
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    }
                }
            });
        }
    }


    /**
     * Returns false and shows a snackbar when the ODP is null or empty. Any other string,
     * including whitespace, is accepted without further checks.
     */
    public boolean validateOdp(String odp) {
        boolean check = true;
        if (TextUtils.isEmpty(odp)) {
            check = false;
            AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.ban_chua_nhap_odp), Snackbar.TypeMessage.ERROR);
        }
        return check;
    }

    public void showPaymentMethodDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(view.getContext().getString(R.string.chon_phuong_thuc_thanh_toan));
        // The order of the add calls defines the index later passed to showPaymentMethod: 0 for
        // thanh_toan_bang_so_du and 1 for thanh_toan_bang_the_gan_ket. Reordering them changes
        // what each index means.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(view.getContext(), android.R.layout.select_dialog_item);
        arrayAdapter.add(view.getContext().getString(R.string.thanh_toan_bang_so_du));
        arrayAdapter.add(view.getContext().getString(R.string.thanh_toan_bang_the_gan_ket));
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                view.showPaymentMethod(which);
                // The dialog is dismissed only after the view has handled the chosen index.
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Confirmation step, with the same success, 401 and error handling as payLinkedBidv but
     * without the -508 branch, so that code shows its description in a snackbar here. Its handle
     * is separate from linkBidvCall, so both can be pending and detach cancels each.
     */
    public void payLinkedBidvCall(String dormain, BodyPaymentLinkedBidv bodyPaymentLinkedBidv) {
        if (AppUtils.isNetworkConnected(view.getContext())) {
            view.showLoading(true);
            payLinkedBidvCall = ApiClient.getService(dormain, AppUtils.getPreference(view.getContext(), "KEY_TOKEN")).confirmPaymentLinkedBidv(bodyPaymentLinkedBidv);
            payLinkedBidvCall.enqueue(new Callback<ResponsePaymentLinkedBidv>() {
                @Override
                public void onResponse(Call<ResponsePaymentLinkedBidv> call, Response<ResponsePaymentLinkedBidv> response) {
                    view.showLoading(false);
                    ResponsePaymentLinkedBidv responsePaymentLinkedBidv = response.body();
                    // As in the other requests, an HTTP error status leaves the body null and
                    // shows the generic connection message.
                    if (responsePaymentLinkedBidv == null) {
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    } else if (responsePaymentLinkedBidv.getResponseCode() > 0 && responsePaymentLinkedBidv.getResponseCode() != 401) {
                        ICallBackPayment callBackPayment = VTCPaySDK.getInstance().getCallBackPayment();
                        if (callBackPayment != null) {
                            ((Activity) view.getContext()).finish();
                            PaymentModel paymentModel = new PaymentModel();
                            paymentModel.setTransactionID(responsePaymentLinkedBidv.getOrderID());
                            callBackPayment.onPaymentSuccess(paymentModel);
                        }
                    } else if (responsePaymentLinkedBidv.getResponseCode() == 401) {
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
                    } else {
                        AppUtils.showSnackbar((Activity) view.getContext(), responsePaymentLinkedBidv.getDescription(), Snackbar.TypeMessage.ERROR);
                    }
                }

                @Override
                public void onFailure(Call<ResponsePaymentLinkedBidv> call, Throwable t) {
                    // onFailure also fires on cancellation, hence the view check before the
                    // connection-error snackbar.
                    if (view != null) {
                        view.showLoading(false);
                        AppUtils.showSnackbar((Activity) view.getContext(), view.getContext().getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                    }
                }
            });
        }
    }

}
