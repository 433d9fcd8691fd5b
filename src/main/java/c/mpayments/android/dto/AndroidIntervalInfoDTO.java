/*
 * Serializable holder for one interval option: an integer id, an interval string and a price,
 * where the boxed Integer and Double stay null until set.
 */
package c.mpayments.android.dto;

import java.io.Serializable;

public class AndroidIntervalInfoDTO implements Serializable {

	private Integer id;
	private String interval;
	private Double price;

	public Integer getId() {
		return id;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public Double getPrice() {
		return price;
	}

	public String getInterval() {
		return interval;
	}

	@Override
	public String toString() {
		// This text is what each element looks like when a list of intervals is printed by
		// AndroidSubscriptionInfoDTO.toString.
		return "AndroidIntervalInfoDTO [id=" + id + ", interval=" + interval
				+ ", price=" + price + "]";
	}

}
