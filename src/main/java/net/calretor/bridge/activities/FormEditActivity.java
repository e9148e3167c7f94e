/*
 * Builds or edits a form: the user names it, optionally picks an Evernote notebook, and adds typed
 * controls to a ControlSortFragment that holds the control list. mCurrentFormEntity is shared
 * state. It is loaded from the "intent_key_entity" extra when editing, otherwise created on
 * demand, and refreshed from the name field and notebook fields before preview or save. Save and
 * preview both need at least one control. Save hands the entity and the controls to FormBuilder.
 * The delete button removes every control of the form in the background and then empties the list.
 * misEdit gates a confirmation when Back is pressed.
 */
package net.calretor.bridge.activities;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.fragments.ControlSortFragment;
import net.calretor.bridge.models.FormBuilder;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.form.AbstractControl;
import net.calretor.bridge.models.form.DatePickerControl;
import net.calretor.bridge.models.form.EditTextControl;
import net.calretor.bridge.models.form.NumberPickerControl;
import net.calretor.bridge.models.form.SelectItemControl;
import net.calretor.bridge.models.form.SliderControl;
import net.calretor.bridge.models.form.TextViewControl;
import net.calretor.bridge.models.form.TimePickerControl;
import net.calretor.bridge.models.request.listener.OnEverSelectListener;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.app.view.ViewHelper;
import net.calretor.framework.util.AsyncListener;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.BootstrapButtonBase;
import net.calretor.framework.view.DialogUtil;

