/*
 * Declares the payment server's calls as Retrofit POST endpoints with relative paths, so the
 * baseUrl given to ApiClient picks the sandbox or the production server. Each method returns a
 * Call that the caller enqueues, and its callbacks run on the main thread.
 */
package com.lib.vtcpay.base;

import com.lib.vtcpay.login.model.BodyLogin;
import com.lib.vtcpay.login.model.BodySecureDevice;
import com.lib.vtcpay.login.model.ResponseLoginData;
import com.lib.vtcpay.login.model.ResponseOTPInfo;
import com.lib.vtcpay.order.model.BodyExchangeAmount;
import com.lib.vtcpay.order.model.ResponseExchangeAmount;
import com.lib.vtcpay.payment.model.BodyChecksecure;
import com.lib.vtcpay.payment.model.BodyGetBankAccountList;
import com.lib.vtcpay.payment.model.BodyGetListBank;
import com.lib.vtcpay.payment.model.BodyPayByVTCPay;
import com.lib.vtcpay.payment.model.BodyPaymentLinkedBidv;
import com.lib.vtcpay.payment.model.ResponseBank;
import com.lib.vtcpay.payment.model.ResponseBankAccountList;
import com.lib.vtcpay.payment.model.ResponsePaymentByPay;
import com.lib.vtcpay.payment.model.ResponsePaymentLinkedBidv;
import com.lib.vtcpay.payment.model.ResponseResendODP;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The payment server's calls: a JSON body each, a JSON answer.
 */
public interface ApiService {
    /**
     * Posts to "exchangeAmount" relative to baseUrl; the answer is read as ResponseExchangeAmount.
     */
    @POST("exchangeAmount")
    Call<ResponseExchangeAmount> exchangeAmount(@Body BodyExchangeAmount body);

    /**
     * Posts to "getListBank"; the answer is read as ResponseBank.
     */
    @POST("getListBank")
    Call<ResponseBank> getListBank(@Body BodyGetListBank body);

    /**
     * LoginPresenter sends this with an empty token header. It treats a ResponseCode above zero as
     * accepted and saves the answer's token.
     */
    @POST("login")
    Call<ResponseLoginData> login(@Body BodyLogin body);

    /** Sends the security code for this device; the answer's Extend says how. */
    @POST("secureDevice")
    Call<ResponseOTPInfo> secureDevice(@Body BodySecureDevice body);

    /**
     * Posts to "payByVTCPay"; the answer is read as ResponsePaymentByPay.
     */
    @POST("payByVTCPay")
    Call<ResponsePaymentByPay> payByVTCPay(@Body BodyPayByVTCPay body);

    /**
     * Posts to "checksecure"; the answer type is ResponseResendODP.
     */
    @POST("checksecure")
    Call<ResponseResendODP> checksecure(@Body BodyChecksecure body);

    /**
     * Posts to "getBankAccountList"; the answer is read as ResponseBankAccountList.
     */
    @POST("getBankAccountList")
    Call<ResponseBankAccountList> getBankAccountList(@Body BodyGetBankAccountList body);

    /**
     * This call and confirmPaymentLinkedBidv share one body type and one answer type; only the
     * path tells the two steps apart.
     */
    @POST("requestPaymentLinkedBidv")
    Call<ResponsePaymentLinkedBidv> requestPaymentLinkedBidv(@Body BodyPaymentLinkedBidv body);

    /**
     * Takes the same BodyPaymentLinkedBidv as the request step and answers with the same type.
     */
    @POST("confirmPaymentLinkedBidv")
    Call<ResponsePaymentLinkedBidv> confirmPaymentLinkedBidv(@Body BodyPaymentLinkedBidv body);
}
