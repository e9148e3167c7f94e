/*
 * Runs a screen for creating or editing a message template with a name, a title and a message
 * body, where the title and body take placeholder tokens typed in at the cursor. initView reads an
 * optional TemplatesEntity from the launching intent to choose insert or update mode and fill the
 * form, then attaches the change watchers and draws the toolbar items. Clicks go through onClick
 * to insertMsg, which replaces the selection of whichever of the title or message field has focus.
 * Saving validates the form, copies it into the entity and hands it to PostModel. Any text change
 * sets misEdit, which makes the back key ask for confirmation.
 */
package net.calretor.bridge.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import net.calretor.bridge.App;
import net.calretor.bridge.R;
import net.calretor.bridge.entities.TemplatesEntity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.request.listener.OnEverSelectListener;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.text.EditTextWacher;
import net.calretor.bridge.util.text.EditTextWacherListener;
import net.calretor.framework.app.view.ViewHelper;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

public class TemplateEditActivity extends BridgeActivityBase implements View.OnClickListener, View.OnLongClickListener{
	/**
	 * Modes chosen by setIntent: insert when the intent carries no entity, update when it does;
	 * actionEntry picks addTemplate or updateTemplate from this.
	 */
	public final static int MODE_INSERT =1;
	public final static int MODE_UPDATE =2;
	
	/**
	 * Entity being edited; null in insert mode until formToEntity creates one. formToEntity sets
	 * only name, title and message, so any other field of a loaded entity is saved back as it was
	 * loaded.
	 */
	TemplatesEntity mTemplateEntity;

	FontAwesomeTextBase mbtnEntry;
	EditText metTemplateName, metTitle, metMessage;
	
	
	Button
		mbtnFormatDateFormatReturn,
		mbtnFormatImeDate,
		mbtnFormatImeNumber,
		mbtnFormatImeTel,
		mbtnFormatDate,
		mbtnFormatDateTime,
		mbtnFormatDateFormat,mbtnFormatEverNoteBook,
		mbtnFormatTime,
		mbtnFormatForcus,
		mbtnFormatWeek,
		mbtnFormatModel,mbtnFormatBrand,mbtnFormatOS,
		mbtnFormatFreeMemory,
		mbtnFormatTotalSpace,mbtnFormatTotalSpaceEx,mbtnFormatFreeSpace,mbtnFormatFreeSpaceEx;
	LinearLayout mllFormatTag;

	protected int mMode = MODE_INSERT;

	/**
	 * Undo/redo helpers for the title and message fields; getCurrentWatcher returns one of them by
	 * focus for undo, redo, clear and Spanned inserts.
	 */
	private EditTextWacher mTitleWacher;
	private EditTextWacher mMessageWacher;

	LinearLayout
		mllFormatNew,
		mllFormatRedo,
		mllFormatCheckbox, mllFormatUndo;
	FontAwesomeTextBase mibtnHelp;
	LinearLayout mllFormatMainTag, mllFormatMainTagDateFormat;
	Button
		mbtnFormatDateFormat_y,
		mbtnFormatDateFormat_M,
		mbtnFormatDateFormat_MM,
		mbtnFormatDateFormat_d,
		mbtnFormatDateFormat_dd,
		mbtnFormatDateFormat_E,
		mbtnFormatDateFormat_a,
		mbtnFormatDateFormat_H,
		mbtnFormatDateFormat_K,
		mbtnFormatDateFormat_m,
		mbtnFormatDateFormat_s,
		mbtnFormatDateFormat_S;
	/**
	 * Set by the text watchers on any edit of the name, title or message; dispatchKeyEvent reads
	 * it to decide whether back needs a confirmation.
	 */
	boolean misEdit = false;

	public TemplateEditActivity() {
		super(R.layout.template_editer);
	}
	
	/**
	 * Lets a subclass supply its own layout; isValidPremiumUser treats such subclasses differently
	 * from this exact class.
	 */
	public TemplateEditActivity(int layoutRid) {
		super(layoutRid);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToast();
	}
	

