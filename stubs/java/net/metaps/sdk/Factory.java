/*
 * Stand-in for the metaps offer wall SDK's Factory. It is an ad service that is not reached from
 * here: initialize, the install report and the offer wall do nothing, and no points are ever
 * credited to the Receiver.
 */
package net.metaps.sdk;

import android.app.Activity;

public class Factory {

	public static void initialize(Activity activity, Receiver receiver, String appId, int mode) {
	}

	public static void runInstallReport() {
	}

	public static void launchOfferWall(Activity activity, String userId, String itemCode) {
	}
}
