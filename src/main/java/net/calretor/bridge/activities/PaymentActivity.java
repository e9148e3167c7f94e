/*
 * Shows the stored point balance, lets the user spend points to unlock paid features and opens the
 * offer wall to earn more. The balance and unlock flags live in PreferenceHelper, under the string
 * keys passed to upgrade and checked in initUpgradeList. The SDK is initialized from initView and
 * again on every onResume with this activity as its Receiver, so retrieve can credit points
 * through addPoint, which refreshes the balance and buttons. Spending goes through upgrade, which
 * checks the flag and balance, asks for confirmation, deducts the points and only then sets the
 * flag.
 */
package net.calretor.bridge.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import net.metaps.sdk.Factory;
import net.metaps.sdk.Offer;
import net.metaps.sdk.Receiver;
import net.calretor.bridge.R;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.network.NetworkUtil;
import net.calretor.framework.view.BootstrapButtonBase;
import net.calretor.framework.view.DialogUtil;

/**
 * Acts as its own click listener and as the SDK's reward receiver.
 */
public class PaymentActivity extends BridgeActivityBase  implements Button.OnClickListener, Receiver{
	static final  int METAPS_MODE = 0;
	static final String METAPS_APP_ID = "YOUR_METAPS_APP_ID";
	static final String METAPS_CLIENT_ID  = "YOUR_METAPS_CLIENT_ID";
	static final String METAPS_APP_KEY  = "YOUR_METAPS_APP_KEY";

	/**
	 * Item code passed with the offer wall launch from the get-point button.
	 */
	static final String ITEM_CODE_POOL = "item_pool";
	static final int ITEM_CODE_50_POINT = 50;

	public TextView mtvCurrentPoint;
	BootstrapButtonBase mbtnGetPoint;
	BootstrapButtonBase mbtnUpgradeGetTag;
	BootstrapButtonBase mbtnUpgradeTwitterRemoveHash;
	BootstrapButtonBase mbtnUpgradeStampManager;
	BootstrapButtonBase mbtnUpgradeForm;
	LinearLayout mllInfoRewardMetaps;
	LinearLayout mllInfoRewardAppc;
	LinearLayout mllUpgradeGetTag;
	LinearLayout mllUpgradeTwitterRemoveHash;
	LinearLayout mllUpgradeStampMaanager;
	LinearLayout mllUpgradeForm;
	Button mbtnItemAppc;
	BootstrapButton mbtnMoreInfo;
	Button mbtnOk;
	Button mbtnCancel;

