/*
 * View contract adding the exchange-result callback to BaseView.
 */
package com.lib.vtcpay.order.ui;

import com.lib.vtcpay.base.BaseView;
import com.lib.vtcpay.order.model.ResponseExchangeAmount;

public interface CreateOrderView extends BaseView {

    void showExchangeAmount(ResponseExchangeAmount data);
}
