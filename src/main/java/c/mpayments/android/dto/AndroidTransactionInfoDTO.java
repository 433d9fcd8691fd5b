/*
 * Serializable record of one transaction step: status, transaction id, API key, mcc and mnc, a
 * message and an action, four generic extra strings, a session status, and the SMS and redirect
 * details used to confirm a purchase. Every field is a String with a plain getter and setter and
 * no validation, so null means the value was never supplied.
 */
package c.mpayments.android.dto;

import java.io.Serializable;

public class AndroidTransactionInfoDTO implements Serializable {

	private String status;
	private String transactionId;
	private String apiKey;
	/**
	 * mcc and mnc are held as strings, so a value such as "01" keeps its leading zero.
	 */
	private String mcc;
	private String mnc;
	private String message;
	private String action;
    /**
     * Nothing in this class gives the four extras a meaning, so what each one holds depends on
     * whoever fills it.
     */
    private String extraOne;
    private String extraTwo;
    private String extraThree;
    private String extraFour;
    /**
     * sessionStatus is kept apart from status; the two are set separately, and neither is derived
     * from the other here.
     */
    private String sessionStatus;
    private String shortCode;
    private String mtShortCode;
    private String smsBody;
    private String urlRedirect;

    /** The number the premium SMS goes to. */
    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    /** The number the confirming SMS (MT) comes from. */
    public String getMtShortCode() {
        return mtShortCode;
    }

    public void setMtShortCode(String mtShortCode) {
        this.mtShortCode = mtShortCode;
    }

    /** The text of the premium SMS. */
    public String getSmsBody() {
        return smsBody;
    }

    public void setSmsBody(String smsBody) {
        this.smsBody = smsBody;
    }

    /** The operator's page the purchase is confirmed on. */
    public String getUrlRedirect() {
        return urlRedirect;
    }

    public void setUrlRedirect(String urlRedirect) {
        this.urlRedirect = urlRedirect;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(String sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public String getExtraFour() {
        return extraFour;
    }

    public void setExtraFour(String extraFour) {
        this.extraFour = extraFour;
    }

    public String getExtraThree() {
        return extraThree;
    }

    public void setExtraThree(String extraThree) {
        this.extraThree = extraThree;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }

    public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		// Only status, action, transactionId, apiKey, mcc, mnc and message are printed. The
		// extras, sessionStatus, shortCode, mtShortCode, smsBody and urlRedirect never appear in
		// logs built from this string.
		return "AndroidTransactionInfoDTO [status=" + status + ", action="
				+ action + ", transactionid=" + transactionId + ", apikey="
				+ apiKey + ", mcc=" + mcc + ", mnc=" + mnc + ", message="
				+ message + "]";
	}

}
