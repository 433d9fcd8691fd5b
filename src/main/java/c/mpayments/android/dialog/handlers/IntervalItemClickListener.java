/*
 * Applies the interval picked in the list dialog. It closes the list, rewrites the main dialog's
 * question, dropdown and charging texts for that interval, and records both the index and the
 * interval on the operation and session so the Pay button acts on the choice.
 */
package c.mpayments.android.dialog.handlers;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import c.mpayments.android.dto.AndroidIntervalInfoDTO;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.TextFormatter;

/**
 * OnItemClickListener class handling clicks on items in list.
 * 
 */
class IntervalItemClickListener implements AdapterView.OnItemClickListener{
	
	/**
	 * Dropdown listener that supplies the text views and, through owner.owner, the operation.
	 */
	final IntervalDropdownListener owner;

	IntervalItemClickListener(IntervalDropdownListener owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Logger.debug("User choose item at the position: " + position);
		// The list dialog is held weakly and may already be gone, so it is dismissed only when
		// still reachable.
		if(owner.owner.dropdownDialogRef.get() != null)
			owner.owner.dropdownDialogRef.get().dismiss();
		
		//replace info at main dialog
		AndroidIntervalInfoDTO interval = owner.owner.getData().getSubscriptionInfo().getIntervals().get(position);
		
		//right to left fix for android < 3.0
		if(owner.owner.sdkVersion < Build.VERSION_CODES.HONEYCOMB && owner.owner.rightToLeft){
		    //set price and currency to selected interval
		    owner.question.setText(TextFormatter.format(String.format(ResourceUtils.getString(owner.ctx, "pay_question"), owner.owner.priceFormat.format(interval.getPrice()), owner.owner.getData().getSubscriptionInfo().getCurrency())));
		    //change dropdown item representing selected interval
		    owner.dropdownLayout.setText(TextFormatter.format(String.format(ResourceUtils.getString(owner.ctx, "subscription_dropdown_item"), owner.owner.localizeInterval(interval.getInterval()), owner.owner.priceFormat.format(interval.getPrice()), owner.owner.getData().getSubscriptionInfo().getCurrency())));
		    //change text for billing
		    owner.chargingInfo.setText(TextFormatter.format(String.format(ResourceUtils.getString(owner.ctx, "subscription_bill_charging_info"), owner.owner.localizeInterval(interval.getInterval()))));
		}
		else {
		    owner.question.setText(String.format(ResourceUtils.getString(owner.ctx, "pay_question"), owner.owner.priceFormat.format(interval.getPrice()), owner.owner.getData().getSubscriptionInfo().getCurrency()));
		    owner.dropdownLayout.setText(String.format(ResourceUtils.getString(owner.ctx, "subscription_dropdown_item"), owner.owner.localizeInterval(interval.getInterval()), owner.owner.priceFormat.format(interval.getPrice()), owner.owner.getData().getSubscriptionInfo().getCurrency()));
		    owner.chargingInfo.setText(String.format(ResourceUtils.getString(owner.ctx, "subscription_bill_charging_info"), owner.owner.localizeInterval(interval.getInterval())));
		}
		
		// Stays -1 until the user picks an item for the first time.
		owner.owner.selectedIndex = position;
		
		// Stored on the session so the interval being paid for matches the texts now on screen.
		interval = owner.owner.getData().getSubscriptionInfo().getIntervals().get(position);
		owner.owner.getData().setIntervalInfo(interval);
	}
	
}
