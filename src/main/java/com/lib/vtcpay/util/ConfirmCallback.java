/*
 * Single-method callback run when the user presses a dialog's OK button.
 */
package com.lib.vtcpay.util;

public interface ConfirmCallback {
    void onConfirm();
}