	public PaymentActivity(){
		super(R.layout.activity_payment);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already in place when the base class's
		// onCreate runs.
		mWindowFeatureId = Window.FEATURE_CONTEXT_MENU;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void bindView() {
		mbtnOk = (Button) findViewById(R.id.btnClose);
		mbtnGetPoint = (BootstrapButtonBase) findViewById(R.id.btnGetPoint);
		mbtnUpgradeGetTag = (BootstrapButtonBase) findViewById(R.id.btnUpgradeGetTag);
		mllUpgradeGetTag  = (LinearLayout) findViewById(R.id.llUpgradeGetTag);
		mbtnUpgradeStampManager = (BootstrapButtonBase) findViewById(R.id.btnUpgradeStampManager);
		mllUpgradeStampMaanager  = (LinearLayout) findViewById(R.id.llUpgradeStampManager);
		mbtnUpgradeTwitterRemoveHash = (BootstrapButtonBase) findViewById(R.id.btnUpgradeTwitterRemoveHash);
		mllUpgradeTwitterRemoveHash  = (LinearLayout) findViewById(R.id.llUpgradeTwitterRemoveHash);
		mbtnUpgradeForm = (BootstrapButtonBase) findViewById(R.id.btnUpgradeForm);
		mllUpgradeForm  = (LinearLayout) findViewById(R.id.llUpgradeForm);
		mllInfoRewardMetaps = (LinearLayout) findViewById(R.id.llInfoRewardMetaps);
		mtvCurrentPoint = (TextView) findViewById(R.id.tvCurrentPoint);
	}

	@Override
	protected void bindListener() {
		mbtnOk.setOnClickListener(this);
		mbtnGetPoint.setOnClickListener(this);
		mllInfoRewardMetaps.setOnClickListener(this);
		mbtnUpgradeGetTag.setOnClickListener(this);
		mllUpgradeGetTag.setOnClickListener(this);
		mbtnUpgradeTwitterRemoveHash.setOnClickListener(this);
		mllUpgradeTwitterRemoveHash.setOnClickListener(this);
		mbtnUpgradeStampManager.setOnClickListener(this);
		mllUpgradeStampMaanager.setOnClickListener(this);
		mbtnUpgradeForm.setOnClickListener(this);
		mllUpgradeForm.setOnClickListener(this);
	}

	@Override
	protected void initModel() {

	}

	/**
	 * Buttons start an unlock or the offer wall; the surrounding row layouts open a help page or,
	 * for the form feature, an info alert; the close button finishes the screen.
	 */
	@Override
	public void onClick(View v){

		if(v==mbtnGetPoint) {
			 showMetapsWall(ITEM_CODE_POOL);
		} else if(v==mbtnUpgradeGetTag) {
			//タグ取得機能解放
			upgrade("KEY_UPGRADE_1_GET_TAG", R.string.upgrade_point_get_tag);
		} else if(v==mllUpgradeGetTag) {
			//タグ取得機能 説明
			showBrowser("http://android.sample-maker.example/bridge/upgrade/1");
		} else if(v==mbtnUpgradeStampManager) {
			//StampManager
			upgrade("KEY_UPGRADE_3_STAMP_MANAGER", R.string.upgrade_point_stamp_manager);
		} else if(v==mllUpgradeStampMaanager) {
			//StampManager
			showBrowser("http://android.sample-maker.example/bridge/upgrade/3");
		} else if(v==mbtnUpgradeTwitterRemoveHash) {
			upgrade("UPGRADE_KEY_2_TWITTER_REMOVE_HAS", R.string.upgrade_point_twitter_remove_hash);
		} else if(v==mllUpgradeTwitterRemoveHash) {
			showBrowser("http://android.sample-maker.example/bridge/upgrade/2");
		} else if(v==mbtnUpgradeForm) {
			upgrade("KEY_UPGRADE_4_FORM", R.string.upgrade_point_form);
		} else if(v==mllUpgradeForm) {
			DialogUtil.showAlert(this, R.string.upgrade4_info);
		}else if(v==mllInfoRewardMetaps){
			showBrowser("http://android.sample-maker.example/bridge/help/reward/");
		}  else if(v==mbtnOk){
			finish();
		}
	}

	/**
	 * 有料機能
	 * @param key
	 * @param usePointResource
	 */
	private void upgrade(final String key, final int usePointResource){


			// The cost comes from a string resource parsed as an integer, so that resource must
			// hold only digits or valueOf throws NumberFormatException.
			final int usePoint = Integer.valueOf(getString(usePointResource));

			// Checks run in order: already unlocked, then balance too low, then a confirmation
			// that shows the cost.
			if(PreferenceHelper.isUpgrade(getApplicationContext(),key)){
				String msg = getString(R.string.err_upgraded);
				DialogUtil.showAlert(this, msg);
			} else if(!PreferenceHelper.checkPoint(getApplicationContext(), usePoint)){
				String msg = getString(R.string.err_use_point);
				DialogUtil.showAlert(this, msg);
			} else {
				String msg = getString(R.string.confirm_use_point, usePoint);
				DialogUtil.showConfirm(this, msg, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The points are spent at confirm time and the deduction can still fail;
						// the feature flag is saved only after the deduction succeeds, so a failed
						// deduction unlocks nothing.
						if(!PreferenceHelper.usePoint(getApplicationContext(), usePoint)) {
							String msg = getString(R.string.err_use_point);
							DialogUtil.showAlert(PaymentActivity.this, msg);
						} else {
							// 使用OK
							PreferenceHelper.saveBoolean(getApplicationContext(), key, true);
							DialogUtil.showAlert(PaymentActivity.this, R.string.success_use_point);
							// Refreshes the balance text and greys out the button for the feature
							// just unlocked.
							PaymentActivity.this.initUpgradeList();
						}
					}
				});
			}
	}

	@Override
	public void onResume() {
		super.onResume();
		// SDK failures here are only logged, so the screen still resumes.
		try {
			initMetaps();
			runInstallReport();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * run install report
	 */
	private void runInstallReport(){
		try {

			Factory.runInstallReport();

		} catch( Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * ウォールを表示します。
	 */
	private void showMetapsWall(String itemCode){

		// Without a network connection only an alert is shown; otherwise the wall opens with the
		// user id from mApp.getUserId_2 and the given item code.
		if(validShowWall()){

			String uid = mApp.getUserId_2();

			Factory.launchOfferWall(PaymentActivity.this, uid, itemCode);

		}

	}

	private boolean validShowWall(){
		boolean result = true;
		if(!NetworkUtil.isConnectNetwork(getApplicationContext())) {
			result = false;
			DialogUtil.showAlert(this, R.string.err_connect_network);

		}
		return result;
	}

	@Override
	protected void initView() {


		initMetaps();

		initUpgradeList();
	}

	private void initUpgradeList(){
		// Reads the balance and each feature flag fresh from preferences, so this can be called
		// after any change.
		String currentPoint = String.valueOf(PreferenceHelper.getPoint(getApplicationContext()));

		mtvCurrentPoint.setText(currentPoint);


		boolean enableUpgrade  = PreferenceHelper.isUpgrade(getApplicationContext(),"KEY_UPGRADE_1_GET_TAG");
		disableUpgradeButton(!enableUpgrade, mbtnUpgradeGetTag);

		disableUpgradeButton(!PreferenceHelper.isUpgrade(getApplicationContext(),"UPGRADE_KEY_2_TWITTER_REMOVE_HAS"),
				mbtnUpgradeTwitterRemoveHash);

		disableUpgradeButton(!PreferenceHelper.isUpgrade(getApplicationContext(),"KEY_UPGRADE_3_STAMP_MANAGER"),
				mbtnUpgradeStampManager);

		disableUpgradeButton(!PreferenceHelper.isUpgrade(getApplicationContext(),"KEY_UPGRADE_4_FORM"),
				mbtnUpgradeForm);
	}

	/**
	 * enabled arrives as the negation of the unlock flag. When the feature is already unlocked it
	 * is false, and the button gets the default style, is disabled and shows a check icon.
	 */
	private void disableUpgradeButton(boolean enabled, BootstrapButtonBase upgradeButton){
		if(!enabled){
			upgradeButton.setBootstrapType("default");
			upgradeButton.setBootstrapButtonEnabled(false);
			upgradeButton.setLeftIcon("fa-check");
		}

	}



	/**
	 * Metaps
	 */
	private void initMetaps(){
		// Passes this activity as both the context and the Receiver, so reward callbacks arrive in
		// retrieve.
		Factory.initialize(this, this, METAPS_APP_ID, METAPS_MODE);
	}

	@Override
	public boolean finalizeOnError(Offer offer) {
		  return true;
	}

	/**
	 * Credits the granted points and returns true.
	 */
	@Override
	public boolean retrieve(int point, Offer offer) {
		resultMetaps(point, offer);
		return true;
	}
	/**
	 * Metapsリターン
	 * @param point
	 * @param offer
	 */
	private void resultMetaps(int point, Offer offer){

		offer.getScenario();
		addPoint(point);

	}

	/**
	 * ポイント追加
	 * @param point
	 */
	private void addPoint(int point){
		// Adds to the stored balance, then shows the amount gained and refreshes the screen; any
		// exception shows the point error alert instead.
		try {
			PreferenceHelper.addPoint(getApplicationContext(), point);

			showGetPointSuccess(point);

			initUpgradeList();

		} catch (Exception e) {
			showPointError();
			e.printStackTrace();
		}
	}
	private void showGetPointSuccess(int point){
		String msg = getString(R.string.add_point, point);
		DialogUtil.showAlert(this, msg);
	}
	private void showPointError(){
		String msg = getString(R.string.point_get_err);
		DialogUtil.showAlert(this, msg);
	}
}
