/*
 * Shows the order summary screen from an InitModel read from the activity intent. It displays the
 * order code and the amount. For a non-VND currency it asks ExchangePresenter for the VND amount,
 * which comes back through showExchangeAmount and is written into the same InitModel. Payment
 * options are hidden according to the model's flags, and the merchant logo is shown when its
 * resource resolves. The buttons open login or cashflow fragments, or restart the activity under
 * another locale. onDestroy cancels any pending exchange.
 */
package com.lib.vtcpay.order.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.BaseFragment;
import com.lib.vtcpay.base.Environment;
import com.lib.vtcpay.login.view.LoginFragment;
import com.lib.vtcpay.order.exchange.ExchangePresenter;
import com.lib.vtcpay.order.model.BodyExchangeAmount;
import com.lib.vtcpay.order.model.ResponseExchangeAmount;
import com.lib.vtcpay.payment.cashflow.CashflowFragment;
import com.lib.vtcpay.sdk.InitModel;
import com.lib.vtcpay.util.AppUtils;
import com.lib.vtcpay.util.ConfirmCallback;
import com.lib.vtcpay.util.LocaleContextWrapper;

public class CreateOrderFragment extends BaseFragment implements CreateOrderView {

    private TextView codeText;
    private TextView amountText;
    private ImageView closeButton;
    private ImageView englishButton;
    private ImageView vietnameseButton;
    private TextView versionText;
    private RelativeLayout paymentPayLayout;
    private RelativeLayout paymentForeignLayout;
    private RelativeLayout paymentDomesticLayout;
    private ImageView merchantLogo;
    private ExchangePresenter exchangePresenter;
    /**
     * The object from the intent extra; this fragment writes amountVND and amountUSD back into it.
     */
    private InitModel initModel;

    /**
     * Arguments are empty; all order data comes from the activity's intent instead.
     */
    public static CreateOrderFragment newInstance() {
        Bundle args = new Bundle();

        CreateOrderFragment fragment = new CreateOrderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vtc_fragment_create_order;
    }

    /**
     * Only the model is updated; amountText keeps showing the USD amount. The long cast drops any
     * fractional part.
     */
    @Override
    public void showExchangeAmount(ResponseExchangeAmount data) {
        initModel.setAmountVND((long) data.getAmountVND());
    }

    @Override
    public void showLoading(boolean isLoading) {
        AppUtils.setLoading(getView(), isLoading);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up here because the fragment's view already exists when
        // onActivityCreated runs.
        paymentPayLayout = getView().findViewById(R.id.btnPaymentPay);
        paymentForeignLayout = getView().findViewById(R.id.btnPaymentQuocTe);
        paymentDomesticLayout = getView().findViewById(R.id.btnPaymentNoiDia);
        englishButton = getView().findViewById(R.id.btnEnglish);
        vietnameseButton = getView().findViewById(R.id.btnVietNam);
        codeText = getView().findViewById(R.id.tvCode);
        amountText = getView().findViewById(R.id.tvAmount);
        closeButton = getView().findViewById(R.id.imgClose);
        merchantLogo = getView().findViewById(R.id.imgLogoMerchant);
        versionText = getView().findViewById(R.id.tvVersion);

        // The presenter gets its view before any exchange call, since exchange reads the view's
        // context immediately.
        exchangePresenter = new ExchangePresenter();
        exchangePresenter.setView(this);

        initModel = (InitModel) getActivity().getIntent().getSerializableExtra("KEY_DATA");
        // Without the KEY_DATA extra everything below is skipped, including every click listener,
        // so no button reacts.
        if (initModel == null) {
            return;
        }

        // The version label depends only on the sandbox flag.
        if (initModel.getIsSandbox()) {
            versionText.setText("1.0.1.1");
        } else {
            versionText.setText("1.0.1");
        }

        codeText.setText(initModel.getOrderCode());
        // Currency 1 is VND; any other amount is shown in USD and converted through the exchange API
        if (initModel.getCurrency() == 1) {
            // For VND the amount is used directly, cast to long, and no exchange request is made.
            initModel.setAmountVND((long) initModel.getAmount());
            amountText.setText(AppUtils.formatVnd((long) initModel.getAmount()));
        } else {
            amountText.setText(AppUtils.formatUsd((float) initModel.getAmount()));
            // amountVND is filled in later by showExchangeAmount; until that response arrives, the
            // model keeps its earlier VND value.
            initModel.setAmountUSD(initModel.getAmount());
            BodyExchangeAmount data = new BodyExchangeAmount(0L, initModel.getAmount());

            // The sandbox flag also chooses which environment URL the exchange request goes to.
            if (initModel.getIsSandbox()) {
                exchangePresenter.exchange(data, Environment.SANDBOX);
            } else {
                exchangePresenter.exchange(data, Environment.PRODUCTION);
            }
        }

        // Each flag hides its option independently, so any combination, including all three, can
        // be removed.
        if (initModel.isHiddenPayVTC()) {
            paymentPayLayout.setVisibility(View.GONE);
        }

        if (initModel.isHiddenDomesticBank()) {
            paymentDomesticLayout.setVisibility(View.GONE);
        }

        if (initModel.isHiddenForeignBank()) {
            paymentForeignLayout.setVisibility(View.GONE);
        }

        Drawable drawable = null;
        // An unknown resource id throws NotFoundException, which is swallowed, leaving drawable
        // null.
        try {
            drawable = ContextCompat.getDrawable(getActivity(), initModel.getDrawableLogoMerchant());
        } catch (Resources.NotFoundException ignored) {
        }

        // The logo is made visible only when a drawable resolved; otherwise it keeps its layout
        // visibility.
        if (drawable != null) {
            merchantLogo.setVisibility(View.VISIBLE);
            merchantLogo.setImageDrawable(drawable);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the activity's normal back handling.
                getActivity().onBackPressed();
            }
        });

        paymentPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.addFragment(getActivity(), LoginFragment.newInstance(), true);
            }
        });

        paymentForeignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Foreign and domestic bank payments open the same fragment, told apart only by
                // the integer argument: 2 here and 1 below.
                AppUtils.addFragment(getActivity(), CashflowFragment.newInstance(2), true);
            }
        });

        paymentDomesticLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.addFragment(getActivity(), CashflowFragment.newInstance(1), true);
            }
        });

        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showOneButtonDialog(getActivity(), getString(R.string.thong_bao_en),
                        getString(R.string.ban_co_muon_doi_ngon_ngu_sang_enlish), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // After the locale is set, the activity restarts with its own intent, so
                        // the new instance gets the same KEY_DATA extra and rebuilds this screen.
                        LocaleContextWrapper.wrapContext(getActivity(), "en");
                        Intent intent = getActivity().getIntent();
                        getActivity().finish();
                        startActivity(intent);
                    }
                });
            }
        });

        vietnameseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showOneButtonDialog(getActivity(), getString(R.string.thong_bao_vi),
                        getString(R.string.ban_co_muon_doi_ngon_ngu_sang_vietnam), new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Same restart sequence as the English button, with the Vietnamese locale.
                        LocaleContextWrapper.wrapContext(getActivity(), "vi");
                        Intent intent = getActivity().getIntent();
                        getActivity().finish();
                        startActivity(intent);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the pending exchange and detaches the view, so a late failure
        // callback finds no view to update.
        if (exchangePresenter != null) {
            exchangePresenter.cancel();
        }
    }
}
