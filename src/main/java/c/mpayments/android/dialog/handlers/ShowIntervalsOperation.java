/*
 * Shows a subscription payment dialog that lets the user pick a billing interval before paying.
 * run builds it with createPaymentDialog, keeps it weakly and marks it shown. The dropdown, item,
 * Pay and other listeners in this package read and write the package-private fields (selected
 * index, shown flag, dialog references, price format, layout flags) to keep the dialog and the
 * session's chosen interval in step. recreate rebuilds the dialog when its reference is gone but
 * it still counts as shown, and destroy dismisses each dialog still reachable.
 */
package c.mpayments.android.dialog.handlers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mpayments.android.PurchaseState;
import c.mpayments.android.dialog.AppDialog;
import c.mpayments.android.dialog.ListDialog;
import c.mpayments.android.dto.AndroidIntervalInfoDTO;
import c.mpayments.android.util.ApiConstants;
import c.mpayments.android.util.FontLoader;
import c.mpayments.android.util.Logger;
import c.mpayments.android.util.ResourceUtils;
import c.mpayments.android.util.TextFormatter;
import c.mpayments.android.util.Utils;
import c.mpayments.android.operation.AbstractOperation;
import c.mpayments.android.operation.OperationListener;
import c.mpayments.android.purchase.PurchaseSession;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

/**
 * Class handling sessions with intervals.
 * 
 */
public class ShowIntervalsOperation extends AbstractOperation {
	
	///index of currently selected interval
	int selectedIndex = -1;
	///flag indicating main dialog is shown
	boolean dialogShown = false;
	///weak ref to main dialog
	private WeakReference<Dialog> mainDialogRef = null;
	///weak ref to dropdown dialog
	WeakReference<ListDialog> dropdownDialogRef = null;
	///weak ref to info dialog
	WeakReference<Dialog> infoDialogRef = null;
	//price formatter
	DecimalFormat priceFormat = new DecimalFormat("0.00");
	//right-to-left layout flag
	boolean rightToLeft = false;
	/**
	 * Loaded only on the pre-Honeycomb right-to-left path, then reused for the dropdown text built
	 * later in the same method.
	 */
	private Typeface arabicTypeface;
	/**
	 * Captured in createPaymentDialog and read by the item click listener, which must choose the
	 * same formatting path.
	 */
	int sdkVersion;

	/**
	 * Default constructor.
	 * @param listener The listener on which events are reported/
	 * @param data Shared data between operations
	 */
	public ShowIntervalsOperation(OperationListener listener, PurchaseSession data) {
		super(listener, data);
	}

    /* maps an interval constant to its localized name;
     * unknown intervals are logged and returned unchanged
    */
    String localizeInterval(String intervalString) {
	// intervalString must be non-null because equals is called on it; each match is swapped for a
	// string resource looked up through the session context.
	if(intervalString.equals(ApiConstants.INTERVAL_DAILY))
	    intervalString = ResourceUtils.getString(getData().getContext(), "subscription_daily");
	else if(intervalString.equals(ApiConstants.INTERVAL_WEEKLY))
	    intervalString = ResourceUtils.getString(getData().getContext(), "subscription_weekly");
	else if(intervalString.equals(ApiConstants.INTERVAL_MONTHLY))
	    intervalString = ResourceUtils.getString(getData().getContext(), "subscription_monthly");
	else if(intervalString.equals(ApiConstants.INTERVAL_ANNUALLY))
	    intervalString = ResourceUtils.getString(getData().getContext(), "subscription_annually");
	else Logger.log("Unexisting interval: " + intervalString + ". Please notify support about this message.", "ShowIntervalsOperation");
	
	return intervalString;
    }

