/*
 * Runs the payment for one chosen bank inside a WebView and turns the gateway's result page into a
 * call on the SDK's ICallBackPayment. onActivityCreated finds the views, configures the WebView
 * and loads the URL that buildPaymentUrl assembles from the activity's InitModel and the BankModel
 * argument. That URL is signed with a SHA-256 hex digest of the request fields and the secret key.
 * Navigations load in the same WebView, and PaymentWebViewClient reads the status from each
 * finished URL. It then finishes the activity and reports either success with a transaction id or
 * an error message.
 */
package com.lib.vtcpay.payment.cashflow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.vtcpay.R;
import com.lib.vtcpay.base.BaseFragment;
import com.lib.vtcpay.base.Environment;
import com.lib.vtcpay.payment.model.BankModel;
import com.lib.vtcpay.sdk.ICallBackPayment;
import com.lib.vtcpay.sdk.InitModel;
import com.lib.vtcpay.sdk.PaymentModel;
import com.lib.vtcpay.sdk.VTCPaySDK;
import com.lib.vtcpay.util.LocaleContextWrapper;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class WapPaymentFragment extends BaseFragment {

    private WebView webView;
    private String paymentUrl;
    private LinearLayout backButton;
    private LinearLayout loadingView;
    private TextView titleView;
    /**
     * Set on the first success so that a later page carrying status=1 does not report success
     * twice; the error branches do not check this flag.
     */
    private boolean paymentDone = false;

    public static WapPaymentFragment newInstance(BankModel bank) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_DATA", bank);
        WapPaymentFragment fragment = new WapPaymentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * %064x left-pads the hex to 64 digits, restoring the leading zeros BigInteger drops; a digest
     * starting with byte 0x0a prints as 0a, not a. If the algorithm or charset lookup throws, the
     * method returns null, and string concatenation then puts the text null into the URL.
     */
    private String hash(String string) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(string.getBytes("UTF-8"));
            String sha256 = String.format("%064x", new BigInteger(1, hash));
            return sha256;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    private void configureWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLongClickable(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The bridge is added before any page loads, so scripts can see it from the first page.
        webView.addJavascriptInterface(new AndroidBridge(getActivity()), "Android");
        webView.getSettings().setUseWideViewPort(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Cache and history are cleared before loading, so the payment page does not start from
        // earlier WebView state.
        webView.clearCache(true);
        webView.destroyDrawingCache();
        webView.clearHistory();
        webView.getSettings().setDefaultFontSize(18);
        // loadingView must already be looked up before this method runs. The spinner stays visible
        // until progress or page completion hides it.
        loadingView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setMessage(message)
                        .setCancelable(true)
                        .show();
                // The alert is shown in a dialog but confirmed at once, so page script resumes
                // without waiting for the user. Returning true suppresses the WebView's own
                // dialog.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress can arrive after the fragment is detached, so view updates are skipped
                // then.
                if (getActivity() == null) {
                    return;
                }
                // The spinner hides at 95 percent, which can happen before onPageFinished runs.
                if (newProgress < 95) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    // Reads the numeric trans_ref_no parameter from the result URL, 0 if absent or invalid
    private long parseTransactionId(String url) {
        String ref = "";
        String[] arrParams = url.split("&");
        if (arrParams == null || arrParams.length == 0) {
            return 0;
        }
        for (int i = 0; i < arrParams.length; i++) {
            String param = arrParams[i];
            // The first piece that contains the name wins, and its value is everything after its
            // first =. For example, trans_ref_no=12345 gives 12345.
            if (param.contains("trans_ref_no")) {
                ref = param.substring(param.indexOf("=") + 1, param.length());
                break;
            }
        }
        try {
            return Long.parseLong(ref);
        } catch (Exception e) {
            return 0;
        }
    }

    private String buildPaymentUrl() {
        // Both objects are read under KEY_DATA: the InitModel from the activity intent and the
        // bank from this fragment's arguments. If either is missing, an empty URL is returned.
        InitModel initModel = (InitModel) getActivity().getIntent().getSerializableExtra("KEY_DATA");
        BankModel bankModel = (BankModel) getArguments().getSerializable("KEY_DATA");
        String currency = "";
        String language = "";
        double amount = 0;
        if (initModel != null && bankModel != null) {
            Configuration config = getActivity().getResources().getConfiguration();
            Locale locale = null;
            // The locale is read through a different LocaleContextWrapper method on API 24 and
            // above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                locale = LocaleContextWrapper.getLocale(config);
            } else {
                locale = LocaleContextWrapper.getLocaleApi24(config);
            }

            // Only a Vietnamese locale gives vi; every other language falls back to en.
            if (locale.getLanguage().equals("vi")) {
                language = "vi";
            } else {
                language = "en";
            }

            Log.d("mytag", "llocale " + locale);

            // Currency code 1 selects VND with the VND amount; any other value selects USD with
            // the USD amount.
            if (initModel.getCurrency() == 1) {
                currency = "VND";
                amount = initModel.getAmountVND();
            } else {
                currency = "USD";
                amount = initModel.getAmountUSD();
            }

            // Signature input: request fields and the secret key joined with '|', hashed below
            String signatureInput = String.format("%s|%s|%s|%s|%s|%s|%s|%s",
                    amount,
                    currency,
                    language,
                    bankModel.getBankCode(),
                    initModel.getReceiverAccount(),
                    initModel.getOrderCode(),
                    initModel.getAppID(),
                    initModel.getSecretKey());

            String description = "";
            // The description is percent-encoded through Uri.encode and sent empty when absent. It
            // is not one of the signed fields.
            if (!TextUtils.isEmpty(initModel.getDescription())) {
                description = Uri.encode(initModel.getDescription(), "utf-8");
            }

            String baseUrl;
            if (initModel.getIsSandbox()) {
                baseUrl = Environment.SANDBOX_PAYMENT_URL;
            } else {
                baseUrl = Environment.PRODUCTION_PAYMENT_URL;
            }

            // The URL carries the signed values plus the description, with the bank code sent as
            // payment_type. The result is also kept in paymentUrl.
            paymentUrl = baseUrl +
                    "amount=" + amount +
                    "&currency=" + currency +
                    "&description=" + description +
                    "&language=" + language +
                    "&payment_type=" + bankModel.getBankCode() +
                    "&receiver_account=" + initModel.getReceiverAccount() +
                    "&reference_number=" + initModel.getOrderCode() +
                    "&website_id=" + initModel.getAppID() +
                    "&signature=" + hash(signatureInput);


            return paymentUrl;
        } else {
            return "";
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vtc_fragment_payment_wap;
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        backButton = (LinearLayout) getView().findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        titleView = (TextView) getView().findViewById(R.id.textView);
        titleView.setText(getString(R.string.giao_dich_qua_cong_thanh_toan));
        webView = (WebView) getView().findViewById(R.id.webView);
        loadingView = (LinearLayout) getView().findViewById(R.id.loading_vtc);
        // loadingView has to be found first because configureWebView makes it visible. The URL is
        // built only after the WebView is configured.
        configureWebView(webView);
        webView.loadUrl(buildPaymentUrl());
    }

    private class PaymentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Callbacks can arrive after detach, and without an activity there is nothing to
            // finish and no strings to resolve.
            if (getActivity() == null) {
                return;
            }
            if (url == null) {
                return;
            }
            Log.d("mytag", "onPageFinished: " + url);
            loadingView.setVisibility(View.GONE);

            // Statuses are matched as substrings anywhere in the URL, in this order, and only the
            // first matching branch runs. A URL with none of the listed statuses only hides the
            // spinner.
            if (url.contains("status=1")) {
                if (getActivity() != null
                        && !getActivity().isFinishing()
                        && !paymentDone) {
                    paymentDone = true;
                    PaymentModel paymentModel = new PaymentModel();
                    paymentModel.setTransactionID(parseTransactionId(url));
                    ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                    // The activity is finished before the callback runs. If no callback is
                    // registered, nothing is finished, but paymentDone is already set.
                    if (callBack != null) {
                        getActivity().finish();
                        callBack.onPaymentSuccess(paymentModel);
                    }
                }
            } else if (url.contains("status=7")) {
                // Each error branch finishes the activity and reports its own message, and it does
                // so again on every page finish that carries that status.
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.giao_dich_cho_duyet));
                }
            } else if (url.contains("status=-1")) {
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.giao_dich_that_bai));
                }
            } else if (url.contains("status=-5")) {
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.so_du_khong_du));
                }
            } else if (url.contains("status=-9") && !url.contains("status=-99")) {
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.huy_giao_dich));
                }
            } else if (url.contains("status=-21")) {
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.trung_ma_giao_dich));
                }
            } else if (url.contains("status=-22")) {
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.so_tien_thanh_toan_qua_nho));
                }
            } else if (url.contains("status=-28")) {
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.thieu_tham_so));
                }
            } else if (url.contains("status=-29")) {
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.tham_so_khong_hop_le));
                }
            } else if (url.contains("status=-49")) {
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.tai_khoan_chua_kich_hoat));
                }
            } else if (url.contains("status=-99")) {
                ICallBackPayment callBack = VTCPaySDK.getInstance().getCallBackPayment();
                if (callBack != null) {
                    getActivity().finish();
                    callBack.onPaymentError(getString(R.string.giao_dich_nghi_van));
                }
            }

            super.onPageFinished(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link is loaded in this same WebView and reported as handled, so the result page
            // opens where onPageFinished can read its URL.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Added to the WebView under the name Android, so page script can call the methods marked
     * JavascriptInterface.
     */
    public class AndroidBridge {
        Context context;

        AndroidBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void sendToAndroid(String message) {

        }
    }
}
