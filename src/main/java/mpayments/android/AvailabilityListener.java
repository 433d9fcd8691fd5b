/*
 * Receives the availability code, on the background checking thread.
 */
package mpayments.android;

public interface AvailabilityListener {

	void onAvailabilityChecked(int status);

}
