/*
 * Serializable holder for six string values describing an instruction: a status, an error message,
 * a transaction id, a client id, a redirect URL and a params string. Each field has a plain getter
 * and setter with no checks, so any of them may be null, and toString renders all six for logging.
 */
package c.mpayments.android.dto;

import java.io.Serializable;

public class AndroidInstructionDTO implements Serializable {

    private String status;
    private String errorMessage;
    private String transactionId;
    private String clientId;
    private String redirectUrl;
    private String params;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Three labels are lowercase (transactionid, clientid, redirecturl), so a search of the
        // logs must use these spellings rather than the field names.
        return "AndroidInstructionDTO [status=" + status + ", errorMessage="
                + errorMessage + ", transactionid=" + transactionId + ", clientid=" + clientId + ", redirecturl=" + redirectUrl + ", params=" + params + "]";
    }

}