	@Override
	protected void bindView() {
		mbtnEntry = (FontAwesomeTextBase)findViewById(R.id.btnEntry);
		metTemplateName = (EditText)findViewById(R.id.etTemplateName);
		metTitle =(EditText)findViewById(R.id.etTitle);
		metMessage = (EditText)findViewById(R.id.etMessage);
		mbtnFormatDateFormatReturn = (Button)findViewById(R.id.btnFormatDateFormatReturn);
		mbtnFormatImeDate = (Button)findViewById(R.id.btnFormatImeDate);
		mbtnFormatImeNumber = (Button)findViewById(R.id.btnFormatImeNumber);
		mbtnFormatImeTel = (Button)findViewById(R.id.btnFormatImeTel);
		mbtnFormatDate = (Button)findViewById(R.id.btnFormatDate);
		mbtnFormatDateTime = (Button)findViewById(R.id.btnFormatDateTime);
		mbtnFormatDateFormat = (Button)findViewById(R.id.btnFormatDateFormat);
		mbtnFormatTime = (Button)findViewById(R.id.btnFormatTime);
		mbtnFormatForcus = (Button)findViewById(R.id.btnFormatForcus);
		mbtnFormatWeek = (Button)findViewById(R.id.btnFormatWeek);mbtnFormatModel = (Button)findViewById(R.id.btnFormatModel);
		mbtnFormatBrand = (Button)findViewById(R.id.btnFormatBrand);mbtnFormatOS = (Button)findViewById(R.id.btnFormatOS);
		mbtnFormatFreeMemory = (Button)findViewById(R.id.btnFormatFreeMemory);
		mbtnFormatTotalSpace = (Button)findViewById(R.id.btnFormatTotalSpace);mbtnFormatTotalSpaceEx = (Button)findViewById(R.id.btnFormatTotalSpaceEx);
		mbtnFormatFreeSpace = (Button)findViewById(R.id.btnFormatFreeSpace);mbtnFormatFreeSpaceEx = (Button)findViewById(R.id.btnFormatFreeSpaceEx);
		
		// Each toolbar item is an included layout, and the clickable view is its inner llRoot.
		// Listeners go on that inner view, and onClick and onLongClick compare against these same
		// references.
		mllFormatTag = (LinearLayout)findViewById(R.id.llFormatTag).findViewById(R.id.llRoot);

		mllFormatNew = (LinearLayout)findViewById(R.id.llFormatNew).findViewById(R.id.llRoot);
		mllFormatRedo = (LinearLayout)findViewById(R.id.llFormatRedo).findViewById(R.id.llRoot);
		mllFormatCheckbox = (LinearLayout)findViewById(R.id.llFormatCheckbox).findViewById(R.id.llRoot);
		mllFormatUndo = (LinearLayout)findViewById(R.id.llFormatUndo).findViewById(R.id.llRoot);
		
		mibtnHelp  = (FontAwesomeTextBase)findViewById(R.id.ibtnHelp);
		
		mllFormatMainTag =(LinearLayout)findViewById(R.id.llFormatMainTag);
		mllFormatMainTagDateFormat = (LinearLayout)findViewById(R.id.llFormatMainTagDateFormat);
		
		mbtnFormatDateFormat_y = (Button)findViewById(R.id.btnFormatDateFormat_y);
		mbtnFormatDateFormat_M = (Button)findViewById(R.id.btnFormatDateFormat_M);
		mbtnFormatDateFormat_MM = (Button)findViewById(R.id.btnFormatDateFormat_MM);
		mbtnFormatDateFormat_d = (Button)findViewById(R.id.btnFormatDateFormat_d);
		mbtnFormatDateFormat_dd = (Button)findViewById(R.id.btnFormatDateFormat_dd);
		mbtnFormatDateFormat_E = (Button)findViewById(R.id.btnFormatDateFormat_E);
		mbtnFormatDateFormat_a = (Button)findViewById(R.id.btnFormatDateFormat_a);
		mbtnFormatDateFormat_H = (Button)findViewById(R.id.btnFormatDateFormat_H);
		mbtnFormatDateFormat_K = (Button)findViewById(R.id.btnFormatDateFormat_K);
		mbtnFormatDateFormat_m = (Button)findViewById(R.id.btnFormatDateFormat_m);
		mbtnFormatEverNoteBook = (Button)findViewById(R.id.btnFormatEverNoteBook);
		mbtnFormatDateFormat_s = (Button)findViewById(R.id.btnFormatDateFormat_s);
		mbtnFormatDateFormat_S = (Button)findViewById(R.id.btnFormatDateFormat_S);
	}

