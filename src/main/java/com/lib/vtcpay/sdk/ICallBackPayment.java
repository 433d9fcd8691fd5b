/*
 * Caller-supplied listener that receives a payment's success, error message or cancellation.
 */
package com.lib.vtcpay.sdk;

public interface ICallBackPayment {
    void onPaymentSuccess(PaymentModel paymentModel);

    void onPaymentError(String message);

    void onPaymentCancel();
}
