/*
 * Serializable description of a service offered for purchase: status, merchant, name, item,
 * support text, description, API key, uuid and three separate package lists. Each list setter
 * stores the caller's list object itself rather than a copy, so later changes to that list show
 * through the getter. Any list is null until it is set.
 */
package c.mpayments.android.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable service description. Its packages are paid on the phone bill, its wallet packages
 * from a wallet.
 */
public class AndroidServiceInfoDTO implements Serializable {

	private String status;
	private String merchant;
	private String name;
	private String item;
	private String support;
	private String description;
	/**
	 * mobilePackages, packages and walletPackages are independent fields, and setting one neither
	 * fills nor clears the others.
	 */
	private List<AndroidPackageInfoDTO> mobilePackages;
	private String apiKey;
	private List<AndroidPackageInfoDTO> packages;
	private List<AndroidPackageInfoDTO> walletPackages;
	private String uuid;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMobilePackages(List<AndroidPackageInfoDTO> mobilePackages) {
		this.mobilePackages = mobilePackages;
	}

	public String getMerchant() {
		return merchant;
	}

	public void setMerchant(String merchant) {
		this.merchant = merchant;
	}

	public void setPackages(List<AndroidPackageInfoDTO> packages) {
		this.packages = packages;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<AndroidPackageInfoDTO> getMobilePackages() {
		return mobilePackages;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}

	public List<AndroidPackageInfoDTO> getPackages() {
		return packages;
	}

	public String getApiKey() {
		return apiKey;
	}

	/** The packages paid from a wallet rather than the phone bill. */
	public List<AndroidPackageInfoDTO> getWalletPackages() {
		return walletPackages;
	}

	public void setWalletPackages(List<AndroidPackageInfoDTO> walletPackages) {
		this.walletPackages = walletPackages;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public String toString() {
		// Only status, merchant, name, item, support, mobilePackages and apiKey appear, while
		// description, packages, walletPackages and uuid are left out. The mobilePackages list
		// prints each AndroidPackageInfoDTO through that class's own toString.
		return "AndroidServiceInfoDTO [status=" + status + ", merchant="
				+ merchant + ", name=" + name + ", item=" + item + ", support="
				+ support + ", mobilePackages=" + mobilePackages + ", apiKey="
				+ apiKey + "]";
	}

}
