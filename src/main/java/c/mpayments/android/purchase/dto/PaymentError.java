package c.mpayments.android.purchase.dto;

/**
 * Why a payment could not start, as the log tells it.
 */
public enum PaymentError {
    MSISDN_REQUERED("The operator needs the phone number for this payment."),
    INVALID_MSISDN("The phone number is not valid.");

    private final String message;

    /**
     * Each constant holds one fixed message, which getMessage gives back.
     */
    PaymentError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
