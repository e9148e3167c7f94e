/*
 * Stands in for the Play billing service (the store app's in-app billing), which can't be had
 * here. It answers as the store does for a user who has bought nothing: billing and
 * subscriptions are supported, no item is owned, and a buy request ends as cancelled by the
 * user, with no purchase screen to start.
 * A test, and only a test, may mark items as owned by adding their SKUs to sOwnedSkus; nothing
 * here or in the app fills it.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class BillingService {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;

	/** Key of the response code in the answer of getBuyIntent. */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	/** Key of the Intent of the purchase screen in the answer of getBuyIntent. */
	public static final String BUY_INTENT = "BUY_INTENT";

	/** SKUs the user owns. Empty unless a test fills it. */
	public static final Set<String> sOwnedSkus = Collections.synchronizedSet(new HashSet<String>());

	public static int isBillingSupported(String packageName, String itemType) {
		return RESULT_OK;
	}

	/**
	 * Owned SKUs of both item types, in no particular order.
	 */
	public static ArrayList<String> getPurchases(String packageName) {
		synchronized (sOwnedSkus) {
			return new ArrayList<String>(sOwnedSkus);
		}
	}

	/**
	 * The user leaves the store without buying: the answer holds RESULT_USER_CANCELED and no
	 * BUY_INTENT.
	 */
	public static Bundle getBuyIntent(String packageName, String sku, String itemType) {
		Bundle answer = new Bundle();
		answer.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
		return answer;
	}
}
