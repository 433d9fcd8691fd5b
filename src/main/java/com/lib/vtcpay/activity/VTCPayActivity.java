package com.lib.vtcpay.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lib.vtcpay.R;
import com.lib.vtcpay.order.ui.CreateOrderFragment;
import com.lib.vtcpay.sdk.ICallBackPayment;
import com.lib.vtcpay.sdk.VTCPaySDK;
import com.lib.vtcpay.util.AppUtils;
import com.lib.vtcpay.util.ConfirmCallback;
import com.lib.vtcpay.util.LocaleContextWrapper;

import java.util.Locale;

/**
 * The payment screens, in the language chosen last (LocaleContextWrapper sets it as the default
 * locale). The order screen comes first; leaving it cancels the payment.
 */
public class VTCPayActivity extends FragmentActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapper goes in here, before any resource is read, so that strings follow the chosen
        // language.
        super.attachBaseContext(LocaleContextWrapper.wrapContext(base, Locale.getDefault().getLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vtc_activity_vtcpay);
        // Only on a fresh start. After a recreation the fragment manager restores the order
        // screen, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            AppUtils.addFragment(this, CreateOrderFragment.newInstance(), false);
        }
    }

    /**
     * Back goes to the screen before; on the order screen it asks, then cancels the payment.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        AppUtils.showOneButtonDialog(this, getString(R.string.thong_bao), getString(R.string.ban_co_muon_huy_giao_dich), new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The screen closes first. The cancel callback runs after that, and only if one is
                // set.
                finish();
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    callBack.onPaymentCancel();
                }
            }
        });
    }
}
