package com.lib.vtcpay.payment.ui;

import com.lib.vtcpay.base.BaseView;
import com.lib.vtcpay.payment.model.ResponsePaymentByPay;
import com.lib.vtcpay.payment.model.ResponsePaymentLinkedBidv;

/**
 * View contract for the payment screen. paymentMethod is 0 for balance and any other value for a
 * linked card.
 */
public interface PaymentView extends BaseView {
    void showPaymentMethod(int paymentMethod);
    void showPayResult(ResponsePaymentByPay response);
    void showLinkedBidvResult(ResponsePaymentLinkedBidv response);
}
