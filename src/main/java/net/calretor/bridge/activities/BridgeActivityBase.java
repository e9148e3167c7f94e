/*
 * Abstract base for the app's activities: onCreate sets the layout given to the constructor, then
 * calls the subclass hooks bindView, bindListener, initModel and initView in that order, around
 * its own wiring of the shared header, font-size seek bar, return button and empty view.
 * Subclasses share a display mode, default or delete, which swichModeDelete, the title icon and
 * the back key switch, each time running initView again. Send and auth results arrive as
 * broadcasts through RequestReceiver and go to overridable hooks. Activity results for SNS auth,
 * billing and settings are routed in onActivityResult. The class also caches Evernote notebook
 * lists for a picker dialog and runs in-app billing through IabHelper, storing the purchase state
 * in preferences.
 */
package net.calretor.bridge.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Notebook;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

import net.calretor.bridge.App;
import net.calretor.bridge.R;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.request.EvernoteRequest;
import net.calretor.bridge.models.request.RequestBase;
import net.calretor.bridge.models.request.listener.OnEverSelectListener;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.network.NetworkUtil;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.billing.util.IabHelper;
import net.calretor.framework.billing.util.IabResult;
import net.calretor.framework.billing.util.Inventory;
import net.calretor.framework.billing.util.Purchase;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.util.AsyncListener;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.view.BootstrapButtonBase;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

import org.apache.thrift.TException;

/**
 * Implements the click and seek-bar listeners itself, so onClick and the seek callbacks compare
 * the view against the base fields; subclasses that override onClick must call super to keep the
 * default-size button and title icon working.
 */
