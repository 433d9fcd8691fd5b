package com.lib.vtcpay.payment.cashflow;

import com.lib.vtcpay.payment.model.BankModel;

/**
 * Called with the bank from the row the user tapped.
 */
public interface OnBankSelectedListener {
    void onBankSelected(BankModel bankModel);
}