	@Override
	protected void bindListener() {
		mbtnHeaderOk.setOnClickListener(this);
		
		mllFormatTag.setOnClickListener(this);
		mllFormatNew.setOnClickListener(this);
		mllFormatRedo.setOnClickListener(this);
		mllFormatCheckbox.setOnClickListener(this);
		mllFormatUndo.setOnClickListener(this);
		// Long presses on the toolbar items show hint toasts, and on the checkbox item they also
		// toggle its state; see onLongClick.
		mllFormatTag.setOnLongClickListener(this);
		mllFormatNew.setOnLongClickListener(this);
		mllFormatRedo.setOnLongClickListener(this);
		mllFormatUndo.setOnLongClickListener(this);
		
		mllFormatCheckbox.setOnLongClickListener(this);
		
		
		mbtnEntry.setOnClickListener(this);
		mbtnFormatDate.setOnClickListener(this);
		mbtnFormatImeDate.setOnClickListener(this);
		mbtnFormatImeNumber.setOnClickListener(this);
		mbtnFormatImeTel.setOnClickListener(this);
		mbtnFormatDateFormatReturn.setOnClickListener(this);
		mbtnFormatDateTime.setOnClickListener(this);
		mbtnFormatDateFormat.setOnClickListener(this);
		mbtnFormatTime.setOnClickListener(this);
		mbtnFormatForcus.setOnClickListener(this);
		mbtnFormatWeek.setOnClickListener(this);mbtnFormatBrand.setOnClickListener(this);
		mbtnFormatModel.setOnClickListener(this);
		mbtnFormatOS.setOnClickListener(this);
		mbtnFormatFreeMemory.setOnClickListener(this);
		mbtnFormatTotalSpace.setOnClickListener(this);
		mbtnFormatTotalSpaceEx.setOnClickListener(this);
		mbtnFormatFreeSpace.setOnClickListener(this);
		mbtnFormatFreeSpaceEx.setOnClickListener(this);
		
		mbtnFormatDateFormat_y.setOnClickListener(this);
		mbtnFormatDateFormat_M.setOnClickListener(this);
		mbtnFormatDateFormat_MM.setOnClickListener(this);
		mbtnFormatDateFormat_d.setOnClickListener(this);
		mbtnFormatDateFormat_dd.setOnClickListener(this);
		mbtnFormatDateFormat_E.setOnClickListener(this);
		mbtnFormatDateFormat_a.setOnClickListener(this);
		mbtnFormatDateFormat_H.setOnClickListener(this);
		mbtnFormatDateFormat_K.setOnClickListener(this);
		mbtnFormatDateFormat_m.setOnClickListener(this);
		mbtnFormatEverNoteBook.setOnClickListener(this);
		mbtnFormatDateFormat_s.setOnClickListener(this);
		mbtnFormatDateFormat_S.setOnClickListener(this);
		mibtnHelp.setOnClickListener(this);
	}

