/*
 * Declares the view callback a presenter uses to hand over loaded banks.
 */
package com.lib.vtcpay.payment.cashflow;

import com.lib.vtcpay.base.BaseView;
import com.lib.vtcpay.payment.model.BankModel;

import java.util.List;

public interface BankListView extends BaseView {
    void showBanks(List<BankModel> banks);
}
