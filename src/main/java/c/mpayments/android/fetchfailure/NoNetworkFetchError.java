/*
 * Reports a fetch failure when NetworkUtils.isNetworkUnavailable returns true for the stored
 * Context. Message, description and fix-button label are named string resources, and the fix
 * button opens the system wireless settings screen, the same target the airplane-mode failure
 * uses.
 */
package c.mpayments.android.fetchfailure;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import c.mpayments.android.util.NetworkUtils;
import c.mpayments.android.util.ResourceUtils;

public class NoNetworkFetchError implements FetchFailure {

	private Context context;

	public NoNetworkFetchError(Context context) {
		this.context = context;
	}

	@Override
	public Intent getSettingsIntent() {
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}

	@Override
	public boolean isProblemPresent() {
		return NetworkUtils.isNetworkUnavailable(context);
	}

	@Override
	public String getMessage() {
		return ResourceUtils.getString(context, "fetching_fail_no_network");
	}

	@Override
	public String getDescription() {
		return ResourceUtils.getString(context, "fetching_fail_no_network_description");
	}

	@Override
	public String getFixButtonLabel() {
		return ResourceUtils.getString(context, "fetching_fail_no_network_fix_button");
	}

}