	/**
	 * Method creating main dialog shown to user.
	 * @return Dialog reference.
	 */
	private Dialog createPaymentDialog() {
		Context ctx = getData().getContext();

		RelativeLayout mainLayout = new RelativeLayout(ctx);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mainLayout.setPadding(0, Utils.dpToPx(ctx, 1.0f), 0, Utils.dpToPx(ctx, 1.0f));

		RelativeLayout.LayoutParams logoParams;
		RelativeLayout.LayoutParams questionParams;
		RelativeLayout.LayoutParams chargingInfoParams;

		ImageView logo = new ImageView(ctx);
		TextView question;
		TextView chargingInfo;
		// Read on every build from the "right_to_left" string resource; any value other than
		// "true" (case ignored) means left-to-right.
		rightToLeft = "true".equalsIgnoreCase(ResourceUtils.getString(ctx, "right_to_left"));
		sdkVersion = Build.VERSION.SDK_INT;

		logoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		AndroidIntervalInfoDTO interval;
		// A previously chosen interval survives a rebuild; otherwise the last interval is the
		// default, e.g. with daily, weekly and monthly the dialog opens on monthly. The list must
		// be non-empty, which run checks before building.
		if(getData().getIntervalInfo() != null)
			interval = getData().getIntervalInfo();
		else
			interval = getData().getSubscriptionInfo().getIntervals().get(getData().getSubscriptionInfo().getIntervals().size() - 1);
		
		// Older platforms with right-to-left text get a bundled font, TextFormatter output and
		// fixed right-aligned rules; every other case takes the else branch and chooses its
		// horizontal alignment afterwards.
		if(sdkVersion < Build.VERSION_CODES.HONEYCOMB && rightToLeft){
		    arabicTypeface = FontLoader.loadFont(ctx, "DroidSansArabic.ttf");
		    // Set before the first TextFormatter.format call below.
		    TextFormatter.setTypeface(arabicTypeface);
		    
		    logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		    logoParams.setMargins(0, Utils.dpToPx(ctx, 10.0f), Utils.dpToPx(ctx, 10.0f), 0);
		    logo.setLayoutParams(logoParams);
		    // Ids 1 to 4 (question, dropdown, charging info, logo) are what the RelativeLayout
		    // rules point at, so changing an id means changing every rule that refers to it.
		    logo.setId(4);
		    logo.setImageDrawable(ResourceUtils.getDrawable(ctx, "centili"));
		    mainLayout.addView(logo);

		    question = new TextView(ctx);
		    questionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    // The question lines up with the top of the logo and fills the space from the parent's
		    // left edge up to the logo.
		    questionParams.addRule(RelativeLayout.ALIGN_TOP, 4);
		    questionParams.addRule(RelativeLayout.LEFT_OF, 4);
		    questionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		    question.setLayoutParams(questionParams);
		    question.setTypeface(arabicTypeface);
		    question.setGravity(Gravity.RIGHT);
		    question.setId(1);
		    question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		    question.setTextColor(Color.BLACK);
		    question.setShadowLayer(1.0f, 0, 1.0f, Color.WHITE);
		    //set and localize question until interval list presented
		    question.setText(TextFormatter.format(String.format(ResourceUtils.getString(ctx, "pay_question"), priceFormat.format(interval.getPrice()), getData().getSubscriptionInfo().getCurrency())));
		    // Until an item is picked in the dropdown, the session's interval is the one shown.
		    getData().setIntervalInfo(interval);
		    mainLayout.addView(question);

		    chargingInfo = new TextView(ctx);
		    chargingInfoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    chargingInfoParams.addRule(RelativeLayout.BELOW, 1);
		    // Charging info sits under the question and spans from the parent's left edge to the
		    // question's right edge.
		    chargingInfoParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
		    chargingInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		    chargingInfo.setLayoutParams(chargingInfoParams);
		    chargingInfo.setId(3);
		    chargingInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		    chargingInfo.setGravity(Gravity.RIGHT);
		    chargingInfo.setTextColor(Color.BLACK);
		    chargingInfo.setTypeface(arabicTypeface);
		    chargingInfo.setShadowLayer(1.0f, 0, 1.0f, Color.WHITE);
		    //localize info text until user do not select interval
		    chargingInfo.setText(TextFormatter.format(String.format(ResourceUtils.getString(ctx, "subscription_bill_charging_info"), localizeInterval(interval.getInterval()))));
		    mainLayout.addView(chargingInfo);
		    
		}
		else {
		    // Only the vertical rule is fixed here; the horizontal side is added after the views,
		    // depending on rightToLeft.
		    logoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		    logoParams.setMargins(0, Utils.dpToPx(ctx, 10.0f), Utils.dpToPx(ctx, 10.0f), 0);
		    logo.setLayoutParams(logoParams);
		    logo.setId(4);
		    logo.setImageDrawable(ResourceUtils.getDrawable(ctx, "centili"));
		    mainLayout.addView(logo);

		    question = new TextView(ctx);
		    questionParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    questionParams.addRule(RelativeLayout.ALIGN_TOP, 4);

		    question.setLayoutParams(questionParams);
		    question.setId(1);
		    question.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		    question.setTextColor(Color.BLACK);
		    question.setShadowLayer(1.0f, 0, 1.0f, Color.WHITE);
		    //set and localize question until interval list presented
		    question.setText(String.format(ResourceUtils.getString(ctx, "pay_question"), priceFormat.format(interval.getPrice()), getData().getSubscriptionInfo().getCurrency()));
		    // Stored so that pressing Pay without opening the dropdown acts on the interval shown.
		    getData().setIntervalInfo(interval);
		    mainLayout.addView(question);

		    chargingInfo = new TextView(ctx);
		    chargingInfoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    chargingInfoParams.addRule(RelativeLayout.BELOW, 1);
		    chargingInfoParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		    chargingInfo.setLayoutParams(chargingInfoParams);
		    chargingInfo.setId(3);
		    chargingInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		    chargingInfo.setTextColor(Color.BLACK);
		    chargingInfo.setShadowLayer(1.0f, 0, 1.0f, Color.WHITE);
		    //localize info text until user do not select interval
		    chargingInfo.setText(String.format(ResourceUtils.getString(ctx, "subscription_bill_charging_info"), localizeInterval(interval.getInterval())));
		    mainLayout.addView(chargingInfo);
		    
		    // These params objects are the same ones already set on the views, so rules added here
		    // still take effect at the first layout pass.
		    if(rightToLeft) {
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// In right-to-left the logo's side margin moves to its left, facing the text.
			logoParams.setMargins(Utils.dpToPx(ctx, 10.0f), Utils.dpToPx(ctx, 10.0f), 0, 0);
			
			questionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			chargingInfoParams.addRule(RelativeLayout.ALIGN_RIGHT, 1);
			chargingInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			questionParams.addRule(RelativeLayout.LEFT_OF, 4);
		    }
		    else {
			// Left-to-right: logo on the left, texts to its right and stretched to the parent's
			// right edge.
			logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			questionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			chargingInfoParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
			chargingInfoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			questionParams.addRule(RelativeLayout.RIGHT_OF, 4);
		    }
		}

		//instantiate dialog
		final AppDialog dialog = new AppDialog(ctx);
		dialog.setTitle(getData().getSubscriptionInfo().getName());

		//add intervals if there are more than one available
		if(getData().getSubscriptionInfo().getIntervals().size() > 1) {
		    StateListDrawable drawable = new StateListDrawable();
		    int[] stateAttrPressed = {android.R.attr.state_pressed};
		    // A negative attribute id matches the state being absent, so unpressed shows
		    // "dropdown" and pressed shows "dropdown_pressed"; the wildcard entry is the fallback
		    // for any other state set.
		    int[] stateAttrNotPressed = {-android.R.attr.state_pressed};
		    drawable.addState(stateAttrNotPressed, ResourceUtils.getDrawable(ctx, "dropdown"));
		    drawable.addState(stateAttrPressed, ResourceUtils.getDrawable(ctx, "dropdown_pressed"));
		    drawable.addState(StateSet.WILD_CARD, ResourceUtils.getDrawable(ctx, "dropdown"));

		    TextView dropdownLayout = new TextView(ctx);
		    LinearLayout.LayoutParams dropdownLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		    dropdownLayoutParams.setMargins(0, Utils.dpToPx(ctx, 15.0f), 0, Utils.dpToPx(ctx, 5.0f));
		    dropdownLayout.setBackgroundDrawable(drawable);
		    dropdownLayout.setLayoutParams(dropdownLayoutParams);
		    dropdownLayout.setId(2);
		    dropdownLayout.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		    dropdownLayout.setTextColor(Color.BLACK);
		    dropdownLayout.setGravity(Gravity.CENTER_VERTICAL);
		    dropdownLayout.setShadowLayer(1.0f, 0, 1.0f, Color.WHITE);

		    if(sdkVersion < Build.VERSION_CODES.HONEYCOMB && rightToLeft){
			dropdownLayout.setTypeface(arabicTypeface);
			dropdownLayout.setGravity(Gravity.RIGHT);
			//localize item
			dropdownLayout.setText(TextFormatter.format(String.format(ResourceUtils.getString(ctx, "subscription_dropdown_item"), localizeInterval(interval.getInterval()), priceFormat.format(interval.getPrice()), getData().getSubscriptionInfo().getCurrency())));
			// The listener gets all three text views so that a selection can rewrite them in
			// place.
			dropdownLayout.setOnClickListener(new IntervalDropdownListener(this, ctx, question, dropdownLayout, chargingInfo));
		    }
		    else{
			//localize item
			dropdownLayout.setText(String.format(ResourceUtils.getString(ctx, "subscription_dropdown_item"), localizeInterval(interval.getInterval()), priceFormat.format(interval.getPrice()), getData().getSubscriptionInfo().getCurrency()));
			dropdownLayout.setOnClickListener(new IntervalDropdownListener(this, ctx, question, dropdownLayout, chargingInfo));
		    }

		    // Vertical stack: the logo, question and charging block on top, the dropdown below it.
		    LinearLayout contentLayout = new LinearLayout(ctx);
		    contentLayout.setOrientation(LinearLayout.VERTICAL);
		    contentLayout.addView(mainLayout);
		    contentLayout.addView(dropdownLayout);

		    dialog.setView(contentLayout);
		}
		else
		    dialog.setView(mainLayout);

		//set button listeners
		dialog.setPositiveButton(ResourceUtils.getString(ctx, "pay"), new PayButtonListener(this, dialog));
		dialog.setNegativeButton(ResourceUtils.getString(ctx, "cancel"), new CancelClickListener(this, dialog));
		// The info button is added only when there is non-empty info text to show.
		if(!TextUtils.isEmpty(PurchaseState.getInfo()))
			dialog.setNeutralButton(ResourceUtils.getString(ctx, "info"), new InfoClickListener(this));

		// Cancelling with the back key is handled apart from the Cancel button.
		dialog.setOnCancelListener(new BackCancelListener(this));

		return dialog;
	}

