/*
 * Lists the stored forms and lets the user open, edit, pick, delete or bulk-delete them, or turn
 * one into a home-screen shortcut. initView reloads the list from FormBuilder into a new
 * FormListAdapter and re-applies the display mode, the empty state and the launch action, and
 * every edit or delete calls it again to refresh. Delete mode shares state with the adapter:
 * checkboxes in getView add rows to and remove them from mRemoveList through changeChecked, and
 * actionDelete deletes that set in the background. When the activity is started with
 * ACTION_CREATE_SHORTCUT, tapping a form returns a shortcut intent to the caller instead of
 * opening the form.
 */
package net.calretor.bridge.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.models.FormBuilder;
import net.calretor.bridge.util.Const;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.util.AsyncListener;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.BootstrapButtonBase;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

public class FormListActivity extends BridgeActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

	public FormListActivity(){		super(R.layout.form_list); }

	TextView mtvListCount,mtvDefaultHint;
	FontAwesomeTextBase mibtnHelp;
	ListView mlvForm;

	/**
	 * Rebuilt on every initView, so no reference to an older adapter stays valid after a refresh.
	 */
	FormListAdapter mAdapter;
	
	/**
	 * Holds the launching intent's action once initAction has run; until then it is empty, so
	 * isCreateShortcut is false.
	 */
	String mActivityMode= "";

	@Override
	protected void bindView() {
		mtvListCount = (TextView) findViewById(R.id.tvListCount);
		mibtnHelp = (FontAwesomeTextBase) findViewById(R.id.ibtnHelp);
		mlvForm = (ListView) findViewById(R.id.lvForm);
		
		mbtnHeaderAdd = (FontAwesomeTextBase) findViewById(R.id.btnOk);
		mbtnAllSelect = (BootstrapButtonBase) findViewById(R.id.btnAllSelect);
		mbtnDelete = (BootstrapButtonBase) findViewById(R.id.btnDelete);	
	}

	@Override
	protected void bindListener() {
		mibtnHelp.setOnClickListener(this);
		mlvForm.setOnItemClickListener(this);
		mlvForm.setOnItemLongClickListener(this);
		
		mbtnHeaderAdd.setOnClickListener(this);
		mbtnHeaderDelete.setOnClickListener(this);
		mbtnAllSelect.setOnClickListener(this);
		mbtnDelete.setOnClickListener(this);

	}

	@Override
	protected void initDisplayDeleteMode() {
		// Only the two known modes change the bulk-action buttons; the base class is then given
		// its own turn at the mode change.
		if(mDisplayMode == DISPLAY_MODE_DEFAULT){
			mbtnAllSelect.setVisibility(View.GONE); 
			mbtnDelete.setVisibility(View.GONE);
		}else if(mDisplayMode == DISPLAY_MODE_DELETE){
			mbtnAllSelect.setVisibility(View.VISIBLE); 
			mbtnDelete.setVisibility(View.VISIBLE);
		}
		super.initDisplayDeleteMode();
	}

	@Override
	protected void initView() {
		
		// Every refresh reads the full list again and replaces the adapter, so checkbox state
		// lives only in mRemoveList, not in the rows.
		EntityCollection list  = mFormModel.selectForms();
		mAdapter = new FormListAdapter(list);
		mlvForm.setAdapter(mAdapter);

		// The count comes from the new adapter, for example "list_cnt" filled with 3 when three
		// forms are stored.
		mtvListCount.setText(String.format(getString(R.string.list_cnt), mAdapter.getCount()));

		super.setTitleHeader(R.string.title_form_list);

		mbtnHeaderAdd.setVisibility(View.VISIBLE);	
		mbtnHeaderDelete.setVisibility(View.VISIBLE);
		
		mibtnHelp.setVisibility(View.GONE);
		
		// These run after the adapter is set because initEmpty reads its count; initAction runs on
		// every refresh and reads the intent again each time.
		initDisplayDeleteMode();
		initEmpty();
		initAction();
		
	}

	private void initAction() {

		Intent intent = getIntent();		
		String action = intent.getAction();

		mActivityMode = action;

		// Shortcut mode hides the return button so the user can leave only by choosing a form.
		if(isCreateShortcut()){
			initActionCreateShortcut();
		}
		
	}


	private void initActionCreateShortcut() {
		// title not use
		mibtnReturn.setVisibility(View.INVISIBLE);
		
	}

	private boolean isCreateShortcut(){
		// True only when a launcher started this screen to pick a form for a new shortcut.
		return !StringUtil.isEmpty(mActivityMode) && mActivityMode.equals(Intent.ACTION_CREATE_SHORTCUT);
	}

	protected void initEmpty() {
		// With no forms there is nothing to delete, so the header delete button is hidden before
		// the base class shows the empty view.
		if(mAdapter.getCount() == 0){
			mbtnHeaderDelete.setVisibility(View.GONE);
		}else{
			mbtnHeaderDelete.setVisibility(View.VISIBLE);
		}
		super.initEmptyView(mlvForm, mAdapter);
	}

	/**
	 * Set in initModel; initView and both delete paths depend on it being present.
	 */
	FormBuilder mFormModel;
	@Override
	protected void initModel() {
		mFormModel = new FormBuilder(getApplicationContext());
	}

	private void changeChecked(boolean isChecked, FormsEntity entity) {

		// The remove list is created lazily on the first checkbox change, so it can still be null
		// while no row has been toggled.
		if(mRemoveList == null){
			mRemoveList = new EntityCollection();
		}

		if(isChecked){
			mRemoveList.add(entity);
		}else{
			mRemoveList.remove(entity);
		}
	}

	private void selectDefaultTemplate(FormsEntity entity){


		initView();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		// The long-press menu is offered only outside shortcut mode, and the return value consumes
		// the long press only when the menu was shown.
		if(!isCreateShortcut()){
			DialogUtil.showSelectDialog(this, R.array.select_template_menu, R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen index follows the order of select_template_menu: 0 returns the
					// form to the caller, 1 opens the editor, 2 asks to confirm and then deletes
					// it.
					FormsEntity entity = mAdapter.getItem(position);
					if(which == 0){
						//add
						resultForm(entity);
					}else if(which == 1){
						//modify
						showFormEdit(entity);
					}else if(which == 2){
						//delete
						DialogUtil.showConfirm(FormListActivity.this, R.string.confirm_delete, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {

									// The form and its controls are deleted by id; any exception
									// only shows a toast, and the list is reloaded either way.
									int fid = entity.getId();

									mFormModel.deleteFormWithControl(fid);

								}catch(Exception e){ 
									Toast.makeText(FormListActivity.this, R.string.err_delete, Toast.LENGTH_LONG).show();
									e.printStackTrace(); 
								}
								initView();   
							}
						});
					}
				}
			});
		}
		return !isCreateShortcut();
	}

	private void setDefaultTemplate(FormsEntity entity){
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// A tap has three outcomes: a shortcut result in shortcut mode, opening the form in
		// default mode, or toggling the row's checkbox in delete mode.
		FormsEntity entity = mAdapter.getItem(position);

		// 단축 모드 작동
		if(isCreateShortcut()){
			// shotcut
			createHomeShorcut(entity);
		}else{
			// 일반 모드
			if(mDisplayMode == DISPLAY_MODE_DEFAULT){
				// defatlt
				showFormView(entity,null);
			}else if(mDisplayMode == DISPLAY_MODE_DELETE){
				// Flipping the checkbox fires the listener set in getView, and that is what
				// updates mRemoveList; the tap itself does not touch the list.
				CheckBox cbCheck = (CheckBox)view.findViewById(R.id.cbDelete);
				boolean checked = cbCheck.isChecked();
				cbCheck.setChecked(checked?false:true);
			}
		}
	}

	private void createHomeShorcut(FormsEntity entity) {

		// The shortcut launches PostActivity with the form id and this class's simple name, so the
		// target can tell which form and which kind of shortcut opened it.
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction(Intent.ACTION_VIEW);
		shortcutIntent.setClassName(this, PostActivity.class.getName()); // 인텐트 클래스 설정
		shortcutIntent.putExtra("intent_key_entity_id", entity.getId());
		shortcutIntent.putExtra("intent_key_shortcut_type", FormListActivity.class.getSimpleName());

		// NEW_TASK is needed because the launcher, not an activity, starts this intent.
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

		Intent shortcut = new Intent();
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, R.drawable.app);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());

		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_at);
		// An extra with the same key replaces the earlier one, so the resource built from app_at
		// is the icon placed in the result.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

		// The result goes back to the caller of ACTION_CREATE_SHORTCUT, and finishing ends the
		// picking flow.
		setResult(RESULT_OK, shortcut);
		finish();
	}
	private void resultForm(FormsEntity entity) {
		Intent resultOk = new Intent();
		// The whole entity goes back to the caller under intent_key_entity, and this screen
		// closes.
		resultOk.putExtra("intent_key_entity", entity);
		setResult(RESULT_OK, resultOk);
		finish();
	}

	/*! On Activity */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// An editor result triggers a reload, while a REQUEST_CODE_FORM_VIEW result is passed on
		// unchanged to this activity's own caller; cancelled results are ignored.
		if(resultCode == RESULT_OK && requestCode == Const.REQUEST_CODE_FORM){
			initView();
		}else if(resultCode == RESULT_OK && requestCode == Const.REQUEST_CODE_FORM_VIEW){
			resultFormView(data);
		}
	}

	private void resultFormView(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

	/* ======================================== */
	/* for event  */
	/* ======================================== */   

	@Override
	public void onClick(View v) {
		// The base class sees every click first; only this screen's four buttons are then matched.
		super.onClick(v);
		if(v == mbtnHeaderAdd){
			showFormEdit(null);
		}else if( v == mbtnHeaderDelete){
			swichModeDelete();
		}else if(v == mbtnDelete){
			actionDelete();
		}else if(v == mbtnAllSelect){
			actionAllSelect(mAdapter);
		}
	}   

	public void actionDelete() {
		// Nothing happens until at least one row is checked, and the confirmation dialog is shown
		// before any deletion starts.
		if(mRemoveList != null && mRemoveList.count() != 0){
			DialogUtil.showConfirm(this, R.string.confirm_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					AsyncListener listener = new AsyncListener() {
						@Override
						public void onPostExecute(Boolean result) {
							// On success the selection is cleared, the screen returns to default
							// mode and reloads; on failure the mode and remaining selection stay
							// as they were.
							if(result){
								mRemoveList.clear();
								mDisplayMode = DISPLAY_MODE_DEFAULT;
								initView();
							}
						}
						@Override
						public boolean doInBackground() {
							try{

								// Each checked form is deleted by id in turn; an exception stops
								// the loop, so forms before the failing one stay deleted.
								for(Map.Entry<String, Entity> entry : mRemoveList.getRowCollection()){
									FormsEntity entity = (FormsEntity)entry.getValue();
									int fid = entity.getId();

									mFormModel.deleteFormWithControl(fid);

								}
								mRemoveList.clear();

							}catch(Exception e){
								DialogUtil.showToast(getApplicationContext(), R.string.err_delete);
								return false;
							}
							return true;
						}
					};
					AsyncUtil async = new AsyncUtil(FormListActivity.this, listener);
					async.run();
				}
			});
		}
	}
	/* ======================================== */

	/* ======================================== */
	/* for adpater  */
	/* ======================================== */   

	public class FormListAdapter extends BaseAdapter{

		private EntityCollection mList;

		public FormListAdapter(EntityCollection list){
			this.mList = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated only when no recycled view is given; every view below is
				// re-bound each time because a recycled row still carries the previous entity's
				// state.
				convertView = ((LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.form_row, null);
			}

			final FormsEntity entity = (FormsEntity)this.mList.get(position);

			ImageView imgDefault = (ImageView)convertView.findViewById(R.id.imgDefault);
			if(mDisplayMode == DISPLAY_MODE_DEFAULT){

				imgDefault.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						selectDefaultTemplate(entity);
					}});
				imgDefault.setFocusable(false);

			}else if(mDisplayMode == DISPLAY_MODE_DELETE){
				imgDefault.setVisibility(View.GONE);
				CheckBox cbDelete = (CheckBox)convertView.findViewById(R.id.cbDelete);
				cbDelete.setVisibility(View.VISIBLE);

				// The old listener is removed first so that setting the checked state below does
				// not fire a handler still tied to the row's previous entity.
				cbDelete.setOnCheckedChangeListener(null);

				// When all-select mode is off, the checkbox reflects whether mRemoveList holds
				// this form's id as a string; select-all and unselect-all instead force the box
				// and update the list for each row bound.
				if(mAllSelectMode == ALL_SELECT_MODE_OFF){
					//checkbox

					if(mRemoveList != null){
						if(mRemoveList.containRow(String.valueOf(entity.getId()))){
							cbDelete.setChecked(true);
						}else{
							cbDelete.setChecked(false);
						}
					}
				}else if(mAllSelectMode == ALL_SELECT_MODE_SELECT_ALL){
					cbDelete.setChecked(true);
					changeChecked(true,entity);
				}else if(mAllSelectMode == ALL_SELECT_MODE_UNSELECT_ALL){
					cbDelete.setChecked(false);
					changeChecked(false,entity);
				}

				cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Any manual toggle ends the all-select mode, so later rebinding reads
						// state from mRemoveList instead of forcing every box.
						mAllSelectMode = ALL_SELECT_MODE_OFF;
						changeChecked(isChecked,entity);
					}});
				cbDelete.setFocusable(false);
			}

			TextView tvTemplateName = (TextView)convertView.findViewById(R.id.tvTemplateName);
			tvTemplateName.setText(entity.getName());

			TextView tvCreated = (TextView)convertView.findViewById(R.id.tvCrateModifid);

			// The modified time is shown when it is nonzero; a form never edited, with modified 0,
			// shows its created time.
			String dateString =  DateUtil.ConvertLongToDateString(entity.getCreated());
			if(entity.getModified() != 0){
				dateString =  DateUtil.ConvertLongToDateString(entity.getModified());
			}
			tvCreated.setText(dateString);

			FontAwesomeTextBase ibtnFwd = (FontAwesomeTextBase)convertView.findViewById(R.id.ibtnFwd);
			 
			// The forward button is hidden in shortcut mode but still gets its listener;
			// setFocusable(false) keeps it from taking the row's click.
			if(isCreateShortcut()){
				ibtnFwd.setVisibility(View.GONE);
			}
			
			ibtnFwd.setOnClickListener(new View.OnClickListener(){ 
				@Override
				public void onClick(View v) {
					showFormEdit(entity);
				}});
			ibtnFwd.setFocusable(false);

			return convertView;
		}

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public FormsEntity getItem(int position) { 

			// Positions past the end give null rather than an exception.
			return this.mList.count() <= position ? null : (FormsEntity)this.mList.get(position);

		}

		@Override
		public int getCount() {
			if(this.mList == null)
				return 0;

			return this.mList.count();
		}
	}

	private void showFormEdit(FormsEntity entity){
		// A null entity opens the editor for a new form; in both cases a REQUEST_CODE_FORM result
		// reloads the list.
		Intent intent = new Intent(FormListActivity.this, FormEditActivity.class);
		if(entity != null){
			intent.putExtra("intent_key_entity",entity);
		}
		startActivityForResult(intent, Const.REQUEST_CODE_FORM);
	}
}
