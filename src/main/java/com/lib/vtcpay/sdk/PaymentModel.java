/*
 * Result handed to onPaymentSuccess, holding only the transaction ID.
 */
package com.lib.vtcpay.sdk;

public class PaymentModel {
    long TransactionID;

    public long getTransactionID() {
        return TransactionID;
    }

    public void setTransactionID(long transactionID) {
        TransactionID = transactionID;
    }
}