	/**
	 * Method creating Info dialog shown to user.
	 * @return Info dialog reference.
	 */
	final Dialog createInfoDialog() {
		// Plain message dialog holding the info text with a single Cancel button.
		AppDialog dialog = new AppDialog(getData().getContext());

		dialog.setMessage(PurchaseState.getInfo());

		dialog.setNegativeButton(ResourceUtils.getString(getData().getContext(), "cancel"), new DismissClickListener(this, dialog));

		dialog.setOnCancelListener(new NoOpCancelListener(this));

		return dialog;
	}

	/**
	 * Method stopping operation.
	 */
	@Override
	public void stop() {
	}

	/**
	 * Destroy method.
	 */
	@Override
	public void destroy() {
		// Each dialog is dismissed, and its reference cleared and nulled, only while still
		// reachable; a reference whose dialog was already collected is left as it is.
		Logger.log("Destroying.", "ShowIntervalsOperation");
		if(dropdownDialogRef != null && dropdownDialogRef.get() != null) {
			dropdownDialogRef.get().dismiss();
			dropdownDialogRef.clear();
			dropdownDialogRef = null;
		}

		if(mainDialogRef != null && mainDialogRef.get() != null) {
			mainDialogRef.get().dismiss();
			mainDialogRef.clear();
			mainDialogRef = null;
		}

		if(infoDialogRef != null && infoDialogRef.get() != null) {
			infoDialogRef.get().dismiss();
			infoDialogRef.clear();
			infoDialogRef = null;
		}
	}

