/*
 * Parcelable description of a purchase that PurchaseFlow puts into the BillingActivity intent.
 * Only the six instance fields are parcelled. sandboxMode, logEnabled and info are static, so one
 * value is shared by every request in the process and never crosses the parcel. The constructor
 * argument is stored as description and is also what getApiKey returns.
 */
package mpayments.android;

import android.os.Parcel;
import android.os.Parcelable;

import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.StringUtils;

public class PurchaseRequest implements Parcelable {
	
	private String productId;
	private String productName;
	private String description;
	private String clientId;
	private Double price;
	private Integer quantity;
	/**
	 * Static: setSandboxMode on any request changes it for every request.
	 */
	private static boolean sandboxMode = false;
	private static boolean logEnabled = true;
	private static String info = null;

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getDescription() {
		return description;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public boolean isSandboxMode() {
		return sandboxMode;
	}

	public Double getPrice() {
		return price;
	}

	public boolean isLogEnabled() {
		return logEnabled;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public PurchaseRequest(String description) {
		this.productId = null;
		this.productName = null;
		this.description = description;
		this.clientId = null;
		// Non-null starting values; writeToParcel unboxes both with writeDouble and writeInt,
		// which would throw on null.
		this.price = -1d;
		this.quantity = -1;
		// ResourceUtils.locale is static, so creating a request clears any locale set earlier;
		// setLocale must be called after construction.
		setLocale(null);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads fields in the same order writeToParcel writes them; changing one requires the same
	 * change in the other.
	 */
	PurchaseRequest(Parcel data) {
		this.productId = data.readString();
		this.productName = data.readString();
		this.description = data.readString();
		this.clientId = data.readString();
		this.price = data.readDouble();
		this.quantity = data.readInt();
	}

	/**
	 * The service's api key: the value the request was created with.
	 */
	public String getApiKey() {
		// Same string as getDescription: the constructor argument.
		return description;
	}

	public String getClientId() {
		return clientId;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String text) {
		// Writes the static field, so the value is shared across all requests.
		info = text;
	}

	public void setSandboxMode(boolean enabled) {
		sandboxMode = enabled;
	}

	public void setLocale(String locale) {
		ResourceUtils.locale = locale;
	}

	public void setClientId (String clientId) {
		// remove all white chars and truncate to max len = 80
		clientId = clientId.replaceAll("\\s", "");
		if (clientId.length() > 80)
			clientId = clientId.substring(0, 80);
		// If StringUtils.isValid rejects the result, the stored id becomes null rather than
		// keeping the previous value.
		if (StringUtils.isValid(clientId))
			this.clientId = clientId;
		else
			this.clientId = null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeString(description);
		dest.writeString(clientId);
		dest.writeDouble(price);
		dest.writeInt(quantity);
	}

	/**
	 * Parcelable requires this; BillingActivity's getParcelableExtra rebuilds requests through it.
	 */
	public static final Parcelable.Creator<PurchaseRequest> CREATOR = new PurchaseRequestCreator();
}
