package net.calretor.bridge.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.calretor.bridge.App;
import net.calretor.bridge.R;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.entities.TemplatesEntity;
import net.calretor.bridge.exception.BridgeValidatorException;
import net.calretor.bridge.fragments.StampItem;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.request.RequestBase;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.text.EditTextWacher;
import net.calretor.bridge.util.text.EditTextWacherListener;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

/**
 * The compose screen and the app's launcher: a title, a message and images, saved to history and
 * handed to PostModel.Post for each service whose switch is on. The other screens open from here
 * and hand their results back.
 */
public class PostActivity extends BridgeActivityBase implements CompoundButton.OnCheckedChangeListener {

	/** Service types in the order of the switches in mcbServices. */
	private static final int[] SNS_TYPES = new int[] {
			PostModel.SNS_TYPE_TWITTER, PostModel.SNS_TYPE_FACEBOOK, PostModel.SNS_TYPE_EVERNOTE,
			PostModel.SNS_TYPE_ONENOTE, PostModel.SNS_TYPE_MIXI };

	/** A template's keyboard tokens and the message input type each one gives. */
	private static final String[] IME_TOKENS = new String[] {
			Const.TEMPLATE_IME_DATE, Const.TEMPLATE_IME_NUMBER, Const.TEMPLATE_IME_TEL };
	private static final int[] IME_TYPES = new int[] {
			InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, InputType.TYPE_CLASS_NUMBER,
			InputType.TYPE_CLASS_PHONE };
	/** $ever_notebk[guid@title] (Const.TEMPLATE_EVER_NOTEBOOK_FORMAT). */
	private static final Pattern NOTEBOOK_TOKEN = Pattern.compile("\\$ever_notebk\\[(.*?)@(.*?)\\]");

	EditText metTitle, metMessage;
	Button mbtnSend, mbtnHistory, mbtnTemplate, mbtnForm, mbtnTag, mbtnSetting;
	TextView mtvImageCount;
	CheckBox[] mcbServices;
	LinearLayout mllFormatToolbar, mllStamps, mllStampBarFixed;
	View mllFormatTag, mllFormatNew, mllFormatUndo, mllFormatRedo, mllFormatCheckbox, mhsvStampBar;
	FrameLayout mflRoot;
	EditTextWacher mMessageWacher;
	ArrayList<Uri> mImageUris = new ArrayList<Uri>();
	/** sended of the draft row this message is saved to; 0 until the first draft save. */
	long mDraftSended = 0;
	boolean mQuitAfterSend = false;
	/** True while fill puts a post on the screen, so auto save waits for the user's own change. */
	boolean mFilling = false;

	public PostActivity() {
		super(R.layout.post);
	}

	@Override
	protected void bindView() {
		metTitle = (EditText) findViewById(R.id.etTitle);
		metMessage = (EditText) findViewById(R.id.etMessage);
		mbtnSend = (Button) findViewById(R.id.btnSend);
		mbtnHistory = (Button) findViewById(R.id.btnHistory);
		mbtnTemplate = (Button) findViewById(R.id.btnTemplate);
		mbtnForm = (Button) findViewById(R.id.btnForm);
		mbtnTag = (Button) findViewById(R.id.btnTag);
		mbtnSetting = (Button) findViewById(R.id.btnSetting);
		mtvImageCount = (TextView) findViewById(R.id.tvImageCount);
		mcbServices = new CheckBox[] { (CheckBox) findViewById(R.id.cbTwitter),
				(CheckBox) findViewById(R.id.cbFacebook), (CheckBox) findViewById(R.id.cbEvernote),
				(CheckBox) findViewById(R.id.cbOnenote), (CheckBox) findViewById(R.id.cbMixi) };
		mllFormatToolbar = (LinearLayout) findViewById(R.id.llFormatToolbar);
		// Each format item holds the same llRoot id, so each is found through its own container.
		mllFormatTag = findViewById(R.id.llFormatTag).findViewById(R.id.llRoot);
		mllFormatNew = findViewById(R.id.llFormatNew).findViewById(R.id.llRoot);
		mllFormatUndo = findViewById(R.id.llFormatUndo).findViewById(R.id.llRoot);
		mllFormatRedo = findViewById(R.id.llFormatRedo).findViewById(R.id.llRoot);
		mllFormatCheckbox = findViewById(R.id.llFormatCheckbox).findViewById(R.id.llRoot);
		mllStamps = (LinearLayout) findViewById(R.id.llStamps);
		mllStampBarFixed = (LinearLayout) findViewById(R.id.llStampBarFixed);
		mhsvStampBar = findViewById(R.id.hsvStampBar);
		mflRoot = (FrameLayout) findViewById(R.id.flRoot);
	}

