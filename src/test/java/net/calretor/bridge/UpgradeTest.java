/*
 * Runs Settings' upgrade flow end to end under Robolectric, starting from the compose screen.
 * openSetting, openChooser, openBilling and openPayment are meant to be called in that order. Each
 * step clicks a view, then picks up the dialog or the started Intent that the click left behind.
 * State is shared through the default SharedPreferences (purchase flag, points and upgrade flags),
 * which the tests read through PreferenceHelper, and through the static BillingService.sOwnedSkus,
 * which tearDown empties after every test.
 */
package net.calretor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import net.calretor.bridge.activities.BillingActivity;
import net.calretor.bridge.activities.PaymentActivity;
import net.calretor.bridge.activities.PostActivity;
import net.calretor.bridge.activities.SettingActivity;
import net.calretor.bridge.activities.StampManageActivity;
import net.calretor.bridge.util.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Upgrades from Settings' upgrade row: the chooser, the billing screen (the store stand-in answers
 * unpaid) and the points screen.
 */
@RunWith(HostRunner.class)
public class UpgradeTest {

	/**
	 * Parallel to UPGRADE_BUTTONS: entry i of each names the same upgrade, so the points test
	 * pairs them by index and both arrays must keep the same order and length (four).
	 */
	static final String[] UPGRADE_KEYS = {"KEY_UPGRADE_1_GET_TAG", "UPGRADE_KEY_2_TWITTER_REMOVE_HAS",
			"KEY_UPGRADE_3_STAMP_MANAGER", "KEY_UPGRADE_4_FORM"};
	static final int[] UPGRADE_BUTTONS = {R.id.btnUpgradeGetTag, R.id.btnUpgradeTwitterRemoveHash,
			R.id.btnUpgradeStampManager, R.id.btnUpgradeForm};

	Context mContext = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() throws Exception {
		// sOwnedSkus is static and outlives a test, so a SKU added by the paid-store test would
		// otherwise make every later billing screen see a purchase.
		BillingService.sOwnedSkus.clear();
	}

