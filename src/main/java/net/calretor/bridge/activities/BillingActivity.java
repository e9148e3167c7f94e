/*
 * Billing screen offering a one-time full purchase, monthly and yearly subscriptions, and a
 * restore that queries owned items. It needs a network connection, sets billing up when the view
 * initialises and tears it down on destroy, using the helper and listeners inherited from the base
 * activity. Once the purchase state is known, the buy buttons are turned off for owners.
 */
package net.calretor.bridge.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import net.calretor.bridge.R;
import net.calretor.bridge.util.network.NetworkUtil;
import net.calretor.framework.view.DialogUtil;

public class BillingActivity extends BridgeActivityBase implements View.OnClickListener {

    private Button mbtnBilling;
    private Button mbtnBillingSubscriptionMonth;
    private Button mbtnBillingSubscriptionYear;
    private Button mbtnClose;
    private Button mbtnRestoreBilling;

    public BillingActivity() {
        super(R.layout.activity_billing);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tearDownBilling();
    }

    @Override
    protected void bindView() {
        mbtnBilling = (Button) findViewById(R.id.btnBilling);
        mbtnBillingSubscriptionMonth = (Button) findViewById(R.id.btnBillingSubscriptionMonth);
        mbtnBillingSubscriptionYear = (Button) findViewById(R.id.btnBillingSubscriptionYear);
        mbtnRestoreBilling = (Button) findViewById(R.id.btnRestoreBilling);
        mbtnClose = (Button) findViewById(R.id.btnClose);
    }

    @Override
    protected void bindListener() {
        mbtnBilling.setOnClickListener(this);
        mbtnBillingSubscriptionMonth.setOnClickListener(this);
        mbtnBillingSubscriptionYear.setOnClickListener(this);
        mbtnClose.setOnClickListener(this);
        mbtnRestoreBilling.setOnClickListener(this);
    }

    @Override
    protected void initView() {
        // Without a connection the user gets a toast and the screen closes.
        if (!NetworkUtil.isConnectNetwork(getApplicationContext())) {
            DialogUtil.showToast(this, R.string.err_connect_network);
            finish();
        }

        setupBilling();
    }

    @Override
    protected void initModel() {

    }

    @Override
    public void onClick(View v) {
        if (v == mbtnBilling) {
            requestBilling();
        } else if (v == mbtnBillingSubscriptionMonth) {
            requestSubscriptionBilling("item_month_02");
        } else if (v == mbtnBillingSubscriptionYear) {
            requestSubscriptionBilling("item_year_02");
        } else if (v == mbtnRestoreBilling) {
            // Restore starts an asynchronous inventory query whose results go to the inherited
            // inventory listener.
            mBillingHelper.queryInventoryAsync(mGotInventoryListener);
        } else if (v == mbtnClose) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Buys the fixed product id "item_full_01"; this and the subscription flows share request code
     * 54689 and one finished-listener.
     */
    protected void requestBilling() {
        mBillingHelper.launchPurchaseFlow(this, "item_full_01", 54689, mPurchaseFinishedListener);
    }

    protected void requestSubscriptionBilling(String itemCode) {

        // On a device without subscription support the click does nothing and shows no message.
        if (mBillingHelper.subscriptionsSupported()) {
            mBillingHelper.launchSubscriptionPurchaseFlow(this, itemCode, 54689, mPurchaseFinishedListener);
        }
    }

    protected void cancelSubscription() {
        // Opens the app's own store page through a market: URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    protected void onQueryFinished(boolean isPurchased) {
        // Owners get all three buy buttons disabled; restore and close stay usable.
        boolean enabled = !isPurchased;
        mbtnBilling.setEnabled(enabled);
        mbtnBillingSubscriptionMonth.setEnabled(enabled);
        mbtnBillingSubscriptionYear.setEnabled(enabled);

        // The purchased label is optional in the layout, hence the null check.
        View v = findViewById(R.id.tvIsPurchase);
        if (v != null) {
            if (isPurchased) v.setVisibility(View.VISIBLE);
            else v.setVisibility(View.GONE);
        }
        super.onQueryFinished(isPurchased);
    }
}
