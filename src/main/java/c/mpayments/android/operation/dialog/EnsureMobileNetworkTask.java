package c.mpayments.android.operation.dialog;

import c.mpayments.android.util.Logger;
import c.mpayments.android.util.NetworkUtils;

/**
 * Reports 1 when mobile data is connected, 2 when that cannot be arranged, and 4 when interrupted
 * while waiting.
 */
class EnsureMobileNetworkTask implements Runnable {
	final EnsureMobileNetworkOperation operation;

	EnsureMobileNetworkTask(EnsureMobileNetworkOperation operation) {
		this.operation = operation;
	}

	@Override
	public void run() {
		/*
		 * Check if the device has mobile network connectivity.
		 */
		if (NetworkUtils.isMobileNetworkConnected(operation.getData().getContext())) {
			Logger.log("User is using mobile network for internet communication.", "EnsureMobileNetworkConnectivityOperation");

			/*
			 * Everything ok, user has mobile network connectivity and can
			 * proceed. Notify the handler that we have completed the
			 * operation.
			 */
			Logger.debug("Sending 'OPERATION_COMPLETED' message.", "EnsureMobileNetworkConnectivityOperation");
			operation.handler.sendEmptyMessage(1);
		} else {
			/*
			 * Mobile network is not connected. Try to turn wifi off and
			 * enable mobile network.
			 */
			Logger.debug("Mobile network is not connected.", "EnsureMobileNetworkConnectivityOperation");
			// Without permission to change Wi-Fi, nothing is changed and the step fails at once.
			if (NetworkUtils.canChangeWifiState(operation.getData().getContext())) {
				// Wi-Fi is turned off first. None of the failure branches below turn it back on.
				if (NetworkUtils.setWifiEnabled(false, operation.getData().getContext())) {
					Logger.debug("Wifi turned off.", "EnsureMobileNetworkConnectivityOperation");

					// Mobile data is switched on only if it is reported disabled, and only with
					// CHANGE_NETWORK_STATE granted.
					if (!NetworkUtils.isMobileDataEnabled(operation.getData().getContext())) {
						Logger.debug("Mobile network disabled. Enabling...", "EnsureMobileNetworkConnectivityOperation");

						try {
							if (NetworkUtils.canChangeNetworkState(operation.getData().getContext())) {
								NetworkUtils.setMobileDataEnabled(true, operation.getData().getContext());
							} else {
								Logger.error("Missing 'android.permission.CHANGE_NETWORK_STATE' permission. Network config must be performed manually by user.");
								Logger.debug("Sending 'OPERATION_FAILED' message.", "EnsureMobileNetworkConnectivityOperation");
								operation.handler.sendEmptyMessage(2);
								return;
							}
						} catch (Exception e) {
							Logger.debug("Failed to enable Mobile Network", "EnsureMobileNetworkConnectivityOperation");
							Logger.logException(e);
							Logger.debug("Sending 'OPERATION_FAILED' message.", "EnsureMobileNetworkConnectivityOperation");
							operation.handler.sendEmptyMessage(2);
							return;
						}
					}

					/*
					 * Lets make sure that mobile network has been connected
					 * before we perform any transaction attempt.
					 */
					Logger.debug("Ensuring that Mobile network enabled and connected.", "EnsureMobileNetworkConnectivityOperation");

					// Up to 10 checks, each followed by a 1000 ms sleep. Checks fall at about 0 to
					// 9 s, and failure is reported at about 10 s.
					for (int i = 0; i < 10; ++i) {
						Logger.debug("Check mobile network connectivity try #" + (i + 1), "EnsureMobileNetworkConnectivityOperation");
						/* check for mobile network connectivity */
						if (NetworkUtils.isMobileNetworkConnected(operation.getData().getContext())) {
							Logger.debug("Mobile network successfully connected", "EnsureMobileNetworkConnectivityOperation");
							/*
							 * Notify the handler that the operation has
							 * completed.
							 */
							Logger.debug("Sending 'OPERATION_COMPLETED' message.", "EnsureMobileNetworkConnectivityOperation");
							operation.handler.sendEmptyMessage(1);
							return; // leave run()
						}

						/* sleep for 1s before trying again */
						try {
							// Interruption is noticed only here. A stop() during the earlier steps
							// lets them run to the end.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							/*
							 * Thread has been interrupted. Inform the
							 * handler we canceled the operation.
							 */
							Logger.debug("Thread interrupted! Sending 'OPERATION_CANCELED' message.", "EnsureMobileNetworkConnectivityOperation");
							operation.handler.sendEmptyMessage(4);
							return; // leave run()
						}
					}
					Logger.debug("Mobile network not connected. Sending 'OPERATION_FAILED' message.", "EnsureMobileNetworkConnectivityOperation");
					operation.handler.sendEmptyMessage(2);
				} else {
					Logger.debug("Failed to turn wifi off. Network config must be performed manually by user.");
					Logger.debug("Sending 'OPERATION_FAILED' message.", "EnsureMobileNetworkConnectivityOperation");
					operation.handler.sendEmptyMessage(2);
				}
			} else {
				Logger.error("Missing 'android.permission.CHANGE_WIFI_STATE' permission. Network config must be performed manually by user.");
				Logger.debug("Sending 'OPERATION_FAILED' message.", "EnsureMobileNetworkConnectivityOperation");
				operation.handler.sendEmptyMessage(2);
			}
		}
	}
}
