/*
 * Runs the wallet payment screen for one order, paid either from the balance (paymentMethod 0) or
 * from a linked bank card (any other value). The login body and login response arrive in the
 * arguments, and the order details come from the InitModel in the activity intent. A tap on the
 * pay button builds a request body and hands it to PaymentPresenter, choosing sandbox or
 * production from the InitModel flag. Each path takes two taps. The first sends the request, the
 * presenter's reply through showPayResult or showLinkedBidvResult reveals a code field, and the
 * second tap resends the same stored body with the typed code. Whether a code layout is visible is
 * what selects the step, so those layouts act as state. ChecksecurePresenter resends codes, and
 * onDestroy releases both presenters.
 */
package com.lib.vtcpay.payment.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.BaseFragment;
import com.lib.vtcpay.base.Environment;
import com.lib.vtcpay.login.model.BodyLogin;
import com.lib.vtcpay.login.model.ResponseLoginData;
import com.lib.vtcpay.payment.model.BankModel;
import com.lib.vtcpay.payment.model.BodyPayByVTCPay;
import com.lib.vtcpay.payment.model.BodyPaymentLinkedBidv;
import com.lib.vtcpay.payment.model.ResponsePaymentByPay;
import com.lib.vtcpay.payment.model.ResponsePaymentLinkedBidv;
import com.lib.vtcpay.payment.model.ResponseResendODP;
import com.lib.vtcpay.payment.request.ChecksecurePresenter;
import com.lib.vtcpay.payment.request.PaymentPresenter;
import com.lib.vtcpay.payment.cashflow.OnBankSelectedListener;
import com.lib.vtcpay.sdk.ICallBackPayment;
import com.lib.vtcpay.sdk.InitModel;
import com.lib.vtcpay.sdk.PaymentModel;
import com.lib.vtcpay.sdk.VTCPaySDK;
import com.lib.vtcpay.snackbar.Snackbar;
import com.lib.vtcpay.util.AppUtils;
import com.lib.vtcpay.util.ConfirmCallback;

public class PaymentPayFragment extends BaseFragment implements PaymentView {
    private LinearLayout backButton;
    private TextView toolbarTitleView;
    private TextView feeView;
    private LinearLayout linkedCardLayout;
    private LinearLayout paymentMethodLayout;
    private TextView paymentTitleView;
    private TextView linkedCardView;
    private Button payButton;
    private LinearLayout odpLayout;
    private LinearLayout odpBankLayout;
    private TextView descriptionView;
    private TextView resendOdpView;
    private TextView odpBankDescView;
    private TextView odpDescView;
    private EditText odpEdit;
    private EditText odpBankEdit;
    private TextView odpMatrixView;

    /**
     * 0 means pay from balance and any other value means pay with a linked card; showPaymentMethod
     * sets it and the pay button reads it.
     */
    private int paymentMethod = 0;
    private PaymentPresenter payPresenter;
    /**
     * Set only when the picked bank passes the bank-code check in the picker listener; while it is
     * null, payLinkedCard refuses to proceed.
     */
    private BankModel selectedBank;
    private InitModel initModel;
    /**
     * Replaced on every resendOdp call, so onDestroy cancels only the latest one.
     */
    public ChecksecurePresenter linkedBidvPresenter;
    /**
     * Holds the second field of the pay result's extend string; 3 makes the resend link open an
     * app, and any other value, including the initial 0, requests a new code.
     */
    private int odpType = 0;
    /**
     * Created on the first balance tap and reused on the second; showPayResult writes the sign
     * into it between the two taps.
     */
    private BodyPayByVTCPay payBody;
    /**
     * Created on the first linked-card tap; showLinkedBidvResult adds the sign and order ID, and
     * the second tap adds the code before confirming.
     */
    private BodyPaymentLinkedBidv linkedBidvBody;
    private BodyLogin loginBody;
    private ResponseLoginData loginResponse;

    public PaymentPayFragment() {
    }