	/** Settings' upgrade row opens the chooser. */
	AlertDialog openChooser(SettingActivity setting) {
		setting.findViewById(R.id.llUpgrade).performClick();
		// The click shows the chooser, so the latest dialog is taken to be it; the cast assumes an
		// AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The chooser's billing item: the billing screen is started (not for a result) and built here. */
	BillingActivity openBilling() throws Exception {
		SettingActivity setting = openSetting();
		// Item 0 is billing; the tests below use item 1 for points and item 2 for the browser.
		Shadows.shadowOf(openChooser(setting)).clickOnItem(0);
		// getNextStartedActivity consumes the Intent, and building from that same Intent gives
		// BillingActivity the extras Settings put in it.
		Intent started = Shadows.shadowOf(setting).getNextStartedActivity();
		assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(BillingActivity.class, started).setup().get();
	}

	/** The chooser's points item: the host opens the points screen, started for result 150. */
	PaymentActivity openPayment(SettingActivity setting) throws Exception {
		Shadows.shadowOf(openChooser(setting)).clickOnItem(1);
		return (PaymentActivity) Start.runHost(setting);
	}

	/** Settings from the compose screen, on the tab that holds the upgrade rows. */
	SettingActivity openSetting() throws Exception {
		// Tab 3 is the one that holds the upgrade rows; the isShown check fails here first if the
		// tab order changes.
		SettingActivity setting = (SettingActivity) ListsHand.open(Robolectric.buildActivity(PostActivity.class).setup().get(), R.id.btnSetting);
		((TabHost) setting.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		assertTrue(setting.findViewById(R.id.llUpgrade).isShown());
		return setting;
	}

	/** Clicks v and returns the message of the new dialog this shows. */
	String clickForMessage(View v) {
		// Kept so that the identity check below proves the click showed a new dialog, not one
		// still showing from an earlier step.
		Dialog before = ShadowAlertDialog.getLatestDialog();
		v.performClick();
		AlertDialog shown = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shown != before && shown.isShowing());
		return Shadows.shadowOf(shown).getMessage().toString();
	}

	@Test
	public void upgradeRowShowsThreeChoices() throws Exception {
		SettingActivity setting = openSetting();
		AlertDialog chooser = openChooser(setting);
		assertEquals(3, chooser.getListView().getAdapter().getCount());
		Shadows.shadowOf(chooser).clickOnItem(2);
		Intent browser = Shadows.shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Item 2 opens the feature comparison page in a browser via ACTION_VIEW rather than
		// starting an app screen.
		assertEquals("http://app.example/bridge#func-comparison-table", browser.getDataString());
	}

	@Test
	public void billingFindsNothingPurchasedAndBuysNothing() throws Exception {
		BillingActivity billing = openBilling();
		assertFalse(billing.isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The key is removed so that reading it with default true can only give false if restore
		// wrote false itself.
		prefs.edit().remove(PreferenceHelper.KEY_PURCHASE).commit();
		billing.findViewById(R.id.btnRestoreBilling).performClick();
		// Runs the work the click posted to the main thread before checking the result.
		ShadowLooper.idleMainLooper();
		assertFalse(prefs.getBoolean(PreferenceHelper.KEY_PURCHASE, true));
		assertEquals(View.GONE, billing.findViewById(R.id.tvIsPurchase).getVisibility());
		for (int id : new int[] {R.id.btnBilling, R.id.btnBillingSubscriptionMonth, R.id.btnBillingSubscriptionYear}) {
			assertTrue(billing.findViewById(id).isEnabled());
			billing.findViewById(id).performClick();
			ShadowLooper.idleMainLooper();
			// BillingService answers every buy request with RESULT_USER_CANCELED and no
			// BUY_INTENT, so no purchase screen may start for any of the three buttons.
			assertNull(Shadows.shadowOf(billing).getNextStartedActivity());
		}
		assertFalse(PreferenceHelper.getBoolean(mContext, PreferenceHelper.KEY_PURCHASE, true));
		assertFalse(PreferenceHelper.isUpgrade(mContext, "KEY_UPGRADE_3_STAMP_MANAGER"));
	}

	@Test
	public void pointsScreenRefusesEveryUpgradeWithoutPoints() throws Exception {
		PaymentActivity payment = openPayment(openSetting());
		assertEquals("0", ((TextView) payment.findViewById(R.id.tvCurrentPoint)).getText().toString());
		// Getting points adds none here: the balance is still 0 at the end.
		payment.findViewById(R.id.btnGetPoint).performClick();
		for (int i = 0; i < UPGRADE_BUTTONS.length; i++) {
			assertEquals(mContext.getString(R.string.err_use_point), clickForMessage(payment.findViewById(UPGRADE_BUTTONS[i])));
			assertFalse(PreferenceHelper.isUpgrade(mContext, UPGRADE_KEYS[i]));
		}
		assertEquals(0, PreferenceHelper.getPoint(mContext));
	}

	@Test
	public void pointsUnlockTheStampManager() throws Exception {
		// 250 points against the confirmed cost of 200 leaves 250 - 200 = 50, checked both in the
		// preferences and on screen.
		PreferenceHelper.saveInteger(mContext, PreferenceHelper.KEY_POINT, 250);
		SettingActivity setting = openSetting();
		PaymentActivity payment = openPayment(setting);
		assertEquals("250", ((TextView) payment.findViewById(R.id.tvCurrentPoint)).getText().toString());
		assertEquals(mContext.getString(R.string.confirm_use_point, 200),
				clickForMessage(payment.findViewById(R.id.btnUpgradeStampManager)));
		ListsHand.ok();
		assertEquals(50, PreferenceHelper.getPoint(mContext));
		assertTrue(PreferenceHelper.isUpgrade(mContext, "KEY_UPGRADE_3_STAMP_MANAGER"));
		assertEquals("50", ((TextView) payment.findViewById(R.id.tvCurrentPoint)).getText().toString());
		// After the purchase the button is disabled, so the upgrade cannot be bought twice.
		assertFalse(payment.findViewById(R.id.btnUpgradeStampManager).isEnabled());
		payment.findViewById(R.id.btnClose).performClick();
		Start.finish(setting, payment);

		// Now that the stamp manager is unlocked, the row starts StampManageActivity directly,
		// unlike the locked case below, which shows a dialog.
		setting.findViewById(R.id.llUpgradeStampManager).performClick();
		Intent started = Shadows.shadowOf(setting).getNextStartedActivity();
		assertEquals(StampManageActivity.class.getName(), started.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(StampManageActivity.class, started).setup().get()
				.findViewById(R.id.fragment_container));
	}

	@Test
	public void paidStoreSavesThePurchaseAndUnlocksEveryUpgrade() throws Exception {
		// Owned before the billing screen opens, so the purchase is found while the screen is
		// created, without any button being clicked.
		BillingService.sOwnedSkus.add("item_full_01");
		BillingActivity billing = openBilling();
		assertTrue(PreferenceHelper.getBoolean(mContext, PreferenceHelper.KEY_PURCHASE, false));
		for (String key : UPGRADE_KEYS) {
			assertTrue(key, PreferenceHelper.isUpgrade(mContext, key));
		}
		assertEquals(View.VISIBLE, billing.findViewById(R.id.tvIsPurchase).getVisibility());
		assertFalse(billing.findViewById(R.id.btnBilling).isEnabled());
	}

	@Test
	public void lockedStampManagerOffersTheChooserInstead() throws Exception {
		SettingActivity setting = openSetting();
		assertEquals(mContext.getString(R.string.confirm_move_payment),
				clickForMessage(setting.findViewById(R.id.llUpgradeStampManager)));
		// While locked, the row starts nothing; confirming the dialog opens the three-item chooser
		// instead.
		assertNull(Shadows.shadowOf(setting).getNextStartedActivity());
		ListsHand.ok();
		assertEquals(3, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getAdapter().getCount());
	}
}
