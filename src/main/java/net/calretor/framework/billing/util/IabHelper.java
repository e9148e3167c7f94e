package net.calretor.framework.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;

/**
 * Talks to the store's billing service for one screen: setup, the inventory of owned items and
 * purchase flows. Setup and inventory answers are posted to the main thread; a purchase flow
 * answers its listener at once when the store starts no purchase screen, otherwise through
 * handleActivityResult. After dispose no listener is called any more.
 */
public class IabHelper {

	// Response codes of the store
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	// Errors of this helper itself
	public static final int IABHELPER_ERROR = -1000;

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private Context mContext;
	/** The app's public key of the store, as given by the caller. */
	private String mSignatureBase64;
	private Handler mHandler;

	private boolean mDebugLog = false;
	private String mDebugTag = "IabHelper";

	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	private boolean mSubscriptionsSupported = false;

	// The purchase flow waiting for its activity result; mPurchaseListener is null when none waits
	private int mRequestCode;
	private String mPurchasingSku;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Asks the service whether in-app billing works for this package; subscriptions are checked
	 * alongside. The listener hears the answer on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				String packageName = mContext.getPackageName();
				int response = BillingService.isBillingSupported(packageName,
						ITEM_TYPE_INAPP);
				IabResult result;
				if (response != BILLING_RESPONSE_RESULT_OK) {
					result = new IabResult(response,
							"Error checking for billing support.");
				} else {
					mSubscriptionsSupported = BillingService.isBillingSupported(
							packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
					mSetupDone = true;
					result = new IabResult(BILLING_RESPONSE_RESULT_OK,
							"Setup successful.");
				}
				logDebug("Setup finished. " + result);
				if (listener != null) {
					listener.onIabSetupFinished(result);
				}
			}
		});
	}

	public boolean subscriptionsSupported() {
		return mSubscriptionsSupported;
	}

	/**
	 * Lists the owned items of both types. Before setup, or after dispose, the listener gets a
	 * failure and no inventory.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				Inventory inv = null;
				if (!mSetupDone) {
					result = new IabResult(IABHELPER_ERROR,
							"IAB helper is not set up.");
				} else {
					inv = new Inventory();
					ArrayList<String> skus = BillingService.getPurchases(mContext
							.getPackageName());
					for (String sku : skus) {
						inv.addPurchase(new Purchase(sku));
					}
					result = new IabResult(BILLING_RESPONSE_RESULT_OK,
							"Inventory refresh successful.");
				}
				logDebug("Query inventory finished. " + result);
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku,
			int requestCode, OnIabPurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener);
	}

	/**
	 * Asks the store for the purchase screen of sku and starts it for requestCode. When the store
	 * refuses (the user cancelled, or no screen is given), the listener hears it at once and
	 * nothing waits for an activity result.
	 */
	private void launchPurchaseFlow(Activity act, String sku, String itemType,
			int requestCode, OnIabPurchaseFinishedListener listener) {
		if (!mSetupDone) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR,
					"IAB helper is not set up."), null);
			return;
		}
		if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR,
					"Subscriptions are not available."), null);
			return;
		}

		logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
		Bundle buyIntentBundle = BillingService.getBuyIntent(
				mContext.getPackageName(), sku, itemType);
		int response = buyIntentBundle.getInt(BillingService.RESPONSE_CODE,
				IABHELPER_ERROR);
		Intent buyIntent = buyIntentBundle
				.getParcelable(BillingService.BUY_INTENT);
		if (response != BILLING_RESPONSE_RESULT_OK || buyIntent == null) {
			IabResult result = new IabResult(
					response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_ERROR
							: response, "Unable to buy item");
			logDebug("Purchase flow ended. " + result);
			listener.onIabPurchaseFinished(result, null);
			return;
		}

		mRequestCode = requestCode;
		mPurchasingSku = sku;
		mPurchaseListener = listener;
		act.startActivityForResult(buyIntent, requestCode);
	}

	/**
	 * Takes the result of the purchase screen started by launchPurchaseFlow and returns true; any
	 * other result returns false for the activity to handle. The purchase counts only when the
	 * service then reports the item as owned.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) {
			return false;
		}

		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		String sku = mPurchasingSku;
		mPurchaseListener = null;
		mPurchasingSku = null;
		if (mDisposed) {
			return true;
		}

		IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
					"User canceled.");
		} else if (resultCode == Activity.RESULT_OK
				&& BillingService.getPurchases(mContext.getPackageName())
						.contains(sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			purchase = new Purchase(sku);
		} else {
			result = new IabResult(IABHELPER_ERROR, "Purchase failed.");
		}
		logDebug("Purchase finished. " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Ends the helper: answers still on their way are dropped, and later calls report "not set
	 * up".
	 */
	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mDisposed = true;
		mPurchaseListener = null;
	}

	private void post(final Runnable r) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDisposed) {
					r.run();
				}
			}
		});
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(mDebugTag, msg);
		}
	}
}