    /**
     * Both objects are stored as Serializable under "KEY_DATA" and "KEY_DATA_2", and
     * onActivityCreated reads them back without a null check, so both must be supplied.
     */
    public static PaymentPayFragment newInstance(BodyLogin BodyLogin, ResponseLoginData loginResponse) {
        PaymentPayFragment fragment = new PaymentPayFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA", BodyLogin);
        args.putSerializable("KEY_DATA_2", loginResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vtc_fragment_payment_pay;
    }

    @Override
    public void showPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
        // Choosing the balance hides the card row and the bank code field, and choosing a card
        // hides the wallet code field, so switching methods sends the newly chosen path back to
        // its first step.
        if (paymentMethod == 0) {
            paymentTitleView.setText(getString(R.string.thanh_toan_bang_so_du));
            linkedCardLayout.setVisibility(View.GONE);
            odpBankLayout.setVisibility(View.GONE);
        } else {
            paymentTitleView.setText(getString(R.string.thanh_toan_bang_the_gan_ket));
            linkedCardLayout.setVisibility(View.VISIBLE);
            odpLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPayResult(ResponsePaymentByPay response) {
        // A positive transaction ID means the payment is done: the activity finishes and the SDK
        // callback receives that ID. Without a registered callback, nothing happens on this
        // screen.
        if (response.getTransactionID() > 0) {
            ICallBackPayment callBackPayment = VTCPaySDK.getInstance().getCallBackPayment();
            if (callBackPayment != null) {
                getActivity().finish();
                PaymentModel model = new PaymentModel();
                model.setTransactionID(response.getTransactionID());
                callBackPayment.onPaymentSuccess(model);
            }
        } else {
            // Any ID of 0 or below reveals the code field, so the next balance tap runs the
            // confirm step.
            odpLayout.setVisibility(View.VISIBLE);
            if (response.getExtend() != null) {
                // Three '|'-separated parts: the second is the ODP type, the third holds the matrix code and the sign joined by '_'
                String odpString = "";
                // For example, an extend string of "x|4|AB12_s9" gives the sign "s9", the matrix
                // text "AB12" and odpType 4, and the matrix view then shows "AB12".
                String[] extendArr = response.getExtend().split("\\|");
                if (extendArr.length == 3) {
                    String[] odpArr = extendArr[2].split("\\_");
                    // The sign and matrix text are taken only when a non-empty part follows '_';
                    // otherwise payBody keeps its earlier sign and the matrix text stays empty.
                    if (odpArr.length > 1 && !TextUtils.isEmpty(odpArr[1])) {
                        payBody.setSign(odpArr[1]);
                        odpString = odpArr[0];
                    }
                    if (!TextUtils.isEmpty(extendArr[1])) {
                        odpType = Integer.parseInt(extendArr[1]);
                        // Types 1 to 3 show the resend link with different descriptions, and type
                        // 3 also relabels it; type 4 shows the matrix text. Any other value
                        // changes no view but is still stored in odpType.
                        switch (odpType) {
                            case 1:
                                resendOdpView.setVisibility(View.VISIBLE);
                                odpDescView.setText(getString(R.string.str_security_odp_sms));
                                break;
                            case 2:
                                resendOdpView.setVisibility(View.VISIBLE);
                                odpDescView.setText(getString(R.string.str_security_odp_email));
                                break;
                            case 3:
                                resendOdpView.setVisibility(View.VISIBLE);
                                odpDescView.setText(getString(R.string.str_security_odp_app));
                                resendOdpView.setText(getString(R.string.mo_app));
                                break;
                            case 4:
                                resendOdpView.setVisibility(View.VISIBLE);
                                odpDescView.setText(getString(R.string.str_security_odp_matrix));
                                odpMatrixView.setText(odpString);
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showLinkedBidvResult(ResponsePaymentLinkedBidv response) {
        // Showing the bank code field moves payLinkedCard to its confirm step; the response's
        // extend and order ID go into the stored body for that call.
        odpBankLayout.setVisibility(View.VISIBLE);
        odpBankDescView.setText(getString(R.string.otp_ngan_hang));
        linkedBidvBody.setSign(response.getExtend());
        linkedBidvBody.setOrderID(response.getOrderID());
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
        payPresenter = new PaymentPresenter();
        payPresenter.attachView(this);

        payButton = (Button) getView().findViewById(R.id.btnThanhToan);
        odpLayout = (LinearLayout) getView().findViewById(R.id.layoutODP);
        odpBankLayout = (LinearLayout) getView().findViewById(R.id.layoutODPBank);
        paymentMethodLayout = (LinearLayout) getView().findViewById(R.id.layoutPhuongThucTT);
        linkedCardLayout = (LinearLayout) getView().findViewById(R.id.layoutTheGanKet);
        linkedCardView = (TextView) getView().findViewById(R.id.tvTheGanKet);
        odpEdit = (EditText) getView().findViewById(R.id.edODP);
        odpBankEdit = (EditText) getView().findViewById(R.id.edODPBank);
        resendOdpView = (TextView) getView().findViewById(R.id.tvNhanLaiODP);
        descriptionView = (TextView) getView().findViewById(R.id.tvDes);
        odpDescView = (TextView) getView().findViewById(R.id.tvDesODP);
        odpBankDescView = (TextView) getView().findViewById(R.id.tvDesODPBank);
        feeView = (TextView) getView().findViewById(R.id.tvFee);
        paymentTitleView = (TextView) getView().findViewById(R.id.tvPayment);
        odpMatrixView = (TextView) getView().findViewById(R.id.tvODPMatix);
        paymentTitleView.setText(getString(R.string.thanh_toan_bang_so_du));
        loginBody = (BodyLogin) getArguments().getSerializable("KEY_DATA");
        loginResponse = (ResponseLoginData)getArguments().getSerializable("KEY_DATA_2");
        // Both argument objects are dereferenced straight away, so newInstance must have been
        // given non-null values.
        descriptionView.setText(loginBody.getAccount_name());
        feeView.setText(getString(R.string.so_du) + " " + AppUtils.formatVnd(loginResponse.getBalance()));
        backButton = (LinearLayout) getView().findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        toolbarTitleView = (TextView) getView().findViewById(R.id.textView);
        toolbarTitleView.setText(getString(R.string.thanh_toan_qua_vi_vtcpay));
        // With no InitModel in the intent, none of the click handlers below are attached, so the
        // screen displays but cannot pay.
        initModel = (InitModel) getActivity().getIntent().getSerializableExtra("KEY_DATA");
        if (initModel != null) {
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (paymentMethod == 0) {
                        payByBalance();
                    } else {
                        payLinkedCard();
                    }
                }
            });
            paymentMethodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payPresenter.showPaymentMethodDialog();
                }
            });
            linkedCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LinkCardFragment linkCardFragment = LinkCardFragment.newInstance(loginBody.getAccount_name());
                    linkCardFragment.setListener(new OnBankSelectedListener() {
                        @Override
                        public void onBankSelected(BankModel bankModel) {
                            // Only the code "bidv", in any letter case, is accepted. Any other
                            // bank shows an error and leaves the earlier selection and label
                            // unchanged.
                            if (bankModel.getBankCode().equalsIgnoreCase("bidv")) {
                                selectedBank = bankModel;
                                linkedCardView.setText(bankModel.getBankCode() + "-" + AppUtils.formatWithSpaces(bankModel.getBankAccount()));
                            } else {
                                AppUtils.showSnackbar(getActivity(), getString(R.string.chua_ho_tro_thanh_toan_qua_the_gan_ket_nay), Snackbar.TypeMessage.ERROR);
                            }
                        }
                    });
                    AppUtils.addFragment(getActivity(), linkCardFragment, true);
                }
            });
            resendOdpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For type 3 the link opens an app or its store page; every other type,
                    // including 0 before any pay result, asks the server for a new code.
                    if (odpType == 3) {
                        AppUtils.openAppOrStore(getActivity());
                    } else {
                        if (initModel.getIsSandbox()) {
                            resendOdp(Environment.SANDBOX);
                        } else {
                            resendOdp(Environment.PRODUCTION);
                        }
                    }
                }
            });
        }
    }

    /**
     * Each call creates a fresh ChecksecurePresenter using the account name and token from the
     * login response, and the listener below handles its reply.
     */
    private void resendOdp(final String environment) {
        linkedBidvPresenter = new ChecksecurePresenter(getActivity());
        linkedBidvPresenter.checksecure(environment, loginResponse.getAccountName(), loginResponse.getToken(), new ChecksecurePresenter.ChecksecureListener() {
            @Override
            public void onResult(ResponseResendODP response) {
                // A null response is treated as a failure to reach the server.
                if (response == null) {
                    AppUtils.showSnackbar(getActivity(), getString(R.string.khong_the_ket_noi_server), Snackbar.TypeMessage.ERROR);
                } else {
                    // Any code of 0 or below is an error, and 401 an expired session.
                    if (response.getResponseCode() <= 0 || response.getResponseCode() == 401) {
                        if (response.getResponseCode() == 401) {
                            AppUtils.showDialogWithDismissListener(getActivity(), getString(R.string.thong_bao), getString(R.string.phien_lam_viec_cua_ban_da_het), new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // The activity is finished before the SDK callback is told
                                    // that the session has expired.
                                    getActivity().finish();
                                    ICallBackPayment callBackPayment = VTCPaySDK.getInstance().getCallBackPayment();
                                    if (callBackPayment != null) {
                                        callBackPayment.onPaymentError(getString(R.string.phien_lam_viec_cua_ban_da_het));

                                    }

                                }
                            }, null);
                        } else {
                            AppUtils.showSnackbar(getActivity(), response.getDescription(), Snackbar.TypeMessage.ERROR);
                        }
                    } else {
                        // On success, an extend string of two '|'-separated parts may carry a
                        // method number and a new matrix code; for example, "4|CD34" sets the
                        // matrix view to "CD34".
                        AppUtils.showSnackbar(getActivity(), response.getDescription(), Snackbar.TypeMessage.SUCCESS);
                        String extend = response.getExtend();
                        if (!TextUtils.isEmpty(extend)) {
                            String[] arr = extend.split("\\|");
                            if (arr != null && arr.length == 2) {
                                int odpMethod = 0;
                                // A non-numeric method leaves odpMethod at 0, so the matrix view
                                // is not changed.
                                try {
                                    odpMethod = Integer.parseInt(arr[0]);
                                } catch (Exception e) {
                                    //ignore
                                }
                                if (odpMethod == 4) {
                                    odpMatrixView.setText(arr[1]);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoading(boolean isLoading) {
                AppUtils.setLoading(getView(), isLoading);
            }
        });
    }


    private void payLinkedCard() {
        if (selectedBank == null) {
            AppUtils.showSnackbar(getActivity(), getString(R.string.ban_chua_chon_the_gan_ket), Snackbar.TypeMessage.ERROR);
        } else {
            // A hidden bank code field means no request has been made yet, so this step sends the
            // initial request; once showLinkedBidvResult has shown the field, the else branch
            // confirms with the code.
            if (odpBankLayout.getVisibility() != View.VISIBLE) {
                double amount = 0;
                // Currency 1 takes the VND amount, and every other value takes the USD amount.
                if (initModel.getCurrency() == 1) {
                    amount = initModel.getAmountVND();
                } else {
                    amount = initModel.getAmountUSD();
                }

                linkedBidvBody = new BodyPaymentLinkedBidv(
                        initModel.getOrderCode(),
                        initModel.getReceiverAccount(),
                        initModel.getAppID(),
                        initModel.getDescription(),
                        selectedBank.getBankCode(),
                        initModel.getCurrency(),
                        loginBody.getAccount_name(),
                        "",
                        0L,
                        "",
                        amount
                );
                if (initModel.getIsSandbox()) {
                    payPresenter.payLinkedBidv(Environment.SANDBOX, linkedBidvBody);
                } else {
                    payPresenter.payLinkedBidv(Environment.PRODUCTION, linkedBidvBody);
                }
            } else {
                String odp = odpBankEdit.getText().toString();
                // When validateOdp returns false, nothing is sent and the stored body keeps no
                // code.
                if (payPresenter.validateOdp(odp)) {
                    linkedBidvBody.setOtp(odp);
                    if (initModel.getIsSandbox()) {
                        // The confirm step uses payLinkedBidvCall on the same body, which now
                        // carries the sign, order ID and code.
                        payPresenter.payLinkedBidvCall(Environment.SANDBOX, linkedBidvBody);
                    } else {
                        payPresenter.payLinkedBidvCall(Environment.PRODUCTION, linkedBidvBody);
                    }
                }
            }
        }
    }

    private void payByBalance() {
        // Both steps call payByVTCPay; only the code field's visibility and the secure code in
        // payBody tell them apart.
        if (odpLayout.getVisibility() != View.VISIBLE) {
            String device = AppUtils.getDeviceDetail();
            payBody = new BodyPayByVTCPay(
                    initModel.getOrderCode(),
                    initModel.getReceiverAccount(),
                    initModel.getAppID(),
                    "",
                    "",
                    loginBody.getAccount_name(),
                    loginBody.getPasswd(),
                    initModel.getAmountVND(),
                    "",
                    0,
                    device,
                    false,
                    false,
                    initModel.getCurrency());
            if (initModel.getIsSandbox()) {
                payPresenter.payByVTCPay(payBody, Environment.SANDBOX);
            } else {
                payPresenter.payByVTCPay(payBody, Environment.PRODUCTION);
            }
        } else {
            String odp = odpEdit.getText().toString();
            if (payPresenter.validateOdp(odp)) {
                // The stored body already carries the sign from showPayResult; the typed code is
                // added here, and the same request is sent again.
                payBody.setSecureCode(odpEdit.getText().toString());
                if (initModel.getIsSandbox()) {
                    payPresenter.payByVTCPay(payBody, Environment.SANDBOX);
                } else {
                    payPresenter.payByVTCPay(payBody, Environment.PRODUCTION);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payPresenter != null) {
            payPresenter.detach();
        }
        // This presenter exists only if the resend link was tapped at least once.
        if (linkedBidvPresenter != null)
        {
            linkedBidvPresenter.cancel();
        }
    }
}
