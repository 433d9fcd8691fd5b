/*
 * Reports a fetch failure when NetworkUtils.isSimMissing returns true for the stored Context, with
 * message and description taken from named string resources. It offers no fix, since the settings
 * intent and the button label are both null.
 */
package c.mpayments.android.fetchfailure;

import android.content.Context;
import android.content.Intent;

import c.mpayments.android.util.NetworkUtils;
import c.mpayments.android.util.ResourceUtils;

public class NoSimFetchError implements FetchFailure {

	private Context context;

	public NoSimFetchError(Context context){
		this.context = context;
	}

	@Override
	public Intent getSettingsIntent() {
		return null;
	}

	@Override
	public boolean isProblemPresent() {
		return NetworkUtils.isSimMissing(context);
	}

	@Override
	public String getMessage() {
		return ResourceUtils.getString(context, "fetching_fail_no_sim");
	}

	@Override
	public String getDescription() {
		return ResourceUtils.getString(context, "fetching_fail_no_sim_description");
	}

	@Override
	public String getFixButtonLabel() {
		return null;
	}
}
