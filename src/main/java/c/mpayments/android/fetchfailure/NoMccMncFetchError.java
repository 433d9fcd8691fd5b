/*
 * Reports a fetch failure whenever DeviceInfo.isMccMncMissing returns true for the stored Context,
 * with message and description read as named string resources. No fix is offered:
 * getSettingsIntent and getFixButtonLabel both return null, so a caller must be able to show this
 * failure without a button.
 */
package c.mpayments.android.fetchfailure;

import android.content.Context;
import android.content.Intent;

import c.mpayments.android.util.DeviceInfo;
import c.mpayments.android.util.ResourceUtils;

public class NoMccMncFetchError implements FetchFailure {

	private Context context;

	public NoMccMncFetchError(Context context) {
		this.context = context;
	}

	@Override
	public Intent getSettingsIntent() {
		return null;
	}

	@Override
	public boolean isProblemPresent() {
		return new DeviceInfo().isMccMncMissing(context);
	}

	@Override
	public String getMessage() {
		return ResourceUtils.getString(context, "fetching_fail_no_mcc_mnc");
	}

	@Override
	public String getDescription() {
		return ResourceUtils.getString(context, "fetching_fail_no_mcc_mnc_description");
	}

	@Override
	public String getFixButtonLabel() {
		return null;
	}
}
