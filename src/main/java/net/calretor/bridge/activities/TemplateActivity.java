/*
 * Lists the templates stored in PostModel and lets the user return one to the caller, open it in
 * the editor, mark it as the default, or delete it. initView rebuilds the whole screen: it reloads
 * the collection, creates a new TemplateAdapter, updates the count, applies normal or delete mode,
 * and checks whether the launch action asks for a home shortcut. In delete mode, checked rows
 * collect in mRemoveList through changeChecked, and actionDelete removes them on a background task
 * before returning to normal mode. An OK result from the editor triggers a reload, and in shortcut
 * mode a tap returns a shortcut intent instead of a template.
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

import java.util.Iterator;
import java.util.Map;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.TemplatesEntity;
import net.calretor.bridge.models.PostModel;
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

public class TemplateActivity extends BridgeActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public TemplateActivity() {
		super(R.layout.template);

	}

	TextView mtvListCount;
	FontAwesomeTextBase mibtnHelp;
	ListView mlvTemplate;
	TextView mtvDefaultHint;

	TemplateAdapter mAdapter;
	/**
	 * Intent action the activity was launched with, read again by initAction on every initView;
	 * ACTION_CREATE_SHORTCUT puts the screen into shortcut mode.
	 */
	String mActivityMode = "";
	@Override
	public void onClick(View v) {
		// The base handler runs first, then this screen's own buttons are matched by identity.
		super.onClick(v);

		if (v == mbtnHeaderAdd) {
			showTemplateEdit(null);
		} else if (v == mibtnHelp) {
			showInformation(R.string.dialog_title_info, R.string.template_default_hint);
		} else if (v == mbtnHeaderDelete) {
			swichModeDelete();
		} else if (v == mbtnDelete) {
			actionDelete();
		} else if (v == mbtnAllSelect) {
			actionAllSelect(mAdapter);
		}
	}

	public void actionDelete() {
		// No dialog appears when nothing is checked, or when no box was ever touched and the
		// collection was never created.
		if (mRemoveList == null || mRemoveList.count() == 0) {
			return; 
		}

		DialogUtil.showConfirm(this, R.string.confirm_delete, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				// 非同期
				AsyncListener listener = new AsyncListener(){

					// バックグランド処理
					@Override
					public boolean doInBackground() {

						boolean result;
						try {
							// Each checked entity is deleted in turn; if one delete throws, the
							// entities already deleted stay deleted, mRemoveList keeps every
							// entry, and the screen stays in delete mode because onPostExecute
							// acts only on true.
							Iterator<Map.Entry<String, Entity>> itr = mRemoveList.getRowCollection().iterator(); 
							while (itr.hasNext()) {
								Map.Entry<String, Entity> row = itr.next();
								TemplatesEntity entity = (TemplatesEntity) row.getValue();
								mPostModel.deleteTemplate(entity);
							}
							mRemoveList.clear();
							result = true;
						} catch (Exception ex) {
							DialogUtil.showToast(getApplicationContext(), R.string.err_delete);
							result = false;
						}
						
						return result;
					}
					
					// 事後処理
					@Override
					public void onPostExecute(Boolean result){
						if(result){
							mRemoveList.clear();
							// Returning to normal mode before initView makes the rebuilt adapter
							// draw stars instead of checkboxes.
							mDisplayMode = DISPLAY_MODE_DEFAULT; // 表示モード初期値
							initView();
						}
					}
				};

				// 非同期処理
				AsyncUtil async = new AsyncUtil(TemplateActivity.this, listener);
				async.run();
				
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	// bind/sync

	/**
	 * bindView
	 */
	@Override
	protected void bindView() {
		mtvListCount = (TextView) findViewById(R.id.tvListCount);

		mibtnHelp = (FontAwesomeTextBase) findViewById(R.id.ibtnHelp);
		mlvTemplate = (ListView) findViewById(R.id.lvTemplate);

		mbtnHeaderAdd = (FontAwesomeTextBase)findViewById(R.id.btnOk);
		mbtnAllSelect = (BootstrapButtonBase)findViewById(R.id.btnAllSelect);
		mbtnDelete = (BootstrapButtonBase)findViewById(R.id.btnDelete);
	}

	/**
	 * bindListeter
	 */
	@Override
	protected void bindListener() {
		mibtnHelp.setOnClickListener(this);
		mlvTemplate.setOnItemClickListener(this);
		mlvTemplate.setOnItemLongClickListener(this);
		mbtnHeaderAdd.setOnClickListener(this);
		mbtnHeaderDelete.setOnClickListener(this);
		mbtnAllSelect.setOnClickListener(this);
		mbtnDelete.setOnClickListener(this);

	}

	/**
	 * initDisplayDeleteMode:
	 * 通常<->削除モード切替ボタン、ヘルプの表示切替
	 */
	@Override
	protected void initDisplayDeleteMode() {
		if (mDisplayMode == DISPLAY_MODE_DEFAULT) {
			// 通常モード
			mibtnHelp.setVisibility(View.VISIBLE);
			mbtnAllSelect.setVisibility(View.GONE);
			mbtnDelete.setVisibility(View.GONE);
		} else if (mDisplayMode == DISPLAY_MODE_DELETE) {
			// 削除モード
			mibtnHelp.setVisibility(View.GONE);
			mbtnAllSelect.setVisibility(View.VISIBLE);
			mbtnDelete.setVisibility(View.VISIBLE);
		}
		// This screen's own buttons are set before the base class applies its part of the mode
		// change.
		super.initDisplayDeleteMode();
	}

	/**
	 * initView
	 */
	@Override
	protected void initView() {

		// Each call makes a fresh query and a fresh adapter, so any change in storage appears
		// after initView, and checkboxes are redrawn from mRemoveList.
		EntityCollection list = mPostModel.selectTemplate();
		mAdapter = new TemplateAdapter(list);
		mlvTemplate.setAdapter(mAdapter);

		// list_cnt is a format string filled with the row count; for example, three templates put
		// 3 into its text.
		mtvListCount.setText(String.format(getString(R.string.list_cnt), mAdapter.getCount()));
		super.setTitleHeader(R.string.title_template_list);

		mbtnHeaderAdd.setVisibility(View.VISIBLE);
		mbtnHeaderDelete.setVisibility(View.VISIBLE);

		// These steps run after the adapter is set because initEmpty reads mAdapter's count and
		// may hide the header delete button that was just made visible.
		initDisplayDeleteMode();
		initEmpty();

		initAction();
	}

	/**
	 * initAction
	 */
	private void initAction(){
		Intent intent = getIntent();
		String action = intent.getAction();
		// The action is read again on every initView, and a null action means the screen is not in
		// shortcut mode.
		mActivityMode = action;

		if(isCreateShortcut()){
			initActionCreateShortcut();
		}
	}

	/**
	 * initActionCreateShortcut
	 */
	private void initActionCreateShortcut(){
		// INVISIBLE hides the return button in shortcut mode but keeps its space in the header.
		mibtnReturn.setVisibility(View.INVISIBLE);
	}

	/**
	 * isCreateShortcut
	 * @return
	 */
	private boolean isCreateShortcut(){
		// The empty check comes first so that equals is never called on a null action.
		if(StringUtil.isEmpty(mActivityMode)) return false;
		if(mActivityMode.equals(Intent.ACTION_CREATE_SHORTCUT)) return true;
		else return false;
	}

	/**
	 * initEmpty
	 */
	protected void initEmpty(){

		// With no templates there is nothing to delete, so this overrides the VISIBLE that
		// initView set just before.
		if (mAdapter.getCount() == 0) {
			// 削除ボタン無効化
			mbtnHeaderDelete.setVisibility(View.GONE);
		} else {
			// 削除ボタン有効化
			mbtnHeaderDelete.setVisibility(View.VISIBLE);
		}

		super.initEmptyView(mlvTemplate, mAdapter);
	}

	/**
	 * initModel
	 */
	@Override
	protected void initModel() {
		mPostModel = new PostModel(getApplicationContext());
	}

	/**
	 * changeChecked
	 * @param isChecked
	 * @param entity
	 */
	private void changeChecked(boolean isChecked, TemplatesEntity entity) {

		// The collection is created on the first checkbox change, so mRemoveList stays null until
		// then.
		if (mRemoveList == null) {
			mRemoveList = new EntityCollection();
		}

		if (isChecked) {
			mRemoveList.add(entity);
		} else {
			mRemoveList.remove(entity);
		}
	}

	/**
	 * selectDefaultTemplate
	 * @param entity
	 */
	private void selectDefaultTemplate(TemplatesEntity entity) {
		try {
			mPostModel.switchDefaultTemplate(entity);
		} catch (Exception e) {
			// On failure the exception message is appended to err_template_save in a long toast.
			Toast.makeText(this, getString(R.string.err_template_save) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		// The list reloads whether the switch succeeded or failed, so the stars show what storage
		// now holds.
		initView();
	}

	// アダプター
	public class TemplateAdapter extends BaseAdapter {
		/**
		 * The adapter holds the activity's collection by reference and is replaced, not updated,
		 * on every initView.
		 */
		private EntityCollection mList;
		public TemplateAdapter(EntityCollection list) {
			mList = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A non-null convertView is a reused row, so it may still hold the previous row's
			// widget state.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getApplication()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.template_row, null);
			}

			final TemplatesEntity entity = (TemplatesEntity) mList.get(position);

			// デフォルト
			ImageView imgDefault = (ImageView) convertView.findViewById(R.id.imgDefault);
			if (mDisplayMode == DISPLAY_MODE_DEFAULT) {
				// 通常モード
				if (entity.getDefault() == 1) {
					imgDefault.setImageResource(R.drawable.btn_star_on);
				} else {
					imgDefault.setImageResource(R.drawable.btn_star_off);
				}
				imgDefault.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectDefaultTemplate(entity);
					}
				});
				imgDefault.setFocusable(false);
			} else if (mDisplayMode == DISPLAY_MODE_DELETE) {
				// 削除モード
				imgDefault.setVisibility(View.GONE);

				CheckBox cbDelete = (CheckBox) convertView.findViewById(R.id.cbDelete);
				cbDelete.setVisibility(View.VISIBLE);

				// The listener is removed before setChecked so that restoring state does not fire
				// changeChecked or reset mAllSelectMode.
				cbDelete.setOnCheckedChangeListener(null);
				// アクション設定
				if (mAllSelectMode == ALL_SELECT_MODE_OFF) {

					if(mRemoveList != null){
						if (mRemoveList.containRow(entity.getId())) {
							cbDelete.setChecked(true);
						} else {
							cbDelete.setChecked(false);	
						}
					}
				} else if (mAllSelectMode == ALL_SELECT_MODE_SELECT_ALL) {
					// Select-all and unselect-all are applied row by row as getView draws each
					// one, so mRemoveList gains or loses an entity when its row is rendered.
					cbDelete.setChecked(true);
					changeChecked(true, entity);
				} else if (mAllSelectMode == ALL_SELECT_MODE_UNSELECT_ALL) {
					cbDelete.setChecked(false);
					changeChecked(false, entity);
				}

				cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

						// 全選択、解除はクリアする
						mAllSelectMode = ALL_SELECT_MODE_OFF;

						changeChecked(isChecked, entity);

					}

				});
				cbDelete.setFocusable(false);

			}

			// テンプレート名
			TextView tvTemplateName = (TextView) convertView.findViewById(R.id.tvTemplateName);
			tvTemplateName.setText(entity.getName());

			// タイトル
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			// The title is hidden first so a reused row does not keep an earlier title, and it is
			// shown again only when this template has one.
			tvTitle.setVisibility(View.GONE);
			if (!StringUtil.isEmpty(entity.getTitle())) {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(entity.getTitle());
			}

			// 作成/更新日時
			TextView tvCreated = (TextView) convertView.findViewById(R.id.tvCrateModifid);
			String dateString = DateUtil.ConvertLongToDateString(entity.getCreated());
			// A non-zero modified time takes priority: created 1000 with modified 0 shows the
			// created time, while modified 2000 shows the modified time.
			if (entity.getModified() != 0) {
				dateString = DateUtil.ConvertLongToDateString(entity.getModified());
			}
			tvCreated.setText(dateString);

			// 編集画面に遷移
			FontAwesomeTextBase ibtnFwd = (FontAwesomeTextBase) convertView.findViewById(R.id.ibtnFwd);
			ibtnFwd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTemplateEdit(entity);
				}
			});
			// A focusable child inside a list row takes focus from the row and blocks onItemClick,
			// so the star, the checkbox and this button all turn focus off.
			ibtnFwd.setFocusable(false);

			return convertView;
		}
		@Override
		public long getItemId(int pos) {
			// The position also serves as the id; entities are looked up by position, not by this
			// id.
			return pos;
		}
		@Override
		public TemplatesEntity getItem(int pos) {
			// A position at or past the end returns null; for example, position 5 in a five-row
			// list.
			if (mList.count() <= pos) return null;
			return (TemplatesEntity) mList.get(pos);
		}
		@Override
		public int getCount() {

			// A null collection counts as an empty list.
			return mList == null ? 0 : mList.count();
		}
	}

	/**
	 * onItemLongClick 一覧アイテム長押し
	 */
	public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, long id) {

		// Long press does nothing in shortcut mode, and returning false leaves the event
		// unconsumed.
		if(isCreateShortcut()){
			return false;
		}

		DialogUtil.showSelectDialog(this,R.array.select_template_menu, R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entity is looked up when an option is chosen; which indexes
				// select_template_menu, where 0 returns the entity as the body template, 1 opens
				// the editor and 2 asks to delete it.
				final TemplatesEntity entity = mAdapter.getItem(position);
				if (which == 0) {
					
					// 本文テンプレートとして戻る
					resultTemplate(entity);
					
				} else if (which == 1) {
					
					// 編集モード
					showTemplateEdit(entity);
					
				} else if (which == 2) {
					
					// 削除
					DialogUtil.showConfirm(TemplateActivity.this, R.string.confirm_delete, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {
								mPostModel.deleteTemplate(entity);
							} catch (Exception e) {
								Toast.makeText(TemplateActivity.this, R.string.err_delete, Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
							// The list reloads even after a failed delete, once the error toast is
							// shown.
							initView();
						}
					});
					
				}
			}
		});
		return true;
	}

	/**
	 * setDefaultTemplate
	 * @param entity
	 */
	private void setDefaultTemplate(TemplatesEntity entity){
	}
	/**
	 * onItemClick一覧アイテム単押し
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		boolean checked;
		TemplatesEntity entity = mAdapter.getItem(position);

		// Shortcut mode is checked first, so in that mode a tap always builds a shortcut, whatever
		// the display mode.
		if (isCreateShortcut()) {
			
			// ショートカット作成
			createHomeShorcut(entity);
			
		} else if (mDisplayMode == DISPLAY_MODE_DEFAULT) {
			
			// 通常モード
			// 本文テンプレートとして戻る
			resultTemplate(entity);
			
		} else if (mDisplayMode == DISPLAY_MODE_DELETE) {
			
			// 削除モード
			CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cbDelete);
			checked = cbCheck.isChecked();
			// Toggling the box fires its change listener, which updates mRemoveList through
			// changeChecked and clears mAllSelectMode.
			cbCheck.setChecked(checked ? false : true);
			
		}
	}
	
	/**
	 * createHomeShorcut
	 * ホームにショートカットを作成する。
	 * @param entity
	 */
	private void createHomeShorcut(TemplatesEntity entity){
		
		// The shortcut opens PostActivity in a new task, with the template id under
		// intent_key_entity_id.
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction(Intent.ACTION_VIEW);
		shortcutIntent.setClassName(this, PostActivity.class.getName());
		shortcutIntent.putExtra("intent_key_entity_id", entity.getId());
		shortcutIntent = shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				R.drawable.app);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, entity.getName());
		
	    // This second EXTRA_SHORTCUT_ICON_RESOURCE replaces the drawable id put above, so the
	    // shortcut uses the app_at icon resource.
	    Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
	            this,
	            R.drawable.app_at);
	    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

		// The shortcut intent goes back as the result to the caller that launched this screen, and
		// the screen closes.
		setResult(RESULT_OK, intent);
		finish();
		
	}

	/**
	 * resultTemplate
	 * 本文テンプレートとして戻る
	 * @param entity
	 */
	private void resultTemplate(TemplatesEntity entity) {

		Intent intent = new Intent();
		// The chosen entity goes back to the caller under intent_key_entity, and the screen
		// closes.
		intent.putExtra("intent_key_entity", entity);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * showTemplateEdit
	 * 編集画面に遷移する
	 * @param entity
	 */
	private void showTemplateEdit(TemplatesEntity entity) {

		Intent intent = new Intent(this, TemplateEditActivity.class);
		// A null entity adds no extra, which is how the add button opens the editor empty.
		if (entity != null) {
			intent.putExtra("intent_key_entity", entity);
		}
		startActivityForResult(intent, Const.REQUEST_CODE_TEMPLATE);
	}

	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed result leaves the list unchanged; only an OK result for the editor
		// request reloads it.
		if (resultCode != RESULT_OK) return;
		if (requestCode == Const.REQUEST_CODE_TEMPLATE) {
			initView();
		}
	}
}
