/*
 * Defines the view through which a presenter delivers the linked bank list.
 */
package com.lib.vtcpay.payment.ui;

import com.lib.vtcpay.base.BaseView;
import com.lib.vtcpay.payment.model.BankModel;

import java.util.ArrayList;

public interface LinkCardView extends BaseView {
    void showBankCards(ArrayList<BankModel> banks);
}