	/**
	 * Registers change listeners on all three fields and focus listeners on the title and message.
	 * initView calls this only after the form has been filled, so loading an entity does not set
	 * misEdit.
	 */
	private void bindTextWacher(){
		mTitleWacher = new EditTextWacher(metTitle);
		metTitle.addTextChangedListener(mTitleWacher);
		metTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				visibleEntryAction(hasFocus, v);
			}
		});

		mTitleWacher.setOnTextChanged(new EditTextWacherListener() {
			@Override
			public void textChanged(EditText view, int start, int before,
					int changeCount, int charSize) {
				misEdit = true;
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mMessageWacher = new EditTextWacher(metMessage);
		mMessageWacher.setOnTextChanged(new EditTextWacherListener() {
			@Override
			public void textChanged(EditText view, int start, int before,
					int changeCount, int charSize) {
				misEdit = true;
			}
			@Override
			public void afterTextChanged(Editable s) {}});
		metMessage.addTextChangedListener(mMessageWacher);
		metMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				visibleEntryAction(hasFocus, v);
				
				
			}
		});
		// The template name gets a plain TextWatcher with no undo history; it only marks the form
		// as edited.
		metTemplateName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				misEdit = true;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	/**
	 * Gaining focus hides the help icon; only the message field also shows the checkbox item and
	 * the entry button. Losing focus on either field hides both and shows help again.
	 */
	private void visibleEntryAction(boolean hasFocus, View v) {
		if(hasFocus) {
			mibtnHelp.setVisibility(View.GONE);
			if(v == metMessage){
				ViewHelper.animationVisible(mllFormatCheckbox);
				ViewHelper.animationVisible(mbtnEntry);
			} 
		} else {
			ViewHelper.animationHide(mbtnEntry);
			ViewHelper.animationHide(mllFormatCheckbox);
			mibtnHelp.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void initView() {
		mbtnHeaderOk.setVisibility(View.VISIBLE);
		setTitleHeader(R.string.title_template_edit);
		// Must run before bindTextWacher: entityToForm calls setText, and with the watchers
		// already attached the loaded values would count as user edits.
		setIntent();
		bindTextWacher();
		
		initFormatViews(mllFormatTag, "fa-tag", getString(R.string.format_item_tag)); 
		initFormatViews(mllFormatNew, "fa-eraser", getString(R.string.format_item_new)); 
		initFormatViews(mllFormatUndo, "fa-undo", getString(R.string.format_item_undo)); 
		initFormatViews(mllFormatRedo, "fa-repeat", getString(R.string.format_item_redo)); 
		
		// The checkbox icon mirrors the stored status: the off drawable gives an empty square, any
		// other value a checked square.
		int everCheckBoxStatus = mPostModel.getEverCheckBoxStatusRid();
		String facheck = "fa-check-square-o";
		if(everCheckBoxStatus==R.drawable.btn_checkbox_off) {
			facheck = "fa-square-o";
			
		}
		initFormatViews(mllFormatCheckbox, facheck, getString(R.string.format_item_checkbox));
		
		// Run for its side effect: when the template limit is reached, the alert it shows finishes
		// the screen once dismissed.
		if(!isValidPremiumUser()) {
		}
	}
	@Override
	protected void onResume() {
		super.onResume();

	}
	/**
	 * The premium check is skipped only for this exact class in update mode, so inserts and every
	 * subclass are checked. A non-premium user always gets false, but the finishing alert appears
	 * only when at least one template already exists. With zero templates the result is false and
	 * the screen stays open.
	 */
	private boolean isValidPremiumUser() {
		if(!getClass().getSimpleName().equals(TemplateEditActivity.class.getSimpleName())
				|| mMode != MODE_UPDATE) {
			if(!PreferenceHelper.isPremiumUser()) {
				int cnt = mPostModel.selectTemplateCnt();
				if(cnt>=1) {
					DialogUtil.showAlert(this, R.string.premium_limit_add_template, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
				}
				return false;
			}
		}
		return true;
	}

	@Override
	protected void initModel() {
		// Default model built from the application context only; insertEverNoteBook swaps in one
		// that also receives this activity.
		mPostModel = new PostModel(getApplicationContext());
	}
	/**
	 * Inserts an Evernote notebook token. The account must have Evernote posting set up and a
	 * field must have focus, otherwise a toast explains why. The token goes in only after a
	 * notebook is picked in the listener.
	 */
	private void insertEverNoteBook() {
		mPostModel = new PostModel(getApplicationContext(), this);
		boolean isPost = mPostModel.loadPostState(PostModel.SNS_TYPE_EVERNOTE);
		if(!isPost) {
			DialogUtil.showToast(getApplicationContext(), R.string.select_sns_ever);
		} else {
			EditText et = getCurrentEditText();
			if(et==null) {
				DialogUtil.showToast(getApplicationContext(), R.string.select_template_item);
			}else {
				setEverDefaultNotebook(null, null, new OnEverSelectListener() {
					@Override
					public void onSelect(String name, String guid) {
						// Worked example in an empty field: inserting the 14-character token
						// leaves the cursor at 14, which is moved back to 13 between the brackets.
						// Inserting "g@n" moves it to 16, and +1 puts it at 17, after the closing
						// bracket. This relies on the cursor ending up after inserted text.
						insertMsg("$ever_notebk[]");
						EditText et = getCurrentEditText();
						if(et==null) {
							DialogUtil.showToast(getApplicationContext(), R.string.select_template_item);
						} else {
							// move the cursor inside the brackets of $ever_notebk[]
							et.setSelection(et.getSelectionEnd() - 1);
							insertMsg(guid + "@" + name);
							et.setSelection(et.getSelectionEnd() + 1);
						}
					}
				});
			}
		}
	}

	/**
	 * Returns true every time so that a long press is consumed and onClick does not also fire for
	 * the same view.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(v==mllFormatTag) {
			DialogUtil.showToast(getApplicationContext(), 
					R.string.format_hint_item_tag, Gravity.NO_GRAVITY, Gravity.CENTER);
		} else if(v==mllFormatNew) {
			DialogUtil.showToast(getApplicationContext(), 
					R.string.format_hint_item_new, Gravity.NO_GRAVITY, Gravity.CENTER);
		} else if(v==mllFormatUndo) {
			DialogUtil.showToast(getApplicationContext(), 
					R.string.format_hint_item_undo, Gravity.NO_GRAVITY, Gravity.CENTER);
		} else if(v==mllFormatRedo) {
			DialogUtil.showToast(getApplicationContext(), 
					R.string.format_hint_item_redo, Gravity.NO_GRAVITY, Gravity.CENTER);
		} else if(v==mllFormatCheckbox) {
			// App.mShowHintCheckboxCnt is a counter on App; the hint shows only while the
			// incremented count stays below 2. If it starts at 0, that is the first long press
			// only.
			App.mShowHintCheckboxCnt++;
			if(App.mShowHintCheckboxCnt<2) {
				DialogUtil.showToast(getApplicationContext(), 
						R.string.format_hint_item_checkbox, Gravity.NO_GRAVITY, Gravity.CENTER);
			}
			
			
			// The model toggles and stores the status and returns the drawable for the new state.
			// The icon is redrawn from it, and a checkbox image in that state is then inserted at
			// the cursor.
			int everCheckBoxStatus = mPostModel.toggleEverCheckBoxStatus();
			String facheck = "fa-check-square-o";
			if(everCheckBoxStatus==R.drawable.btn_checkbox_off) {
				facheck = "fa-square-o";
			}
			initFormatViews(mllFormatCheckbox, facheck, getString(R.string.format_item_checkbox));
			actionFormaterCheckbox(v);
		}
		
		
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its own views first; the chain below then matches this screen's
		// views by identity.
		super.onClick(v);
		if(v==mbtnHeaderOk){
			actionEntry();
		} else if(v==mbtnEntry) {
			actionEntry();
		} else if(v==mibtnHelp) {
			showInformation(R.string.dialog_title_info, R.string.template_input_help);
		} else if(v == mbtnFormatDateFormatReturn){
			// Returns from the date-format letter panel to the main toolbar; the back key does the
			// same.
			hideDateFormatItems();
		} else if(v== mbtnFormatDateFormat_y) {
			insertDateFormat("y");
		}else if(v== mbtnFormatDateFormat_M) {
			insertDateFormat("M");
		}else if(v== mbtnFormatDateFormat_MM) {
			insertDateFormat("MM");
		}else if(v== mbtnFormatDateFormat_d) {
			insertDateFormat("d");
		}else if(v== mbtnFormatDateFormat_dd) {
			insertDateFormat("dd");
		}else if(v== mbtnFormatDateFormat_E) {
			insertDateFormat("E");
		}else if(v== mbtnFormatDateFormat_a) {
			insertDateFormat("a");
		}else if(v== mbtnFormatDateFormat_H) {
			insertDateFormat("H");
		}else if(v== mbtnFormatDateFormat_K) {
			insertDateFormat("K");
		}else if(v== mbtnFormatDateFormat_m) {
			insertDateFormat("m");
		}else if(v== mbtnFormatEverNoteBook) {
			insertEverNoteBook();
		}else if(v== mbtnFormatDateFormat_s) {
			insertDateFormat("s");
		}else if(v== mbtnFormatDateFormat_S) {
			insertDateFormat("S");
		} else if(v == mbtnFormatForcus) {
			insertFormatForcus(v);
		} else if(v == mbtnFormatImeDate) {
			insertFormatImeDate(v);
		}else if(v == mbtnFormatImeNumber) {
			insertFormatImeNumber(v);
		}else if(v == mbtnFormatImeTel) {
			insertFormatImeTel(v);
		}else if(v == mbtnFormatDateFormat) {
			insertFormatDateFormat(v);
		}else if(v == mbtnFormatDate) {
			insertFormatDate(v);
		}else if(v == mbtnFormatDateTime) {
			insertFormatDateTime(v);
		}else if(v == mbtnFormatTime) {
			insertFormatTime(v);
		}else if(v == mbtnFormatWeek) {
			insertMsg("$week");
		}else if(v == mbtnFormatBrand) {
			insertMsg("$brand");
		}else if(v == mbtnFormatModel) {
			insertMsg("$model");
		}else if(v == mbtnFormatOS) {
			insertMsg("$os");
		}else if(v == mbtnFormatFreeMemory) {
			insertMsg("$fmemory");
		}else if(v == mbtnFormatTotalSpace) {
			insertMsg("$totalspace");
		}else if(v == mbtnFormatTotalSpaceEx) {
			insertMsg("$totalsdspace");
		}else if(v == mbtnFormatFreeSpace) {
			insertMsg("$fspace");
		}else if(v == mbtnFormatFreeSpaceEx) {
			insertMsg("$fsdspace");
		}else if(v==mllFormatTag){
			actionFormaterTag(v);
		}else if(v==mllFormatCheckbox){
			actionFormaterCheckbox(v);
		}else if(v==mllFormatNew){
			actionFormaterNew(v);
		}else if(v==mllFormatUndo){
			actionFormaterUndo(v);
		}else if(v==mllFormatRedo){
			actionFormaterRedo(v);
		}
	}
	/**
	 * On validation failure nothing is saved and validate has already flashed the empty fields. On
	 * success the result is RESULT_OK and the screen closes. If the model throws, a long toast
	 * shows the exception message and the screen stays open so the input is kept.
	 */
	private void actionEntry() {
		if(validate()){
			TemplatesEntity entity = formToEntity();
			try{
				if(mMode == MODE_INSERT){
					mPostModel.addTemplate(entity);
				} else {
					mPostModel.updateTemplate(entity);
				}
				setResult(RESULT_OK);
				finish();
			} catch(Exception ex) {
				Toast.makeText(this, "2131099913:" + ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Opens the tag editor seeded with the current message text; the chosen tags come back through
	 * onActivityResult.
	 */
	private void actionFormaterTag(View v) {
		String msg = metMessage.getText().toString();
		showTagEditer(msg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful tag-picker result is handled, and the tags always go into the message
		// field whatever has focus.
		if(requestCode==Const.REQURST_TAGS && resultCode==RESULT_OK) {
			pickTags(data, metMessage);
		}
	}
	
	private void actionFormaterRedo(View v) {
		EditTextWacher watcher = getCurrentWatcher();
		if(watcher!=null){
			watcher.redo(getApplicationContext());
		}
	}

	/**
	 * Message focus is checked first. When neither field is focused the result is null, and undo,
	 * redo and clear then do nothing without a toast, unlike insertMsg.
	 */
	private EditTextWacher getCurrentWatcher() {
		EditTextWacher watcher = null;
		if(metMessage.isFocused()){
			watcher = mMessageWacher;
		} else if (metTitle.isFocused()) {
			watcher = mTitleWacher;
		} else {
			watcher = null;
		}
		return watcher;
	}

	private void actionFormaterUndo(View v) {
		EditTextWacher watcher = getCurrentWatcher();
		if(watcher!=null){
			watcher.undo(getApplicationContext());
		}
	}

	/**
	 * Clears the focused field through setText, so its watcher sees the change and misEdit is set.
	 */
	private void actionFormaterNew(View v) {
		EditTextWacher watcher = getCurrentWatcher();
		if(watcher!=null){
			watcher.getEditText().setText("");
		}
	}

	private void insertFormatTime(View v) {
		insertMsg("$ts");
	}

	
	/**
	 * Date-format letters are inserted as typed. They go inside the brackets of a $df[] token,
	 * where insertFormatDateFormat left the cursor.
	 */
	private void insertDateFormat(String df) {
		insertMsg(df);
	}

	private void insertFormatDateTime(View v) {
		insertMsg("$dts");
	}

	/**
	 * Example: with "A" and the cursor at 1, the field becomes "A$df[]" and the cursor moves from
	 * 6 back to 5. Tapping y and then dd gives "A$df[ydd]". The toolbar switches to the letter
	 * panel only when a field had focus.
	 */
	private void insertFormatDateFormat(View v) {
		insertMsg("$df[]");
		
		EditText et = getCurrentEditText();
		if(et==null) {
			DialogUtil.showToast(getApplicationContext(), R.string.select_template_item);
		} else {
			// move the cursor inside the brackets of $df[]
			et.setSelection(et.getSelectionEnd() - 1);
			
			ViewHelper.animationHide(mllFormatMainTag);
			ViewHelper.animationVisible(mllFormatMainTagDateFormat);
		}
		
	}

	private void hideDateFormatItems() {
		ViewHelper.animationHide(mllFormatMainTagDateFormat);
		ViewHelper.animationVisible(mllFormatMainTag);
	}
	/**
	 * Only ACTION_DOWN of the back key is intercepted. An open letter panel is closed first.
	 * Otherwise unsaved edits trigger a confirm dialog whose positive button finishes the screen.
	 * Returning true stops the default back handling; in every other case the event passes to the
	 * base class.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				if(mllFormatMainTagDateFormat.getVisibility() == View.VISIBLE) {
					hideDateFormatItems();
					return true;
				}
				
				if(misEdit) {
					DialogUtil.showConfirm(this, R.string.template_quit_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private void insertFormatDate(View v) {
		insertMsg("$dt");
	}

	private void insertFormatForcus(View v) {
		insertMsg("$focus");
	}
	private void insertFormatImeDate(View v) {
		insertMsg("$ime_date");
	}

	private void insertFormatImeNumber(View v) {
		insertMsg("$ime_number");
	}

	private void insertFormatImeTel(View v) {
		insertMsg("$ime_tel");
	}
	/**
	 * Returns the focused field among title and message, or null; the template name field never
	 * receives inserted tokens.
	 */
	private EditText getCurrentEditText() {
		EditText editText = null;
		if(metMessage.isFocused()){
			editText = metMessage;
		} else if (metTitle.isFocused()) {
			editText = metTitle;
		} else {
			editText = null;
		}
		return editText;
	}
	/**
	 * Replaces the current selection with the text; with a collapsed cursor, start equals end and
	 * this is a plain insert. min and max are needed because the selection start can lie after its
	 * end when selecting backwards.
	 */
	private void insertMsg(String msg) {
		EditText et = getCurrentEditText();;
		if(et==null) {
			DialogUtil.showToast(getApplicationContext(), R.string.select_template_item);
		} else {
			int start = et.getSelectionStart();
			int end = et.getSelectionEnd();
			Editable editable = et.getText();
			editable.replace(Math.min(start, end), Math.max(start, end),msg);
		}
	}
	/**
	 * Spanned variant used for checkbox images. It finds the field through its watcher, and with
	 * no focused field it does nothing and shows no toast.
	 */
	private void insertMsg(Spanned replaceText) {
		EditTextWacher watcher = getCurrentWatcher();
		if(watcher!=null){
			EditText ed = watcher.getEditText();
			int start = ed.getSelectionStart();
			int end = ed.getSelectionEnd();
			Editable editable = ed.getText();
			editable.replace(Math.min(start, end), Math.max(start, end),replaceText);
		}
	}
	/**
	 * Reuses the loaded entity in update mode so the same object is updated. Name and title are
	 * copied as plain text, while the message is read by PostModel.formMsgToEntity rather than
	 * getText.
	 */
	private TemplatesEntity formToEntity() {
		if(mTemplateEntity == null) {
			mTemplateEntity = new TemplatesEntity();
		}
		String templateName = metTemplateName.getText().toString();
		String title= metTitle.getText().toString();
		String msg = mPostModel.formMsgToEntity(metMessage);

		mTemplateEntity.setName(templateName);
		mTemplateEntity.setTitle(title);
		mTemplateEntity.setMessage(msg);
		
		return mTemplateEntity;
	}
	
	/**
	 * The entity is passed as a Serializable extra under "intent_key_entity"; its presence alone
	 * decides the mode.
	 */
	private void setIntent() {

		mTemplateEntity = (TemplatesEntity)getIntent().getSerializableExtra("intent_key_entity");
		if(mTemplateEntity==null){
			mMode = MODE_INSERT;
		} else {
			mMode = MODE_UPDATE;
			entityToForm(mTemplateEntity);
			
		}
	}
	
	/**
	 * The stored message is turned back into a Spanned by PostModel.buildHtmlMessage, sized to the
	 * message field's current text size.
	 */
	private void entityToForm(TemplatesEntity entity) {
		if(entity != null) {
			metTemplateName.setText(entity.getName());
			metTitle.setText(entity.getTitle());
			Spanned htmlMsg = PostModel.buildHtmlMessage(getApplicationContext(), entity.getMessage(), metMessage.getTextSize());
			metMessage.setText(htmlMsg);
		}
	}
	/**
	 * Both required fields are checked before returning, so both flash together when both are
	 * empty and a single toast is shown. The title may be empty.
	 */
	private boolean validate() {
		String templateName = metTemplateName.getText().toString();
		String msg = metMessage.getText().toString();
		boolean isValid = true;
		if (StringUtil.isEmpty(templateName)){
			ViewHelper.animationFlash(metTemplateName);
			isValid = false;
		} 
		if(StringUtil.isEmpty(msg)) {
			ViewHelper.animationFlash(metMessage);
			isValid = false;
		}
		if(!isValid) {
			DialogUtil.showToast(getApplicationContext(), R.string.err_input_template);
		}
		return isValid;
	}

	/**
	 * Builds the checkbox image from the tag text the model returns for the current status, at the
	 * message field's text size, and inserts it into the focused field.
	 */
	private void actionFormaterCheckbox(View v) {
		String imgTag = mPostModel.getEverCheckBoxStatusTag();
		Spanned checkbox = PostModel.buildHtmlMessage(getApplicationContext(), imgTag, metMessage.getTextSize());
		insertMsg(checkbox);
	}
}