public abstract class BridgeActivityBase extends Activity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Holds the billing key wrapped in padding; setupBilling keeps only the characters from index
	 * 12 up to but not including 404, so the padding lengths must stay as they are.
	 */
	private static String BILLING_PUBLIC_KEY = "aselklenkellMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsDVdDvrSZnO60bJ/U/P1Bs85+Ry2QIV9tsU7JFpvu1jzz/MnkGwiIrYgzWAIWtY57QYPGklkiUCat9+XQpBfWQKnQTO/JJZzrnZwvWrnyDEmqG26iL1jHTt05WB+/CniE6bv1JCKEJKeXBXWu1OV6VZGM+8hJYCYfwc0mRIPsnxKqo59H6yOW7yUm1+hDR5Pa7p+hyp1dZbgxMMmwFSQ8TW7H+iCrnhuQyO31XYUIx8jz+KAgMhuIFTgmKn98y7v1lGQ6l3ZTzV0aNipt3sE0oOQDShF5IBg5yKTEGYT/tbVwy9f0mFKfxd2IkvgImF+tpZNpkfsemzNlldkJBO3IQIDAQAB321231asdfa55e222e";

	/**
	 * The two display modes are the only values mDisplayMode takes; every switch between them is
	 * followed by initView so subclasses can redraw.
	 */
	public static final int DISPLAY_MODE_DEFAULT = 0;

	public static final int DISPLAY_MODE_DELETE = 1;
	/**
	 * Product IDs checked against the store inventory and purchase results; owning any of the
	 * three counts as purchased.
	 */
	protected static final String SKU_PREMIUM = "item_full_01";
	protected static final String SKU_SUBSCRIPTION_MONTH = "item_month_02";
	protected static final String SKU_SUBSCRIPTION_YEAR = "item_year_02";
	/**
	 * Request code that onActivityResult hands to IabHelper.handleActivityResult.
	 */
	protected static final int REQUEST_CODE_PURCHASE_PREMIUM = 54689;
	protected PostModel mPostModel;
	protected BootstrapButtonBase mbtnDelete;
	protected LinearLayout mllFontSize;
	protected ImageView mbtnDefaultFontSize;
	protected SeekBar msbFontSize;
	protected FontAwesomeTextBase mibtnReturn;
	/**
	 * Set true when the inventory or a finished purchase shows any of the three SKUs; no code here
	 * sets it back to false.
	 */
	private boolean mIsPurchase = false;

	private boolean mIsPremium = false;
	private boolean mIsSubscriberYear = false;
	private boolean mIsSubscriberMonth = false;
	/**
	 * Entities selected for removal; actionAllSelect creates it on first use and fills or clears
	 * it.
	 */
	EntityCollection mRemoveList = null;
	protected RequestReceiver mRequestReceiver;
	LinearLayout mllAd;
	/**
	 * Layout resource passed to setContentView in onCreate; the -1 default is always replaced by
	 * the constructor.
	 */
	private int mLayoutID = -1;
	protected int mAllSelectMode = ALL_SELECT_MODE_OFF;
	/**
	 * The select-all modes let actionAllSelect remember whether the last action selected or
	 * cleared everything.
	 */
	protected static final int ALL_SELECT_MODE_OFF = 0;
	protected static final int ALL_SELECT_MODE_SELECT_ALL = ALL_SELECT_MODE_OFF + 1;
	protected static final int ALL_SELECT_MODE_UNSELECT_ALL = ALL_SELECT_MODE_OFF + 2;
	protected RelativeLayout mHeaderRoot;
	protected TextView mHeaderTitle;
	protected FontAwesomeTextBase mHeaderTitleIcon;
	protected FontAwesomeTextBase mbtnHeaderAdd;
	protected FontAwesomeTextBase mbtnHeaderDelete;
	protected FontAwesomeTextBase mbtnHeaderOk;
	protected TextView mTxtHeaderOkText;
	protected FontAwesomeTextBase mbtnHeaderProcessing;

	protected int mDisplayMode = DISPLAY_MODE_DEFAULT;
	protected BootstrapButtonBase mbtnAllSelect;

	protected RelativeLayout mrlEmpty;

	protected FontAwesomeTextBase mibtnPageIcon;

	/**
	 * Requested before setContentView in onCreate; a subclass must change it before onCreate runs
	 * for a different feature to take effect.
	 */
	protected int mWindowFeatureId = Window.FEATURE_NO_TITLE;

	/**
	 * Null until setupBilling runs and again after tearDownBilling, which lets onActivityResult
	 * skip billing handling when it is null.
	 */
	protected IabHelper mBillingHelper;

	protected App mApp;

	/**
	 * Subclasses pass the layout here because onCreate needs it before any subclass hook runs.
	 */
	public BridgeActivityBase(int aLayoutId) {
		mLayoutID = aLayoutId;
	}

	/**
	 * Billing is disposed after the superclass teardown so the IabHelper connection does not
	 * outlive the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tearDownBilling();
	}

	/**
	 * Called in onCreate after setContentView, so subclasses can look up their views here.
	 */
	protected abstract void bindView();

	/**
	 * Called after bindView and initHeader, so header fields are already set; the base class then
	 * adds its own listeners.
	 */
	protected abstract void bindListener();

	/**
	 * Runs after all listeners are set and before the font size is loaded; subclasses create
	 * mPostModel here, which later callbacks use without a null check.
	 */
	protected abstract void initModel();

	/**
	 * Called at the end of onCreate and again on every display-mode change.
	 */
	protected abstract void initView();

	/**
	 * Toggles between default and delete mode; for example a call in default mode moves to delete
	 * mode and redraws through initView.
	 */
	protected void swichModeDelete() {
		if (mDisplayMode == DISPLAY_MODE_DEFAULT) {

			mDisplayMode = DISPLAY_MODE_DELETE;
		} else {
			mDisplayMode = DISPLAY_MODE_DEFAULT;
		}

		initView();
	}

	/**
	 * Hook for a failed send broadcast; aResendID carries the date ticks from the intent, 0 when
	 * absent. Exceptions thrown here are caught by RequestReceiver.
	 */
	protected void sendError(RequestBase aRequestBase, long aResendID,
			String aMsg) throws Exception {

	}

	/**
	 * Hook for a completed send broadcast; empty by default.
	 */
	protected void sendComplete(RequestBase aRequestBase, String aMsg) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Log level is set before anything else so that messages from the setup below use it.
		LogWriter.setLevel(1);

		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView adds content, otherwise
		// Android throws.
		requestWindowFeature(mWindowFeatureId);
		setContentView(mLayoutID);

		// The application context is cast to App, so the manifest must name App as the application
		// class.
		mApp = (App) getApplicationContext();

		bindView();
		initHeader();

		// The font-size block is optional; when the layout has no llFontSize, both of its child
		// views stay null and every font-size method below does nothing.
		mllFontSize = (LinearLayout) findViewById(R.id.llFontSize);
		if (mllFontSize != null) {
			mbtnDefaultFontSize = (ImageView) mllFontSize
					.findViewById(R.id.btnDefault);
			msbFontSize = (SeekBar) mllFontSize.findViewById(R.id.sbSetting);

		}

		mibtnReturn = (FontAwesomeTextBase) findViewById(R.id.ibtnReturn);
		mrlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);

		// Base listeners are attached after the subclass ones, each only when its view exists in
		// the layout.
		bindListener();
		if (mbtnDefaultFontSize != null)

		{
			mbtnDefaultFontSize.setOnClickListener(this);

		}
		if (msbFontSize != null) {

			msbFontSize.setOnSeekBarChangeListener(this);

		}
		if (mibtnReturn != null) {
			mibtnReturn.setOnClickListener(this);
		}

		if (mHeaderTitleIcon != null) {
			mHeaderTitleIcon.setOnClickListener(this);
		}

		initModel();

		// The stored size is applied before the maximum of 50 is set, so the seek bar ends with a
		// range of 0 to 50, and onProgressChanged raises anything below 5.
		if (msbFontSize != null) {
			loadPreferenceFontSize();
			msbFontSize.setMax(50);
		}

		initView();
	}

	protected void initAdView() {

	}

	/**
	 * Builds the shared toast layout with the app icon and gives it to DialogUtil for later
	 * toasts.
	 */
	protected void initToast() {
		LayoutInflater inflater = getLayoutInflater();
		View toastView = inflater.inflate(R.layout.toast_layout, null);
		ImageView toastImage = (ImageView) toastView
				.findViewById(R.id.toast_icon);
		toastImage.setImageResource(R.drawable.app);
		TextView text = (TextView) toastView.findViewById(R.id.toast_body);
		DialogUtil.setToastLayout(toastView, text);
	}

	protected void initDisplayDeleteMode() {
	}

	/**
	 * Hook for a failed auth broadcast; empty by default.
	 */
	protected void authError(RequestBase aRequestBase, long aResendID,
			String aMsg)

	{

	}

	/**
	 * Records a successful auth as posting-enabled for the SNS type carried by the request;
	 * mPostModel must already exist.
	 */
	protected void authComplete(RequestBase aRequestBase, long aDateTicks,
			String aMsg) {

		int snsType = aRequestBase.getSnsType();
		mPostModel.savePostState(snsType, true);

	}

	/**
	 * Each header view is looked up only inside rlHeader, so a layout without that header leaves
	 * them all null; the processing icon is looked up in the whole layout.
	 */
	private void initHeader() {

		mHeaderRoot = (RelativeLayout) findViewById(R.id.rlHeader);

		if(mHeaderRoot!=null){
			mHeaderTitle = (TextView) mHeaderRoot.findViewById(R.id.tvTitle);
			mbtnHeaderAdd = (FontAwesomeTextBase) mHeaderRoot
					.findViewById(R.id.btnHeaderAdd);
			mHeaderTitleIcon = (FontAwesomeTextBase) mHeaderRoot
					.findViewById(R.id.tvTitleIcon);
			mbtnHeaderDelete = (FontAwesomeTextBase) mHeaderRoot
					.findViewById(R.id.btnHeaderDelete);
			mbtnHeaderOk = (FontAwesomeTextBase) mHeaderRoot
					.findViewById(R.id.btnHeaderOk);
			mTxtHeaderOkText = (TextView) mHeaderRoot.findViewById(R.id.txtHeaderSave);
		}

		mbtnHeaderProcessing = (FontAwesomeTextBase) findViewById(R.id.btnHeaderProcessing);

	}

	/**
	 * Shows a title and message from resource IDs with a single close button that only dismisses.
	 */
	protected void showInformation(int aTitleRid, int aMsgRid) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(aTitleRid);

		dialog.setMessage(aMsgRid);
		dialog.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Opens FormViewActivity for a result under REQUEST_CODE_FORM_VIEW; the collection extra is
	 * added only when a collection is given.
	 */
	protected void showFormView(FormsEntity aEntity, EntityCollection aEntities) {

		Intent intent = new Intent(this, FormViewActivity.class);

		intent.putExtra("intent_key_entity", aEntity);
		if (aEntities != null) {

			intent.putExtra("intent_key_entity_collection", aEntities);
		}
		startActivityForResult(intent, Const.REQUEST_CODE_FORM_VIEW);

	}

	/**
	 * Ignored when the layout has no header title.
	 */
	protected void setTitleHeader(String aHeaderTitle) {
		if (mHeaderTitle != null) {
			mHeaderTitle.setText(aHeaderTitle);
		}

	}

	/**
	 * Besides the text, this overload also sets the title icon to a left arrow, which acts as the
	 * back control in onClick.
	 */
	protected void setTitleHeader(int aHeaderTitleRId) {
		if (mHeaderTitle != null) {
			mHeaderTitle.setText(aHeaderTitleRId);
			mHeaderTitleIcon.setIcon("fa-angle-left");
		}

	}

	/**
	 * Reads the saved size, using Const.DEFAULT_FONT_SIZE when none is stored, and shows it
	 * without saving it again.
	 */
	protected void loadPreferenceFontSize() {

		int fontSize = PreferenceHelper.getInt(getApplicationContext(),
				"key_font_size", Const.DEFAULT_FONT_SIZE);

		setFontSize(fontSize, false);

	}

	/**
	 * Does nothing, and saves nothing, when the layout has no seek bar; aIsSave is true only for
	 * user-confirmed changes.
	 */
	protected void setFontSize(int fontSize, boolean aIsSave) {
		if (msbFontSize != null) {
			if (aIsSave) {
				PreferenceHelper.saveInteger(getApplicationContext(),
						"key_font_size", fontSize);
			}
			msbFontSize.setProgress(fontSize);
		}

	}

	/**
	 * Shows the empty placeholder instead of the list when the adapter has no items; mrlEmpty must
	 * exist in the layout.
	 */
	protected void initEmptyView(ListView aListView, BaseAdapter aListAdapter) {

		if (aListAdapter.getCount() == 0) {
			mrlEmpty.setVisibility(View.VISIBLE);
			aListView.setVisibility(View.GONE);

		} else {
			mrlEmpty.setVisibility(View.GONE);
			aListView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onActivityReenter(int resultCode, Intent data) {

		super.onActivityReenter(resultCode, data);
	}

	/**
	 * Lets the model finish any pending auth when the activity returns, then applies the
	 * full-screen setting again, since it may have changed in settings.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mPostModel != null) {
			mPostModel.authOnResume();
		}

		switchFullScreen();

	}

	/**
	 * Uses an icon size of 20 sp.
	 */
	protected void initFormatViews(LinearLayout aRow, String aFAIcon,
			String aLabel) {
		initFormatViews(aRow, aFAIcon, aLabel, 20 );
	}

		/**
		 * The row must contain btnFormat and tvLabel views; the icon size is given in scaled
		 * pixels.
		 */
		protected void initFormatViews(LinearLayout aRow, String aFAIcon,
				String aLabel, float iconSize) {
			FontAwesomeTextBase imgBtn = (FontAwesomeTextBase) aRow
					.findViewById(R.id.btnFormat);
			imgBtn.setIcon(aFAIcon);
			imgBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,iconSize);
			
			TextView tvLabel = (TextView) aRow.findViewById(R.id.tvLabel);
			tvLabel.setText(aLabel);
		}

	/**
	 * The current tags go out under the same extra key that pickTags reads back from the result.
	 */
	protected void showTagEditer(String aCurrentTag) {
		Intent intent = new Intent(this, TagEditActivity.class);

		intent.putExtra("result_tags", aCurrentTag);
		startActivityForResult(intent, Const.REQURST_TAGS);
		
	}



	/**
	 * Inserts the returned tags at the cursor, rebuilds the styled text, and puts the cursor back
	 * at its old offset.
	 */
	protected void pickTags(Intent data,EditText aMetMsg) {
		String tags = data.getStringExtra("result_tags");
		String msg = aMetMsg.getText().toString();
		msg = mPostModel.appendTag(msg, tags, aMetMsg.getSelectionStart());
		// The offset is read after appendTag but before setText, and is cut down to the new length
		// so setSelection never goes past the end.
		int locate = aMetMsg.getSelectionStart();
		
		Spanned htmlMsg = PostModel.buildHtmlMessage(getApplicationContext(), msg, aMetMsg.getTextSize());
 		aMetMsg.setText(htmlMsg);
		if (locate > aMetMsg.getText().length()) {
			locate = aMetMsg.getText().length();
 		}
		aMetMsg.setSelection(locate);
		aMetMsg.requestFocus();
	}

	/**
	 * Floating windows such as dialog-themed activities are left alone.
	 */
	protected void switchFullScreen(){
		boolean isFloat = getWindow().isFloating();
		if(!isFloat){
			// The value "0", which is also the default, means not full screen; any other stored
			// value turns full screen on. Each branch clears the flag that would conflict with the
			// one it adds.
			if(PreferenceHelper.getString(getApplicationContext(), "key_common_full_screen", "0").equals("0")){
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}else{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			}
		}
	}
	/**
	 * The title icon backs out of delete mode first; only in default mode does it close the
	 * activity with RESULT_CANCELED.
	 */
	@Override
	public void onClick(View v) {

		if (v == mbtnDefaultFontSize) {
			setDefaultFontsize();

		} 
		else if (v == mHeaderTitleIcon) {

			if (mDisplayMode == DISPLAY_MODE_DELETE) {
				returnDefaultMode();
			} else {
				setResult(RESULT_CANCELED);
				finish();

			}
		}
	}

	/**
	 * Redraws only when the mode actually changes.
	 */
	private void returnDefaultMode() {
		if (mDisplayMode != DISPLAY_MODE_DEFAULT) {
			mDisplayMode = DISPLAY_MODE_DEFAULT;
			initView();
		}
	}

	/**
	 * Saves the default size, so it persists like a user choice.
	 */
	protected void setDefaultFontsize() {
		Toast.makeText(this, "default", Toast.LENGTH_SHORT).show();

		setFontSize(Const.DEFAULT_FONT_SIZE, true);
	}

	/**
	 * Saves only when the drag ends, so the many progress callbacks during a drag do not each
	 * write a preference.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { 
		if (seekBar == msbFontSize) {
			int fontSize = seekBar.getProgress();
			setFontSize(fontSize, true);
			seekBar.setSecondaryProgress(fontSize);
		}
	}

	/**
	 * Applies the size live without saving it.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == msbFontSize) {
			// Sizes below 5 are raised to 5; for example dragging to 3 calls setProgress(5), which
			// calls back once more with 5 and stops.
			if (progress < 5) {
				progress = 5;
			}
			setFontSize(progress, false);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * The SNS auth results reach the model only when they are RESULT_OK; the billing and settings
	 * codes are handled whatever the result code.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {

		if (requestCode == Const.REQUEST_CODE_AUTH_FACEBOOK
				&& resultCode == Activity.RESULT_OK) {
			mPostModel.authActivityResult(requestCode, resultCode, data);

		} else if (requestCode == REQUEST_CODE_PURCHASE_PREMIUM) {
			// When IabHelper declines the billing result, it goes to the superclass here, and the
			// final call below runs for every request code as well.
			if (mBillingHelper != null
					&& !mBillingHelper.handleActivityResult(requestCode,
							resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}

		} else if (requestCode == Const.REQUEST_CODE_AUTH_TWITTER
				&& resultCode == Activity.RESULT_OK) {
			mPostModel.authActivityResult(requestCode, resultCode, data);

		

		}else if (requestCode == Const.REQUEST_CODE_AUTH_MIXI
				&& resultCode == Activity.RESULT_OK) {
			mPostModel.authActivityResult(requestCode, resultCode, data);

		

		} else if (requestCode == Const.REQUEST_CODE_AUTH_TUMBLR
				&& resultCode == Activity.RESULT_OK) {
			mPostModel.authActivityResult(requestCode, resultCode, data);

		}	else if (requestCode == Const.REQURST_CODE_SETTING) {
			resultSetting();
			
	
	}
		// Runs for every request code, after whichever branch matched.
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The settings screen may have changed the stored font size, so it is read again.
	 */
	private void resultSetting(){
		loadPreferenceFontSize();
	}

	/**
	 * Toggles selection of all adapter items. For example, with 4 items and mode off, all 4 are
	 * added and the mode becomes select-all; the next call clears the list. A list that already
	 * holds as many entries as the adapter also clears.
	 */
	protected void actionAllSelect(BaseAdapter aListAdapter) {

		if (mRemoveList == null) {
			mRemoveList = new EntityCollection();
		}

		// Selection happens unless the last action was select-all or the list size already equals
		// the item count.
		if (mAllSelectMode != ALL_SELECT_MODE_SELECT_ALL
				&& (mRemoveList == null || mRemoveList.count() != aListAdapter
						.getCount())) {

			mAllSelectMode = ALL_SELECT_MODE_SELECT_ALL;
			int max = aListAdapter.getCount();

			for (int lp = 0; lp < max; lp++) {
				Entity entity = (Entity) aListAdapter.getItem(lp);
				mRemoveList.add(entity);
			}

		}

		else {
			// Clearing leaves the list object in place for the next selection.
			mAllSelectMode = ALL_SELECT_MODE_UNSELECT_ALL;

			mRemoveList.clear();
		}

		aListAdapter.notifyDataSetChanged();
	}

	/**
	 * Turns app broadcasts into the send and auth hooks; the request extra holds a class name that
	 * RequestBase.getInstance turns into a request object.
	 */
	protected class RequestReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				String action = intent.getAction();

				String clsName = intent
						.getStringExtra("intent_key_send_request");
				// Every action is routed below, so every hook receives the rebuilt request.
				RequestBase sendRequest = RequestBase.getInstance(clsName);

				String msg = intent
						.getStringExtra("intent_key_send_request_msg");

				// Both the send and auth hooks receive these ticks; 0 when the extra is missing.
				long ticks = intent.getLongExtra(
						"intent_key_send_request_date", 0);

				if (action.equals("intent_action_send_result_complete")) {

					sendComplete(sendRequest, msg);

				} else if (action
						.equals("intent_action_send_result_error")) {
					sendError(sendRequest, ticks, msg);

				} else if (action
						.equals("intent_action_send_auth_complete")) {
					authComplete(sendRequest, ticks, msg);

				} else if (action
						.equals("intent_action_send_auth_error")) {
					authError(sendRequest, ticks, msg);

				} 
				
			} catch (Exception ex) {
				// Any failure while routing, including exceptions thrown by sendError, is only
				// printed, so one bad broadcast does not crash the activity.
				ex.printStackTrace();

			}
		}

	}

	/**
	 * Must be paired with removeReceiver; calling it twice registers a second receiver and loses
	 * the reference to the first.
	 */
	public void addReceiver() {
		mRequestReceiver = new RequestReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("intent_action_send_result_complete");
		intentFilter.addAction("intent_action_send_result_error");
		intentFilter.addAction("intent_action_send_auth_complete");
		intentFilter.addAction("intent_action_send_auth_error");

		// From API 33 a receiver for non-system broadcasts must state its export flag; not
		// exported means only broadcasts from within the app arrive.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(mRequestReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(mRequestReceiver, intentFilter);
		}
	}

	/**
	 * Safe to call more than once: the field is cleared after unregistering, so a second call does
	 * nothing.
	 */
	public void removeReceiver() {
		if (mRequestReceiver != null) {
			this.unregisterReceiver(mRequestReceiver);
			mRequestReceiver = null;
		}
	}

	/**
	 * Only key-down events are handled here; every other event goes to the superclass unchanged.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			// Back in delete mode returns to default mode and consumes the key; in default mode
			// the activity is finished before the superclass also handles the key.
			case KeyEvent.KEYCODE_BACK:
				if (mDisplayMode == DISPLAY_MODE_DELETE) {
					mDisplayMode = DISPLAY_MODE_DEFAULT;
					initView();
				} else {
					finish();
					ret = super.dispatchKeyEvent(event);

				}
				break;
			default:
				ret = super.dispatchKeyEvent(event);
				break;
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	/**
	 * Only picks the ad container; nothing is added to it.
	 */
	private void initAdViewAppc() {
		mllAd = getAdContainerView();
		if (mllAd == null) {
			return;
		}
	}

	private void initAdViewNend() {
	}

	protected void initAdViewAdmob() {
	}

	/**
	 * Hides both ad slots and returns the one the stored setting picks, or null when the layout
	 * lacks either slot.
	 */
	private LinearLayout getAdContainerView() {
		String adLocate = PreferenceHelper.getString(getApplicationContext(),
				PreferenceHelper.KEY_AD_LOCATE, "0");
		LinearLayout llAdHeader = (LinearLayout) findViewById(R.id.llAdHeader);
		LinearLayout llAdFooter = (LinearLayout) findViewById(R.id.llAdFooter);
		if (llAdHeader == null || llAdFooter == null) {
			return null;
		}
		llAdHeader.setVisibility(View.GONE);
		llAdFooter.setVisibility(View.GONE);

		// The value "0", the default, puts the ad in the footer; any other value uses the header.
		if (adLocate.equals("0")) {
			mllAd = (LinearLayout) findViewById(R.id.llAdFooter);
		} else {
			mllAd = (LinearLayout) findViewById(R.id.llAdHeader);
		}

		return mllAd;

	}

	/**
	 * Names and GUIDs of the notebooks, kept in parallel so the same index refers to one notebook.
	 */
	List<String> mNoteBookTitles;
	List<String> mNoteBookGuids;

	/**
	 * Without a listener, a choice is saved as the default notebook.
	 */
	protected void setEverDefaultNotebook(final View aSelectView,
			final TextView tvEverDefaultNoteValue) {
		setEverDefaultNotebook(aSelectView, tvEverDefaultNoteValue, null);
	}
	/**
	 * With no network, a toast shows the validator message. With a cached list, the dialog opens
	 * at once; otherwise the list is fetched through AsyncUtil and the dialog opens when the work
	 * finishes.
	 */
	protected void setEverDefaultNotebook(final View aSelectView,
			final TextView tvEverDefaultNoteValue,
			final OnEverSelectListener aSelectListener) {

		try {

			if (!NetworkUtil.isConnectNetwork(this)) {
				throw new BridgeValidatorException(
						getString(R.string.err_connect_network));

			}

			if (isLoadEverNotebooks()) {
				showNoteBooks(tvEverDefaultNoteValue,aSelectListener);

			} else {

				// Fetch errors are only printed and doInBackground still returns true, so
				// showNoteBooks always runs afterwards and shows a toast if the list is still
				// empty.
				AsyncListener asyncListener = new AsyncListener() {

					@Override
					public void onPostExecute(Boolean aResult) {

						showNoteBooks(tvEverDefaultNoteValue,aSelectListener);

					}

					@Override
					public boolean doInBackground() {
						try {
							getEverDefaultNoteBook();
						} catch (EDAMUserException e) {
							e.printStackTrace();
						} catch (EDAMSystemException e) {
							e.printStackTrace();
						} catch (TException e) {
							e.printStackTrace();
						}

						return true;
					}
				};
				AsyncUtil async = new AsyncUtil(this, asyncListener);
				async.run();

			}

		} catch (Exception ex) {

			ex.printStackTrace();

			DialogUtil
					.showToast(getApplicationContext(), ex.getMessage());

		}
	}

	/**
	 * True only when at least one notebook title is cached.
	 */
	protected boolean isLoadEverNotebooks() {

		return mNoteBookTitles != null && mNoteBookTitles.size() >= 1;
	}

	/**
	 * Empty lists make isLoadEverNotebooks false, so the next picker request fetches again.
	 */
	protected void clearNoteBookCache() {
		mNoteBookTitles = new ArrayList<String>();
		mNoteBookGuids = new ArrayList<String>();

	}

	/**
	 * Replaces both lists in one loop so they keep matching indexes; a null result from the
	 * request leaves the old cache untouched.
	 */
	protected void getEverDefaultNoteBook() throws EDAMUserException,
			EDAMSystemException, TException {

		EvernoteRequest ever = new EvernoteRequest(getApplicationContext(),this);
		List<Notebook> notebooks = ever.getNoteBooks();
		if (notebooks != null) {
			mNoteBookTitles = new ArrayList<String>();
			mNoteBookGuids = new ArrayList<String>();

			for (Notebook notebook : notebooks) {
				mNoteBookTitles.add(notebook.getName());
				mNoteBookGuids.add(notebook.getGuid());

			}

		}
	}

	protected void showNoteBooks(final TextView tvEverDefaultNoteValue){
		showNoteBooks(tvEverDefaultNoteValue,null);
	}
	/**
	 * The dialog title includes the currently saved default notebook title, empty if none is
	 * saved.
	 */
	protected void showNoteBooks(final TextView tvEverDefaultNoteValue,final OnEverSelectListener aSelectListener) {

		if (mNoteBookTitles == null || mNoteBookTitles.size() < 1) {
			Toast.makeText(this, "not find notebooks.",
					Toast.LENGTH_LONG).show();
			return;
		}

		String[] notearray = mNoteBookTitles.toArray(new String[0]);

		String notename =PreferenceHelper
		.getString(
				getApplicationContext(),
				"key_ever_default_notebook_title",
				"");
		String dialogTitle = this.getString(R.string.format_hint_item_note, notename);
		
				DialogUtil
						.showSelectDialog(
								this,
								dialogTitle,
								notearray,
								R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// which indexes notearray, built from mNoteBookTitles, so
										// it also indexes mNoteBookGuids.
										String guid = mNoteBookGuids.get(which);
										String title = mNoteBookTitles
												.get(which);

          // A listener receives the choice without touching preferences; otherwise the GUID and
          // title are saved and shown in the optional text view.
          if(aSelectListener!=null) {
           aSelectListener.onSelect(title, guid);

          }else{
										
										PreferenceHelper.saveString(
												getBaseContext(),
												"key_ever_default_notebook_guid",
												guid);
										PreferenceHelper
												.saveString(
														getBaseContext(),
														"key_ever_default_notebook_title",
														title);
										if (tvEverDefaultNoteValue != null) {
											tvEverDefaultNoteValue
													.setText(title);
										}
          }
										dialog.dismiss();

									}
								});

	}

	/**
	 * A stored "1" shows an ongoing notification that opens PostActivity; any other value removes
	 * the notification with the same ID.
	 */
	protected void showNotification() {
		
		if(PreferenceHelper.getString(getApplicationContext(), PreferenceHelper.KEY_SHOW_NOTIFICATION, "0").equals("1")){
			String ticker = getString(R.string.notice_title);
			String title = getString(R.string.notice_title);
			String msg = getString(R.string.notice_body);
			Intent intent = new Intent(getApplicationContext(),
					PostActivity.class);
			
			mPostModel.showNotice(PostModel.NOTICE_ID, ticker, title, msg,
					intent,Notification.FLAG_ONGOING_EVENT);
		
		}else{
			mPostModel.hideNotice(PostModel.NOTICE_ID);
		
		}
		
	}

	/**
	 * Analytics tracking starts and stops with the activity's visible lifetime.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {

		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW for it; startActivity throws when no app
	 * handles it.
	 */
	protected void showBrowser(String aUrl) {

		Uri uri = Uri.parse(aUrl);
		Intent i = new Intent(android.content.Intent.ACTION_VIEW, uri);
		startActivity(i);
	}

	/**
	 * Offers the payment options from R.array.payment_type; the index chosen picks the action, and
	 * indexes outside 0 to 2 do nothing.
	 */
	protected void showPayment() {
		DialogUtil.showSelectDialog(this,
				getString(R.string.payment_type_title), R.array.payment_type,
				R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						switch (which) {
						// Opens in-app billing without waiting for a result.
						case 0:

							Intent intentBilling = new Intent(
									BridgeActivityBase.this,
									BillingActivity.class);

							startActivity(intentBilling);
							break;
						// Only this option returns a result, under REQURST_PAYMENT.
						case 1:
							intent = new Intent(BridgeActivityBase.this,
									PaymentActivity.class);

							startActivityForResult(intent, Const.REQURST_PAYMENT);

							break;
						// Opens the feature comparison page in a browser.
						case 2:

							showBrowser("http://app.example/bridge#func-comparison-table");
							break;
						default:
							break;

						}
					}
				});

	}

   /**
    * Setup is asynchronous; the inventory is queried only if setup succeeds, and failures are
    * ignored.
    */
   protected void setupBilling() {
		// strip the padding around the key
		String key = BILLING_PUBLIC_KEY.substring(12, 404);
		mBillingHelper = new IabHelper(this, key);
		mBillingHelper.enableDebugLogging(false);
		mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			public void onIabSetupFinished(IabResult result) {
				if (!result.isFailure()) {

					mBillingHelper
							.queryInventoryAsync(mGotInventoryListener);

				}
			}
		});
	}

	/**
	 * Safe to call when billing was never set up; the field is nulled so later result handling
	 * skips billing.
	 */
	protected void tearDownBilling() {

		if (mBillingHelper != null) {
			mBillingHelper.dispose();
		}

		mBillingHelper = null;
	}

	/**
	 * On success, records which of the three products are owned, saves the combined state to
	 * preferences and reports it to onQueryFinished. Failures change nothing.
	 */
	protected IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {

			if (!result.isFailure()) {

				mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
				mIsSubscriberMonth = inventory
						.hasPurchase(SKU_SUBSCRIPTION_MONTH);
				mIsSubscriberYear = inventory
						.hasPurchase(SKU_SUBSCRIPTION_YEAR);

				// Only ever sets the flag true; a true value from an earlier purchase stays true.
				if (mIsPremium || mIsSubscriberMonth || mIsSubscriberYear) {
					mIsPurchase = true;
				}

				PreferenceHelper.saveBoolean(getApplicationContext(),
						PreferenceHelper.KEY_PURCHASE, mIsPurchase);
				onQueryFinished(mIsPurchase);

			}
		}
	};

	/**
	 * Hook for subclasses, called only after a successful inventory query.
	 */
	protected void onQueryFinished(boolean aIsPurchased) {

	}

	protected boolean IsPurchase() {
		return mIsPurchase;
	}



	/**
	 * A successful purchase updates the in-memory flags only; it is not written to preferences and
	 * onQueryFinished is not called. Unknown SKUs are ignored.
	 */
	protected IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase)
        {
            if (!result.isFailure())
            {
                if (purchase.getSku().equals(SKU_PREMIUM))
                {
                    mIsPurchase = true;
                    mIsPremium = true;
                }
                else if (purchase.getSku().equals(SKU_SUBSCRIPTION_MONTH))
                {
                	mIsSubscriberMonth = true;
                    mIsPurchase = true;
                }else if (purchase.getSku().equals(SKU_SUBSCRIPTION_YEAR))
                {
                	mIsSubscriberYear = true;
                    mIsPurchase = true;
                }
               
               
            }
        }
    };

	/**
	* アプリをリスタートし、すぐに再起動する
	*/
	protected void restart(){
		// FLAG_CANCEL_CURRENT replaces any pending intent with request code 0. Android 12 and
		// later require a mutability flag, which FLAG_IMMUTABLE supplies.
		Intent mainActivity = new Intent(this,PostActivity.class);
		//保留中のインテントを取得
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainActivity,PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		//インテントをテキトウな時間後に飛ばすけど、現在を指定したのでほぼ瞬間に飛ぶ
		AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
		// The RTC alarm fires one second after the current wall-clock time and does not wake a
		// sleeping device; the activity is then finished.
		alarmManager.set(AlarmManager.RTC,System.currentTimeMillis() + 1000, pendingIntent);
		this.finish();
	} 

}
