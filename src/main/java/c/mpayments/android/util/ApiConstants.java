/*
 * Every value is a plain String, so it must be compared with equals. Several names share one value
 * across groups, and only the field being compared tells them apart.
 */
package c.mpayments.android.util;

/**
 * The words of the billing server's protocol: statuses, next steps (flows) and intervals.
 */
public class ApiConstants {
    // packages, availability, service configuration
    public static final String STATUS_OK = "OK";
    public static final String STATUS_SERVICE_NOT_FOUND = "SERVICE_NOT_FOUND";
    public static final String STATUS_SERVICE_DISABLED = "SERVICE_DISABLED";
    public static final String STATUS_RESTRICTED = "RESTRICTED";
    public static final String STATUS_COUNTRY_NOT_SUPPORTED = "COUNTRY_NOT_SUPPORTED";
    public static final String STATUS_OPERATOR_SUPPORTED = "OPERATOR_SUPPORTED";
    public static final String STATUS_OPERATOR_NOT_SUPPORTED = "OPERATOR_NOT_SUPPORTED";

    // a transaction and its steps
    public static final String STATUS_INITIALIZED = "INITIALIZED";
    /**
     * Same text as TRANSACTION_STATUS_PENDING, so either constant matches the same reply.
     */
    public static final String STATUS_PENDING = "PENDING";
    /**
     * COMPLETED is a different string from SUCCESS, so a check for one does not accept the other.
     */
    public static final String STATUS_COMPLETED = "COMPLETED";
    /**
     * Same text as RESULT_SUCCESS and TRANSACTION_STATUS_SUCCESS.
     */
    public static final String STATUS_SUCCESS = "SUCCESS";
    /**
     * Same text as RESULT_FAILED and TRANSACTION_STATUS_FAILED.
     */
    public static final String STATUS_FAILED = "FAILED";
    /**
     * Same text as TRANSACTION_STATUS_ERROR.
     */
    public static final String STATUS_ERROR = "ERROR";
    public static final String STATUS_CANCELED = "CANCELED";
    public static final String STATUS_REJECTED = "REJECTED";
    public static final String STATUS_DENIED = "DENIED";
    public static final String STATUS_EXPIRED = "EXPIRED";
    public static final String STATUS_BLOCKED = "BLOCKED";
    public static final String STATUS_LIMIT_EXCEEDED = "LIMIT_EXCEEDED";
    public static final String STATUS_NOT_SUPPORTED = "NOT_SUPPORTED";
    /**
     * MSISDN_REQUIRED and PHONE_NUMBER_REQUIRED are different strings, so code that checks for one
     * does not match the other.
     */
    public static final String STATUS_MSISDN_REQUIRED = "MSISDN_REQUIRED";
    public static final String STATUS_PHONE_NUMBER_REQUIRED = "PHONE_NUMBER_REQUIRED";
    /**
     * Same text as the name of PaymentError.INVALID_MSISDN.
     */
    public static final String STATUS_INVALID_MSISDN = "INVALID_MSISDN";
    /** Statuses the library itself gives a failed initialisation or instructions step. */
    public static final String STATUS_INIT_ERROR = "INIT_ERROR";
    public static final String STATUS_INSTRUCTIONS_ERROR = "INSTRUCTIONS_ERROR";

    // the result of a transaction (its sessionStatus)
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_FAILED = "FAILED";
    public static final String TRANSACTION_STATUS_SUCCESS = "SUCCESS";
    public static final String TRANSACTION_STATUS_FAILED = "FAILED";
    public static final String TRANSACTION_STATUS_ERROR = "ERROR";
    public static final String TRANSACTION_STATUS_PENDING = "PENDING";
    /**
     * WAITING has no counterpart among the STATUS_ constants; it occurs only in this group.
     */
    public static final String TRANSACTION_STATUS_WAITING = "WAITING";

    // unsubscribe
    public static final String STATUS_DONE = "DONE";
    /**
     * DONE, DISMISSED and VERIFIED share no value with any other group here.
     */
    public static final String STATUS_DISMISSED = "DISMISSED";
    public static final String STATUS_VERIFIED = "VERIFIED";

    // the next step of a purchase (its action)
    public static final String FLOW_SEND_SMS = "SEND_SMS";
    /**
     * None of the flow values equals any status value, so a step can't be mistaken for a status.
     */
    public static final String FLOW_CONFIRM = "CONFIRM";
    public static final String FLOW_CHECK = "CHECK";
    public static final String FLOW_NETWORK = "NETWORK";
    public static final String FLOW_PIN = "PIN";
    public static final String FLOW_PREMIUM = "PREMIUM";

    // subscription intervals
    public static final String INTERVAL_DAILY = "DAILY";
    /**
     * The four intervals are distinct strings that appear in no other group.
     */
    public static final String INTERVAL_WEEKLY = "WEEKLY";
    public static final String INTERVAL_MONTHLY = "MONTHLY";
    public static final String INTERVAL_ANNUALLY = "ANNUALLY";
}
