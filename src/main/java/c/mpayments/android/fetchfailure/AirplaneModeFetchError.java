/*
 * Reports airplane mode as a fetch failure: isProblemPresent is true exactly when
 * NetworkUtils.isAirplaneModeOff returns false for the stored Context. The message, description
 * and fix-button label are string resources looked up by name through that Context, and the fix
 * button opens the system wireless settings screen.
 */
package c.mpayments.android.fetchfailure;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import c.mpayments.android.util.NetworkUtils;
import c.mpayments.android.util.ResourceUtils;

public class AirplaneModeFetchError implements FetchFailure {

	private Context context;

	public AirplaneModeFetchError(Context context) {
		this.context = context;
	}

	@Override
	public Intent getSettingsIntent() {
		return new Intent(Settings.ACTION_WIRELESS_SETTINGS);
	}

	@Override
	public boolean isProblemPresent() {
		return !NetworkUtils.isAirplaneModeOff(context);
	}

	@Override
	public String getMessage() {
		return ResourceUtils.getString(context, "fetching_fail_airplane_mode_enabled");
	}

	@Override
	public String getDescription() {
		return ResourceUtils.getString(context, "fetching_fail_airplane_mode_enabled_description");
	}

	@Override
	public String getFixButtonLabel() {
		return ResourceUtils.getString(context, "fetching_fail_airplane_mode_enabled_fix_button");
	}
}
