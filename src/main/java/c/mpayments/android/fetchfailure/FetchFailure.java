package c.mpayments.android.fetchfailure;

import android.content.Intent;

/**
 * A device condition that can stop fetching, with the text and optional settings shortcut shown to
 * the user for it.
 */
public interface FetchFailure {

	/** Returns the problem message. */
	String getMessage();

	/** Returns the description of how to fix the problem. */
	String getDescription();

	/** Returns the appropriate text for the "fix" button. */
	String getFixButtonLabel();

	/** Returns the intent that is used for the "fix" button, or null. */
	Intent getSettingsIntent();

	/**
	 * If a descendant class implements this method.
	 * It should provide information to check whether or not the current problem is present in the device.
	 * @return a boolean indicating if the problem was detected
	 */
	boolean isProblemPresent();
}