	@Override
	protected void bindListener() {
		for (View v : new View[] { mbtnSend, mbtnHistory, mbtnTemplate, mbtnForm, mbtnTag, mbtnSetting,
				mllFormatTag, mllFormatNew, mllFormatUndo, mllFormatRedo, mllFormatCheckbox }) {
			v.setOnClickListener(this);
		}
		for (CheckBox cb : mcbServices) {
			cb.setOnCheckedChangeListener(this);
		}
		mMessageWacher = new EditTextWacher(metMessage);
		metMessage.addTextChangedListener(mMessageWacher);
		mMessageWacher.setOnTextChanged(new EditTextWacherListener() {
			@Override
			public void textChanged(EditText editText, int start, int before, int count, int diffLength) {
			}

			/** With auto save on, each change the keyboard has fixed is saved to the draft. */
			@Override
			public void afterTextChanged(Editable ed) {
				if (!mFilling && mMessageWacher.isImeFixed() && !isEmptyMessage()
						&& PreferenceHelper.getString(PostActivity.this, PreferenceHelper.KEY_AUTO_SAVE, "1").equals("1")) {
					saveDraft();
				}
			}
		});
		mhsvStampBar.setOnTouchListener(mStampBarDrag);
		final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				float dx = e2.getX() - e1.getX(), dy = e2.getY() - e1.getY();
				String key = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? PreferenceHelper.KEY_SWIPE_SETTING_RIGHT
						: PreferenceHelper.KEY_SWIPE_SETTING_LEFT) : (dy > 0 ? PreferenceHelper.KEY_SWIPE_SETTING_BOTTOM
						: PreferenceHelper.KEY_SWIPE_SETTING_TOP);
				return runSwipe(key);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				runSwipe(PreferenceHelper.KEY_SWIPE_SETTING_LONG_TAP);
			}
		});
		metMessage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	@Override
	protected void initModel() {
		mPostModel = new PostModel(getApplicationContext(), this);
	}

	/**
	 * Runs once from onCreate: an incoming intent fills the screen, else the last message (with
	 * key_start_activity "1") or the default template; key_start_post opens a list to start from.
	 */
	@Override
	protected void initView() {
		initFormatViews((LinearLayout) mllFormatTag, "fa-tag", getString(R.string.format_item_tag));
		initFormatViews((LinearLayout) mllFormatNew, "fa-eraser", getString(R.string.format_item_new));
		initFormatViews((LinearLayout) mllFormatUndo, "fa-undo", getString(R.string.format_item_undo));
		initFormatViews((LinearLayout) mllFormatRedo, "fa-repeat", getString(R.string.format_item_redo));
		initFormatViews((LinearLayout) mllFormatCheckbox, "fa-check-square-o", getString(R.string.format_item_checkbox));
		focus(PreferenceHelper.KEY_FOCUS_DEFAULT);
		if (!loadIntent(getIntent())) {
			PostEntity last = PreferenceHelper.getString(this, PreferenceHelper.KEY_START_ACTIVITY, "0").equals("1")
					? mPostModel.selectLastHistory() : null;
			TemplatesEntity template = mPostModel.getDefaultTemplate();
			if (last != null) {
				fill(last, last.getStatus() == Const.STATUS_DRAFT);
			} else if (template != null) {
				fillTemplate(template);
			}
			String startPost = PreferenceHelper.getString(this, PreferenceHelper.KEY_START_POST, "0");
			if (startPost.equals("1")) {
				startActivityForResult(new Intent(this, TemplateActivity.class), Const.REQUEST_CODE_TEMPLATE_FROM_POST);
			} else if (startPost.equals("2")) {
				startActivityForResult(new Intent(this, FormListActivity.class), Const.REQUEST_CODE_FORM);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadIntent(intent);
	}

	/**
	 * A template shortcut, a form shortcut or the error notice's intent. Returns false for any
	 * other intent.
	 */
	private boolean loadIntent(Intent intent) {
		Object id = intent.getExtras() == null ? null : intent.getExtras().get("intent_key_entity_id");
		if ("intent_action_load_history".equals(intent.getAction())) {
			PostEntity entity = mPostModel.selectHistory(intent.getLongExtra("intent_key_send_request_date", 0));
			if (entity != null) {
				fill(entity, false);
			}
		} else if (id != null && FormListActivity.class.getSimpleName().equals(intent.getStringExtra("intent_key_shortcut_type"))) {
			FormsEntity form = mPostModel.getFormById((Integer) id);
			if (form != null) {
				showFormView(form, null);
			}
		} else if (id != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			TemplatesEntity template = mPostModel.getTemplateById(String.valueOf(id));
			if (template != null) {
				fillTemplate(template);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Puts a post's title, message and images on the screen, the cursor at the end; a draft keeps
	 * its row for later draft saves.
	 */
	private void fill(PostEntity entity, boolean isDraft) {
		mFilling = true;
		metTitle.setText(entity.getTitle());
		metMessage.setText(PostModel.buildHtmlMessage(getApplicationContext(),
				StringUtil.isEmpty(entity.getMessage()) ? "" : entity.getMessage(), metMessage.getTextSize()));
		metMessage.setSelection(metMessage.length());
		mFilling = false;
		entity.loadPaths();
		mImageUris.clear();
		for (int i = 0; i < entity.getImageCnt(); i++) {
			mImageUris.add(entity.getImageUrl(i));
		}
		mDraftSended = isDraft ? entity.getSended() : 0;
		showImageCount();
	}

	/**
	 * Fills the screen from a template, whose tokens act and leave the text:
	 * $ever_notebk[guid@title] picks the notebook, $ime_date / $ime_number / $ime_tel the message
	 * keyboard, and $focus places the message cursor.
	 */
	private void fillTemplate(TemplatesEntity template) {
		PostEntity entity = mPostModel.buildTemplate(template);
		int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		String[] texts = new String[] { entity.getTitle(), entity.getMessage() };
		for (int t = 0; t < texts.length; t++) {
			Matcher notebook = NOTEBOOK_TOKEN.matcher(texts[t]);
			if (notebook.find()) {
				setNotebook(notebook.group(1), notebook.group(2));
			}
			texts[t] = notebook.replaceAll("");
			for (int i = 0; i < IME_TOKENS.length; i++) {
				if (texts[t].contains(IME_TOKENS[i])) {
					inputType = IME_TYPES[i];
					texts[t] = texts[t].replace(IME_TOKENS[i], "");
				}
			}
		}
		int focusAt = texts[1].indexOf(Const.TEMPLATE_FORCUS);
		entity.setTitle(texts[0]);
		entity.setMessage(texts[1].replace(Const.TEMPLATE_FORCUS, ""));
		fill(entity, false);
		metMessage.setRawInputType(inputType);
		if (focusAt >= 0) {
			metMessage.requestFocus();
			metMessage.setSelection(focusAt);
		}
	}

	/**
	 * Makes a notebook the one the next Evernote post goes to, as the notebook stamp does; an empty
	 * guid changes nothing.
	 */
	private void setNotebook(String guid, String title) {
		if (!StringUtil.isEmpty(guid)) {
			PreferenceHelper.saveString(getApplicationContext(), PreferenceHelper.KEY_EVER_DEFAULT_NOTE_BOOK_GUID, guid);
			PreferenceHelper.saveString(getApplicationContext(), PreferenceHelper.KEY_EVER_DEFAULT_NOTE_BOOK_TITLE, title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		addReceiver();
		refreshView();
		showNotification();
	}

	@Override
	protected void onPause() {
		removeReceiver();
		// Leaving the screen with text saves it as a draft while auto save is on.
		if (isFinishing() && PreferenceHelper.getString(this, PreferenceHelper.KEY_AUTO_SAVE, "1").equals("1")
				&& !isEmptyMessage()) {
			saveDraft();
		}
		super.onPause();
	}

	/**
	 * Applies the settings that another screen may have changed: the service switches, the
	 * format toolbar, the stamp bar and the text watcher.
	 */
	private void refreshView() {
		for (int i = 0; i < SNS_TYPES.length; i++) {
			boolean auth = mPostModel.isAuth(SNS_TYPES[i]);
			mcbServices[i].setVisibility(auth ? View.VISIBLE : View.GONE);
			mcbServices[i].setOnCheckedChangeListener(null);
			mcbServices[i].setChecked(auth && mPostModel.loadPostState(SNS_TYPES[i]));
			mcbServices[i].setOnCheckedChangeListener(this);
		}
		mllFormatToolbar.setVisibility(PreferenceHelper.getString(this,
				PreferenceHelper.KEY_COMMON_VISIBLE_FORMAT_TOOLBAR, "0").equals("1") ? View.VISIBLE : View.GONE);
		mMessageWacher.setAutoIndent(PreferenceHelper.getString(this, PreferenceHelper.KEY_AUTO_INDENT, "1").equals("1"));
		mMessageWacher.setIndentTrigger(PreferenceHelper.getString(this, PreferenceHelper.KEY_AUTO_INDENT_TRIGGER,
				PreferenceHelper.AUTO_INDENT_TRIGGER_DEFAULT));
		mMessageWacher.setAutoSave(PreferenceHelper.getString(this, PreferenceHelper.KEY_AUTO_SAVE, "1").equals("1"));
		initStampBar();
	}

	/**
	 * One button a shown stamp, in the stored order. A floating bar lies over the screen at the
	 * stored y; a fixed one sits above the switches.
	 */
	private void initStampBar() {
		mllStamps.removeAllViews();
		for (StampItem item : mPostModel.loadStamp()) {
			if (item.getShow()) {
				FontAwesomeTextBase stamp = new FontAwesomeTextBase(this);
				stamp.setIcon(item.getIcon());
				stamp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				stamp.setPadding(24, 16, 24, 16);
				stamp.setContentDescription(item.getTitle());
				stamp.setTag(item.getItemId());
				stamp.setOnClickListener(this);
				stamp.setOnTouchListener(mStampBarDrag);
				mllStamps.addView(stamp);
			}
		}
		((ViewGroup) mhsvStampBar.getParent()).removeView(mhsvStampBar);
		if (PreferenceHelper.getString(this, PreferenceHelper.KEY_COMMON_STAMPBAR_IS_FLOAT, "0").equals("1")) {
			mflRoot.addView(mhsvStampBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
			mhsvStampBar.setTranslationY(PreferenceHelper.getInt(this, PreferenceHelper.KEY_COMMON_STAMPBAR_IS_FLOAT_Y, 0));
		} else {
			mllStampBarFixed.addView(mhsvStampBar);
			mhsvStampBar.setTranslationY(0);
		}
	}

	/**
	 * Drags the floating stamp bar up and down and keeps its y under
	 * key_common_visible_stampbar_is_float_y. A touch that does not move stays a tap on its stamp.
	 */
	private final View.OnTouchListener mStampBarDrag = new View.OnTouchListener() {
		float mDownY, mBarY;
		boolean mDragging;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mhsvStampBar.getParent() != mflRoot) {
				return false;
			}
			float y = event.getRawY();
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				mDownY = y;
				mBarY = mhsvStampBar.getTranslationY();
				mDragging = false;
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				mDragging |= Math.abs(y - mDownY) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
				if (mDragging) {
					mhsvStampBar.setTranslationY(Math.max(0, Math.min(mBarY + y - mDownY,
							mflRoot.getHeight() - mhsvStampBar.getHeight())));
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP && mDragging) {
				v.setPressed(false);
				PreferenceHelper.saveInteger(getApplicationContext(), PreferenceHelper.KEY_COMMON_STAMPBAR_IS_FLOAT_Y,
						(int) mhsvStampBar.getTranslationY());
			}
			return mDragging;
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		for (int i = 0; i < mcbServices.length; i++) {
			if (mcbServices[i] == button) {
				try {
					mPostModel.sendSwitch(SNS_TYPES[i], isChecked);
				} catch (BridgeValidatorException ex) {
					DialogUtil.showToast(getApplicationContext(), ex.getMessage());
					button.setOnCheckedChangeListener(null);
					button.setChecked(!isChecked);
					button.setOnCheckedChangeListener(this);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mbtnSend) {
			send();
		} else if (v == mbtnHistory) {
			startActivityForResult(new Intent(this, HistoryActivity.class), Const.REQUEST_CODE_HISTORY);
		} else if (v == mbtnTemplate) {
			startActivityForResult(new Intent(this, TemplateActivity.class), Const.REQUEST_CODE_TEMPLATE_FROM_POST);
		} else if (v == mbtnForm) {
			startActivityForResult(new Intent(this, FormListActivity.class), Const.REQUEST_CODE_FORM);
		} else if (v == mbtnSetting) {
			startActivityForResult(new Intent(this, SettingActivity.class), Const.REQURST_CODE_SETTING);
		} else if (v == mbtnTag || v == mllFormatTag) {
			runStamp(PostModel.STAMP_TAG);
		} else if (v == mllFormatNew) {
			runStamp(PostModel.STAMP_CLEAR);
		} else if (v == mllFormatUndo) {
			runStamp(PostModel.STAMP_UNDO);
		} else if (v == mllFormatRedo) {
			runStamp(PostModel.STAMP_REDO);
		} else if (v == mllFormatCheckbox) {
			runStamp(PostModel.STAMP_CHECKBOX);
		} else if (v.getTag() instanceof Integer) {
			runStamp((Integer) v.getTag());
		} else {
			super.onClick(v);
		}
	}

	/**
	 * A swipe or long tap runs the stamp its setting names; "0" runs nothing.
	 */
	private boolean runSwipe(String key) {
		int stampId = Integer.parseInt(PreferenceHelper.getString(this, key, "0"));
		if (stampId > 0) {
			runStamp(stampId);
		}
		return stampId > 0;
	}

	/**
	 * The action of one stamp (PostModel.STAMP_*).
	 */
	protected void runStamp(int stampId) {
		switch (stampId) {
		case PostModel.STAMP_UNDO:
			mMessageWacher.undo(getApplicationContext());
			break;
		case PostModel.STAMP_REDO:
			mMessageWacher.redo(getApplicationContext());
			break;
		case PostModel.STAMP_NOTEBOOK:
			setEverDefaultNotebook(null, null);
			break;
		case PostModel.STAMP_TAG:
			showTagEditer(metMessage.getText().toString());
			break;
		case PostModel.STAMP_CHECKBOX:
			insertMsg(PostModel.buildHtmlMessage(getApplicationContext(), mPostModel.getEverCheckBoxStatusTag(),
					metMessage.getTextSize()));
			break;
		case PostModel.STAMP_TIME:
			insertMsg(mPostModel.parseTemplate("$ts"));
			break;
		case PostModel.STAMP_DATE:
			insertMsg(mPostModel.parseTemplate("$dt"));
			break;
		case PostModel.STAMP_DATETIME:
			insertMsg(mPostModel.parseTemplate("$dts"));
			break;
		case PostModel.STAMP_FONTSIZE:
			mllFontSize.setVisibility(mllFontSize.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case PostModel.STAMP_SAVE:
			saveDraft();
			focus(PreferenceHelper.KEY_FOCUS_SAVE_AFTER);
			break;
		case PostModel.STAMP_POST:
			send();
			break;
		case PostModel.STAMP_CLEAR:
			clear();
			break;
		case PostModel.STAMP_CAMERA:
			startActivityForResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), Const.REQUEST_CODE_PICK_CAMERA);
			break;
		case PostModel.STAMP_ALBUM:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Const.REQUEST_CODE_PICK_IMAGE);
			break;
		default:
			break;
		}
	}

	/**
	 * Inserts at the message's cursor, replacing a selection.
	 */
	private void insertMsg(CharSequence text) {
		int start = Math.max(metMessage.getSelectionStart(), 0);
		int end = Math.max(metMessage.getSelectionEnd(), 0);
		metMessage.getText().replace(Math.min(start, end), Math.max(start, end), text);
	}

	/**
	 * key_focus_default and key_focus_save_after: "0" the message, "1" the title, "2" neither.
	 */
	private void focus(String key) {
		String value = PreferenceHelper.getString(this, key, "0");
		if (value.equals("0")) {
			metMessage.requestFocus();
			metMessage.setSelection(metMessage.getText().length());
		} else if (value.equals("1")) {
			metTitle.requestFocus();
		}
	}

	private void clear() {
		mImageUris.clear();
		mDraftSended = 0;
		metTitle.setText("");
		metMessage.setText("");
		showImageCount();
	}

	private boolean isEmptyMessage() {
		return metTitle.getText().length() == 0 && metMessage.getText().length() == 0 && mImageUris.isEmpty();
	}

	private void showImageCount() {
		mtvImageCount.setText(mImageUris.isEmpty() ? "" : getString(R.string.image_count, mImageUris.size()));
	}

	/**
	 * The screen as a post: the send switches and the images with their file paths, which the
	 * requests read.
	 */
	private PostEntity formToEntity() {
		PostEntity entity = mPostModel.getEntity();
		entity.setTitle(metTitle.getText().toString());
		entity.setMessage(mPostModel.formMsgToEntity(metMessage));
		for (Uri uri : mImageUris) {
			entity.addImageUri(uri);
			entity.addImageInfo(getContentResolver(), uri);
		}
		entity.setPostTwitter(mcbServices[0].isChecked());
		entity.setPostFaceBook(mcbServices[1].isChecked());
		entity.setPostEvernote(mcbServices[2].isChecked());
		entity.setPostOnenote(mcbServices[3].isChecked());
		entity.setPostMixi(mcbServices[4].isChecked());
		return entity;
	}

	private void saveDraft() {
		try {
			if (mDraftSended == 0) {
				mDraftSended = System.currentTimeMillis();
			}
			PostEntity entity = formToEntity();
			entity.setSended(mDraftSended);
			mPostModel.saveDraft(entity);
		} catch (Exception ex) {
			ex.printStackTrace();
			DialogUtil.showToast(getApplicationContext(), R.string.err_save);
		}
	}

	/**
	 * A post needs text or an image and one switched-on service; key_common_send_confirm "1" asks
	 * first.
	 */
	protected void send() {
		try {
			if (metMessage.getText().toString().trim().length() == 0 && mImageUris.isEmpty()) {
				throw new BridgeValidatorException(getString(R.string.err_input_message));
			}
			boolean anyService = false;
			for (CheckBox cb : mcbServices) {
				anyService |= cb.isChecked();
			}
			if (!anyService) {
				throw new BridgeValidatorException(getString(R.string.err_select_sns));
			}
			if (PreferenceHelper.getString(this, PreferenceHelper.KEY_COMMON_SEND_CONFIRM, "0").equals("1")) {
				DialogUtil.showConfirm(this, R.string.confirm_send, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						post();
					}
				});
			} else {
				post();
			}
		} catch (BridgeValidatorException ex) {
			DialogUtil.showToast(getApplicationContext(), ex.getMessage());
		}
	}

	/**
	 * Saves the history row (the draft's own row when there is one) and starts one request a
	 * switched-on service. Afterwards the text is
	 * kept (key_common_send_hold "1") or cleared, shared (key_common_send_share "1"), and the app
	 * closes once every result is in (key_common_send_quit "1").
	 */
	private void post() {
		try {
			PostEntity entity = formToEntity();
			mPostModel.save(entity, mDraftSended);
			App.mSendCnt = mPostModel.Post(entity, this);
			String text = metMessage.getText().toString();
			if (PreferenceHelper.getString(this, PreferenceHelper.KEY_COMMON_SEND_HOLD, "0").equals("0")) {
				clear();
			}
			mDraftSended = 0;
			if (PreferenceHelper.getString(this, PreferenceHelper.KEY_COMMON_SEND_SHARE, "0").equals("1")) {
				Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
				startActivity(Intent.createChooser(share, getString(R.string.share_title)));
			}
			mQuitAfterSend = PreferenceHelper.getString(this, PreferenceHelper.KEY_COMMON_SEND_QUIT, "1").equals("1");
			focus(PreferenceHelper.KEY_FOCUS_SAVE_AFTER);
		} catch (Exception ex) {
			ex.printStackTrace();
			DialogUtil.showToast(getApplicationContext(), ex.getMessage());
		}
	}

	@Override
	protected void sendComplete(RequestBase aRequestBase, String aMsg) {
		quitIfDone();
	}

	/**
	 * Marks the history row failed and shows the error notice, which reopens the post here.
	 */
	@Override
	protected void sendError(RequestBase aRequestBase, long aResendID, String aMsg) throws Exception {
		String snsName = RequestBase.getSnsName(getApplicationContext(), aRequestBase.getSessionKey());
		mPostModel.updateHistoryError(snsName, aResendID, aMsg);
		mPostModel.showErrorNotice(snsName, aResendID, aMsg);
		quitIfDone();
	}

	private void quitIfDone() {
		if (App.mSendCnt < 1 && mQuitAfterSend) {
			finish();
		}
	}

	@Override
	protected void setFontSize(int fontSize, boolean aIsSave) {
		super.setFontSize(fontSize, aIsSave);
		metTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		metMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
	}

	/**
	 * Back with something written asks first while key_common_quit_confirm is "1".
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& !isEmptyMessage()
				&& PreferenceHelper.getString(this, PreferenceHelper.KEY_COMMON_QUIT_CONFIRM, "1").equals("1")) {
			DialogUtil.showConfirm(this, R.string.confirm_quit_post, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case Const.REQURST_TAGS:
			pickTags(data, metMessage);
			break;
		case Const.REQUEST_CODE_HISTORY:
			PostEntity entity = (PostEntity) data.getSerializableExtra("intent_key_entity");
			fill(entity, entity.getStatus() == Const.STATUS_DRAFT);
			break;
		case Const.REQUEST_CODE_TEMPLATE_FROM_POST:
			fillTemplate((TemplatesEntity) data.getSerializableExtra("intent_key_entity"));
			break;
		case Const.REQUEST_CODE_FORM:
			if (!data.hasExtra("intent_key_send_request_msg")) {
				showFormView((FormsEntity) data.getSerializableExtra("intent_key_entity"), null);
				break;
			}
			// A form filled from the list: the list hands on the form's own result.
		case Const.REQUEST_CODE_FORM_VIEW:
			setNotebook(data.getStringExtra("intent_key_notebook_id"), data.getStringExtra("intent_key_notebook_title"));
			insertMsg(data.getStringExtra("intent_key_send_request_msg"));
			if (data.getBooleanExtra("intent_key_send_request_post", false)) {
				send();
			}
			break;
		case Const.REQUEST_CODE_PICK_IMAGE:
			addImage(data.getData());
			break;
		case Const.REQUEST_CODE_PICK_CAMERA:
			addImage(saveCameraImage((Bitmap) data.getExtras().get("data")));
			break;
		default:
			break;
		}
	}

	private void addImage(Uri uri) {
		if (uri != null) {
			mImageUris.add(uri);
			showImageCount();
		}
	}

	/**
	 * The camera hands back its picture as a bitmap; it is kept as a file so the requests can
	 * upload it.
	 */
	private Uri saveCameraImage(Bitmap bitmap) {
		File file = new File(getFilesDir(), "camera_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			return Uri.fromFile(file);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
