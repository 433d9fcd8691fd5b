/*
 * Serializable description of a subscription: status, merchant, name, item, support text, a single
 * currency, a uuid and a list of interval options. Prices live in each AndroidIntervalInfoDTO,
 * while the currency is held once here for all of them. The intervals setter keeps the caller's
 * list object, not a copy.
 */
package c.mpayments.android.dto;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable subscription description, with the intervals it can be taken for.
 */
public class AndroidSubscriptionInfoDTO implements Serializable {

	private String status;
	private String merchant;
	private String name;
	private String item;
	private String support;
	private String currency;
	private List<AndroidIntervalInfoDTO> intervals;
	private String uuid;

	public String getStatus() {
		return status;
	}
	
	public void setIntervals(List<AndroidIntervalInfoDTO> intervals) {
		this.intervals = intervals;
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

	public List<AndroidIntervalInfoDTO> getIntervals() {
		return intervals;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	@Override
	public String toString() {
		// Every field is printed, and the intervals list expands element by element through
		// AndroidIntervalInfoDTO.toString, giving text of the form
		// intervals=[AndroidIntervalInfoDTO [id=1, interval=..., price=...]].
		return "AndroidSubscriptionInfoDTO [status=" + status + ", merchant="
				+ merchant + ", name=" + name + ", item=" + item + ", support="
				+ support + ", currency=" + currency + ", intervals="
				+ intervals + ", uuid=" + uuid + "]";
	}

}