public class FormEditActivity extends BridgeActivityBase implements
		android.view.View.OnClickListener,
		android.view.View.OnLongClickListener {

	ControlSortFragment mControlSortFragment;
	BootstrapButtonBase mbbEditText,mbbTextView ,mbbSpinner, mbbDate, mbbTime, mbbEntry,mbbNumber ;
	BootstrapButtonBase mbbPreview ;
	BootstrapButtonBase mbbSlider ;
	EditText metFormName;
	FormBuilder mformModel;
	LinearLayout mllSendNotebook;
	TextView mtvSendNotebook;
	/**
	 * These stay empty until setNotebook runs, and getCurrentFormEntity copies them into the
	 * entity.
	 */
	String mSendNotebookGuid = "";
	String mSendNotebookTitle = "";
	/**
	 * This is null for a new form until getCurrentFormEntity creates one.
	 */
	FormsEntity mCurrentFormEntity = null;
	/**
	 * Set by name edits on an existing form or by setEdit; dispatchKeyEvent reads it to decide
	 * whether Back needs confirmation.
	 */
	Boolean misEdit = false;//編集フラグ
	@Override
	protected void bindView() {
		mllSendNotebook = (LinearLayout) findViewById(R.id.llSendNotebook);
		mtvSendNotebook= (TextView) findViewById(R.id.tvSendNotebook);

		metFormName= (EditText) findViewById(R.id.etFormName);
		mbbEditText = (BootstrapButtonBase) findViewById(R.id.bbEditText);
		mbbTextView = (BootstrapButtonBase) findViewById(R.id.bbTextView);
		mbbSpinner = (BootstrapButtonBase) findViewById(R.id.bbSpinner);

		mbbTime = (BootstrapButtonBase) findViewById(R.id.bbTime);
		mbbNumber = (BootstrapButtonBase) findViewById(R.id.bbNumber);
		mbbSlider = (BootstrapButtonBase) findViewById(R.id.bbSlider);
		mbbDate = (BootstrapButtonBase) findViewById(R.id.bbDate);
		mbbTime = (BootstrapButtonBase) findViewById(R.id.bbTime);
		mbbPreview = (BootstrapButtonBase) findViewById(R.id.bbPreview);
	}

	public FormEditActivity() {
		super(R.layout.form_editer);
	}
	@Override
	protected void bindListener() {
		mllSendNotebook.setOnClickListener(this);
		mbbPreview.setOnClickListener(this);
		mbtnHeaderOk.setOnClickListener(this);
		mTxtHeaderOkText.setOnClickListener(this);
		mbtnHeaderDelete.setOnClickListener(this);
		mbbEditText.setOnClickListener(this);
		mbbTextView.setOnClickListener(this);
		mbbDate.setOnClickListener(this);
		mbbSpinner.setOnClickListener(this);
		mbtnHeaderDelete.setOnClickListener(this);
		mbbTime.setOnClickListener(this);

		mbbNumber.setOnClickListener(this);
		mbbSlider.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// The watcher is attached only in edit mode and only after the name is loaded, so filling
		// in the stored name does not mark the form as edited.
		if(getIntent().hasExtra("intent_key_entity")){
			mCurrentFormEntity = (FormsEntity)getIntent().getSerializableExtra("intent_key_entity");
			metFormName.setText(mCurrentFormEntity.getName());
			setNotebook(mCurrentFormEntity.getNotebookTitle(), mCurrentFormEntity.getNotebookId());

			metFormName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					misEdit = true;
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}

		super.setTitleHeader(R.string.title_form_edit);
		mbtnHeaderOk.setVisibility(View.VISIBLE);
		mTxtHeaderOkText.setVisibility(View.VISIBLE);
		mbtnHeaderDelete.setVisibility(View.VISIBLE);
		// mPostModel is assigned in initModel, so initModel must run before this line. The
		// notebook row is shown only when Evernote is authorised.
		boolean isLoginEver = mPostModel.isAuth(PostModel.SNS_TYPE_EVERNOTE);
		if(isLoginEver){
			ViewHelper.visible(mllSendNotebook);
		}else{
			ViewHelper.gone(mllSendNotebook);
		}
		// The number control button is hidden below API level 11.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			mbbNumber.setVisibility(View.GONE);
		}

		// The fragment receives the loaded entity, which is null for a new form, so it can show
		// any existing controls.
		mControlSortFragment = new ControlSortFragment(mCurrentFormEntity);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, mControlSortFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();

	}

	@Override
	protected void initModel() {
		mPostModel = new PostModel(getApplicationContext(), this);
		mformModel = new FormBuilder(getApplicationContext());
	}
	public void setEdit(boolean isEdit){
		misEdit = isEdit;
	}

	@Override
	public void onClick(View v) {
		if(v == mbbTextView){
			// Each add button builds its control in LAYOUT_BUILD mode, and addControl converts it
			// to an entity for the fragment.
			addControl(new TextViewControl(this, AbstractControl.LAYOUT_BUILD, null));
		}else if(v == mllSendNotebook){
			actionFormaterNote(v, mtvSendNotebook);
		}else if (v == mbbPreview) {
			showFormPreview();
		} else if (v == mbbEditText) {
			addControl(new EditTextControl(this, AbstractControl.LAYOUT_BUILD, null));
		} else if (v == mbbSpinner) {
			addControl(new SelectItemControl(this, AbstractControl.LAYOUT_BUILD, null));
		} else if (v == mbbDate) {
			addControl(new DatePickerControl(this, AbstractControl.LAYOUT_BUILD, null));
		} else if (v == mbbTime) {
			addControl(new TimePickerControl(this, AbstractControl.LAYOUT_BUILD, null));
		} else if (v == mbbNumber) {
			addControl(new NumberPickerControl(this, AbstractControl.LAYOUT_BUILD, null));
		} else if (v == mbbSlider) {
			addControl(new SliderControl(this, AbstractControl.LAYOUT_BUILD, null));
		} else if (v == mbtnHeaderOk||v==mTxtHeaderOkText) {
			save();
		} else if (v == mbbEntry) {
			save();
		}else if (v == mbtnHeaderDelete) {
			allDelete();
		} else {
			// Any view not matched here goes to the base handler.
			super.onClick(v);
		}
	}

	private void actionFormaterNote(View v, final TextView tv) {
		setEverDefaultNotebook(v, tv, new OnEverSelectListener() {
			@Override
			public void onSelect(String name, String guid) {
				setNotebook(name, guid);
			}
		});
	}

	/**
	 * An empty name shows a fixed placeholder label, but the stored title stays empty.
	 */
	private void setNotebook(String name, String guid){
		mtvSendNotebook.setText(name);
		if (StringUtil.isEmpty(name)) {
			mtvSendNotebook.setText("(送信先ノートブック)");
		}
		mSendNotebookGuid = guid;
		mSendNotebookTitle = name;
	}
	private void showFormPreview() {
		mCurrentFormEntity = getCurrentFormEntity();
		EntityCollection entities = mControlSortFragment.getControls();

		// With no controls, a toast appears and nothing is shown.
		if(entities.count() < 1){
			DialogUtil.showToast(this, R.string.err_add_control);
		}else{
			showFormView(mCurrentFormEntity, entities);
		}
	}

	private void save(){
		mCurrentFormEntity = getCurrentFormEntity();
		EntityCollection entities = mControlSortFragment.getControls();

		// With zero controls the screen stays open. Otherwise the form is saved and the screen
		// finishes with RESULT_OK.
		if(entities.count() < 1){
			DialogUtil.showToast(this, R.string.err_add_control);
		}else{
			mformModel.save(mCurrentFormEntity, entities);
			setResult(Activity.RESULT_OK);
			finish();
		}
	}


	/**
	 * Updates the shared instance in place and returns it, so preview and save both carry the
	 * latest name and notebook.
	 */
	private FormsEntity getCurrentFormEntity() {

		if(mCurrentFormEntity == null){
			mCurrentFormEntity = new FormsEntity();
		}

		mCurrentFormEntity.setName(metFormName.getText().toString());
		mCurrentFormEntity.setNotebookId(mSendNotebookGuid);
		mCurrentFormEntity.setNotebookTitle(mSendNotebookTitle);

		return mCurrentFormEntity;
	}

	private void addControl(AbstractControl control) {
		/*
		 * 既に2つ以上コントロールがあり、支払い済みでない場合は
		 * 支払い画面への遷移を確認する。
		 */
		if(mControlSortFragment.getControlCount() >= 2
				&& !PreferenceHelper.isUpgrade(getApplicationContext(), "KEY_UPGRADE_4_FORM") ){
			// With 2 controls and no upgrade, tapping a third control shows a confirm dialog, and
			// the new control is dropped. With 1 control it is added, making 2.
			DialogUtil.showConfirm(this
					, R.string.confirm_move_payment_for_form
					, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showPayment();
				}

			});
		}else {

			ControlsEntity entity = control.toEntity();
            mControlSortFragment.add(entity);
            // Scrolls so the newly appended control is visible.
            mControlSortFragment.smoothScrollToLast();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}


	@Override
	public boolean onLongClick(View v) {

		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		// Only key-down events with misEdit set are intercepted. The event is consumed, and
		// confirming finishes the screen without saving.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&& misEdit) {
			DialogUtil.showConfirm(this, R.string.template_quit_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							finish();
						}
					});
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	public void allDelete() {
		//Translators: 確認画面：本当にこのフォームを削除してもよろしいですか？
		DialogUtil.showConfirm(this,R.string.confirm_delete_all  ,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// onPostExecute clears the fragment's list only when doInBackground
						// returned true.
						AsyncListener listener = new AsyncListener() {

							@Override
							public void onPostExecute(Boolean result) {
								if (result) {
									mControlSortFragment.clearList();
								}
							}

							@Override
							public boolean doInBackground() {
								boolean succeeded;
								try {
									EntityCollection entitys = mControlSortFragment.getControls();
									final Iterator<Map.Entry<String, Entity>> it = entitys.getRowCollection().iterator();
									// 全コントロールは同じフォームIDを持つため、先頭の1件で削除する
									if (it.hasNext()) {
										final Map.Entry<String, Entity> element = it.next();
										ControlsEntity entity = (ControlsEntity)element.getValue();
										// The form id of the first control decides what is
										// deleted, as the comment above explains.
										int fid = entity.getForm_id();
										mformModel.deleteControlsByFormId(fid);
									}
									// An empty list also counts as success, so the list is
									// cleared.
									succeeded = true;
								} catch (Exception e) {
									//Translators: 削除に失敗しました
									DialogUtil.showToast(FormEditActivity.this, R.string.err_delete);
									succeeded = false;
								}
								return succeeded;
							}
						};
						AsyncUtil async = new AsyncUtil(FormEditActivity.this,
								listener);
						async.run();
					}
				});
	}

}
