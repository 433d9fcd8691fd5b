/*
 * Process-wide entry point: the caller first stores an InitModel with setInitModel, then calls
 * payment with a Context and listener. payment checks the model, keeps the listener for later
 * retrieval through getCallBackPayment, and starts VTCPayActivity with the model under "KEY_DATA".
 */
package com.lib.vtcpay.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lib.vtcpay.activity.VTCPayActivity;

public class VTCPaySDK {

    private static VTCPaySDK instance;
    private InitModel initModel;
    private ICallBackPayment callBackPayment;
    public static final int VND = 1;
    public static final int USD = 2;

    /**
     * synchronized so concurrent first calls create only one instance.
     */
    public static synchronized VTCPaySDK getInstance() {
        if (instance == null) {
            instance = new VTCPaySDK();
        }
        return instance;
    }

    public ICallBackPayment getCallBackPayment() {
        return callBackPayment;
    }

    public void payment(Context context, ICallBackPayment callBackPayment) {

        // Returns silently without calling any listener method if the model is unset or invalid,
        // e.g. amount 0 or appID 0, so nothing starts.
        if (context == null || initModel == null || callBackPayment == null ||
                initModel.getAmount() <= 0 ||
                TextUtils.isEmpty(initModel.getOrderCode()) ||
                TextUtils.isEmpty(initModel.getReceiverAccount()) ||
                TextUtils.isEmpty(initModel.getSecretKey()) ||
                initModel.getAppID() <= 0) {
            return;
        }

        // Stored only after the checks pass, so a rejected call leaves the previous listener in
        // place.
        this.callBackPayment = callBackPayment;

        Intent intent = new Intent(context, VTCPayActivity.class);
        // InitModel is Serializable, so this uses the Serializable overload of putExtra.
        intent.putExtra("KEY_DATA", initModel);
        context.startActivity(intent);
    }

    public void setInitModel(InitModel initModel) {
        this.initModel = initModel;
    }
}