	/**
	 * Pause method.
	 */
	@Override
	public void pause() {

	}

	/**
	 * Resume method.
	 */
	@Override
	public void resume() {
		Logger.log("Resuming.", "ShowIntervalsOperation");
		// Hiding and then showing puts the main dialog back on screen while it is still marked
		// shown.
		if(dialogShown && mainDialogRef != null) {
			mainDialogRef.get().hide();
			mainDialogRef.get().show();
		}
	}

	/**
	 * Recreate method.
	 */
	@Override
	public void recreate() {
		Logger.log("Recreating.", "ShowIntervalsOperation");
		// Rebuilds only when the reference was dropped while the dialog still counts as shown; the
		// earlier choice carries over because createPaymentDialog prefers the session's interval
		// info.
		if(mainDialogRef == null && dialogShown) {
			Dialog dialog = createPaymentDialog();
			mainDialogRef = new WeakReference<Dialog>(dialog);
			dialogShown = true;
			dialog.show();
		}
	}

	/**
	 * Run method.
	 */
	@Override
	public void run() {

		// With no intervals nothing is shown and no listener event is sent from here.
		if(getData().getSubscriptionInfo().getIntervals().size() > 0) {
			Dialog dialog = createPaymentDialog();
			mainDialogRef = new WeakReference<Dialog>(dialog);
			// Set before show so the lifecycle methods treat the dialog as open.
			dialogShown = true;
			dialog.show();
		}
	}
}
