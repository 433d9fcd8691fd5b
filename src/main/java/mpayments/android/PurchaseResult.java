/*
 * Mutable result object that BillingActivity passes to PurchaseListener callbacks. orderId, token,
 * clientId and attempts can be set but have no getters in this class. Unset numbers stay 0 and
 * unset strings stay null.
 */
package mpayments.android;

public class PurchaseResult {
	private int resultCode;
	/**
	 * Paired with currency, which is held as a separate string.
	 */
	private double amount;
	private String receipt;
	private String errorMessage;
	private String orderId;
	private String currency;
	private String token;
	private String clientId;
	/**
	 * Stays 0 unless setAttempts is called.
	 */
	private int attempts = 0;

	public int getResultCode() {
		return resultCode;
	}

	public double getAmount() {
		return amount;
	}

	public String getReceipt() {
		return receipt;
	}

	public void setAmount(double amount) {
		this.amount = amount;

	}

	public void setResultCode(int code) {
		this.resultCode = code;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public String getCurrency() {
		return currency;
	}

	public String getErrorMessage() { return errorMessage; }

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}
}
