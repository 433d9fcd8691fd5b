/*
 * Opens a list dialog of every subscription interval when the dropdown text view is clicked, with
 * one formatted label per interval in the session's interval order. The new list dialog is stored
 * weakly on the owning operation so the item click listener and the operation's destroy step can
 * dismiss it. The three text views are kept here only so the item click listener can rewrite them
 * after a pick.
 */
package c.mpayments.android.dialog.handlers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import c.mpayments.android.dialog.ListDialog;
import c.mpayments.android.dto.AndroidIntervalInfoDTO;
import c.mpayments.android.util.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * OnClickListener class handling dropdown click for interval selection.
 * 
 */
class IntervalDropdownListener implements View.OnClickListener {

	/**
	 * Owning operation; supplies the session data, the price format, interval localization and the
	 * field that holds the open list dialog.
	 */
	final ShowIntervalsOperation owner;
	final Context ctx;
	final TextView question;
	final TextView dropdownLayout;
	final TextView chargingInfo;

	IntervalDropdownListener(ShowIntervalsOperation owner, Context ctx, TextView question, TextView dropdownLayout, TextView chargingInfo) {
		this.owner = owner;
		this.ctx = ctx;
		this.question = question;
		this.dropdownLayout = dropdownLayout;
		this.chargingInfo = chargingInfo;
	}

	@Override
	public void onClick(View v) {
		//instantiate ListDialog.
		ListDialog dropdown = new ListDialog(v.getContext());
		// Replaces any earlier reference on each click, so only the latest list dialog can be
		// dismissed through it.
		owner.dropdownDialogRef = new WeakReference<>(dropdown);
		
		//get all intervals
		List<String> items = new ArrayList<String>();
		// Labels are added in list order, so a clicked row's position is also its index into the
		// interval list, which the item click listener relies on.
		for(AndroidIntervalInfoDTO interval : owner.getData().getSubscriptionInfo().getIntervals())
			items.add(String.format(ResourceUtils.getString(ctx, "subscription_dropdown_item"), owner.localizeInterval(interval.getInterval()), owner.priceFormat.format(interval.getPrice()), owner.getData().getSubscriptionInfo().getCurrency()));

		//set click listener
		dropdown.setItems(items, new IntervalItemClickListener(this));
		dropdown.show();
	}
	
}
