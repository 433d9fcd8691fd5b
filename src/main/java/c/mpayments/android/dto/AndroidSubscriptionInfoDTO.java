package c.mpayments.android.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable subscription description. The raw packages list puts no constraint on its element
 * type.
 */
public class AndroidSubscriptionInfoDTO implements Serializable {

	private String status;
	private String merchant;
	private String name;
	private String item;
	private String support;
	private String currency;
	private List packages;
	private String uuid;

	public String getStatus() {
		return status;
	}
	
	public void setPackages(List packages) {
		this.packages = packages;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getSupport() {
		return support;
	}

	public void setSupport(String support) {
		this.support = support;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public List getPackages() {
		return packages;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	@Override
	public String toString() {
		return "AndroidSubscriptionInfoDTO [status=" + status + ", merchant="
				+ merchant + ", name=" + name + ", item=" + item + ", support="
				+ support + ", currency=" + currency + ", packages="
				+ packages + ", uuid=" + uuid + "]";
	}

}
