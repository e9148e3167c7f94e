/*
 * Lists saved posts (normal, failed and draft) and either hands a chosen post back to the calling
 * screen or deletes posts. initView queries PostModel.selectHistory, wraps the result in the inner
 * HistoryAdapter and syncs the count text, trash button and mode buttons; each delete path ends by
 * calling initView again so the list is rebuilt from storage. mDisplayMode switches between
 * picking (DISPLAY_MODE_DEFAULT) and multi-select deletion (DISPLAY_MODE_DELETE). In delete mode
 * the adapter's checkboxes add and remove entities in the shared mRemoveList, which actionDelete
 * then deletes on a background task. bindView must run before bindListener, and bindListener
 * before initView, because each uses views the previous one looks up.
 */
package net.calretor.bridge.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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

import java.util.Map;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.PostEntity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.image.ImageUtil;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.util.AsyncListener;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.view.BootstrapButtonBase;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

/**
 * The activity is its own click, item-click and long-click listener; bindListener registers this
 * instance on the buttons and the list, and onClick tells the sources apart by comparing view
 * references.
 */
public class HistoryActivity extends BridgeActivityBase  implements View.OnClickListener,   AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	ListView mlvHistory;
	FontAwesomeTextBase  mibtnHelp;
	TextView  mtvListCount;

	/**
	 * Replaced on every initView, so it always matches the last query; the item handlers read
	 * entities from it by position.
	 */
	HistoryAdapter madapter;

	public HistoryActivity(){
		super(R.layout.history);
	}

	/**
	 * Calls the base handler first, then routes by identity: the header trash button toggles
	 * delete mode, the help icon shows a hint dialog, and the delete and select-all buttons act on
	 * the current selection.
	 */
	@Override
	public void onClick(View v){
		super.onClick(v);
		if(v== mbtnHeaderDelete){
			// 削除切替
			swichModeDelete();

		} else if(v==mibtnHelp){
			// ヘルプ
			showInformation(R.string.dialog_title_info, R.string.history_hint);
		} else if(v==mbtnDelete) {
			// 削除
			actionDelete();
		} else if(v== mbtnAllSelect) {
			//全選択
			actionAllSelect(madapter);
		}
	}

	/**
	 * 削除
	 */
	public void  actionDelete(){

		// Does nothing when no rows are checked; the collection is only created by changeChecked,
		// so it can still be null here.
		if(mRemoveList != null && mRemoveList.count() != 0) {
			// 削除　コンファーム
			DialogUtil.showConfirm(this, R.string.confirm_delete, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Deletion runs off the UI thread through AsyncUtil, and onPostExecute
					// rebuilds the list only when doInBackground returned true, meaning the loop
					// finished without an exception.
					AsyncListener listener = new AsyncListener() {
						@Override
						public void onPostExecute(Boolean result) {
							if (result) {
								mRemoveList.clear();
								// Leaves delete mode before initView so the rebuilt rows and
								// buttons are drawn in picking mode.
								mDisplayMode = DISPLAY_MODE_DEFAULT;
								initView();
							}
						}

						@Override
						public boolean doInBackground() {
							boolean result = false;
							try {
								// Deletes one entity per selected row; an exception midway stops
								// the loop, so rows already handled stay deleted and the selection
								// is kept because the clear below is skipped.
								for (Map.Entry<String, Entity> element : mRemoveList.getRowCollection()) {
									PostEntity entity = (PostEntity) element.getValue();
									mPostModel.deleteHistory(entity);
								}
								mRemoveList.clear();
								result = true;
							} catch (Exception e) {
								DialogUtil.showToast(getApplicationContext(), R.string.err_delete);
								result = false;
							}
							return result;
						}
					};

					AsyncUtil async = new AsyncUtil(HistoryActivity.this, listener);
					async.run();
				}
			});
		}
	}

	/**
	 * 履歴クリア
	 */
	private void removeAll(){
		// Confirm
		DialogUtil.showConfirm(this,R.string.confirm_delete_all,
			new DialogInterface.OnClickListener() {
				// Once confirmed, deletes all history on the UI thread and re-queries; on failure
				// the view is not rebuilt and a toast is shown.
				public void onClick(DialogInterface dialog, int which){
					try{
						mPostModel.deleteHistoryAll();
						initView();
					}catch(Exception e){
						DialogUtil.showToast(getApplicationContext(), R.string.err_delete);
						e.printStackTrace();
					}
				}
			}
		);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}


	@Override
	protected void bindView() {
		mlvHistory = (ListView) findViewById(R.id.lvHistory);
		mbtnHeaderDelete = (FontAwesomeTextBase) findViewById(R.id.btnHeaderDelete);
		mibtnHelp  = (FontAwesomeTextBase) findViewById(R.id.ibtnHelp);
		mbtnAllSelect = (BootstrapButtonBase) findViewById(R.id.btnAllSelect);
		mbtnDelete = (BootstrapButtonBase) findViewById(R.id.btnDelete);
	}

	/**
	 * Shows the help icon in picking mode and the select-all and delete buttons in delete mode;
	 * any other mode value leaves visibility untouched before the base class runs its own
	 * handling.
	 */
	protected void  initDisplayDeleteMode(){
		if(mDisplayMode == DISPLAY_MODE_DEFAULT) {
			mibtnHelp.setVisibility(View.VISIBLE);
			mbtnAllSelect.setVisibility(View.GONE);
			mbtnDelete.setVisibility(View.GONE);
		} else if(mDisplayMode==DISPLAY_MODE_DELETE) {
			mibtnHelp.setVisibility(View.GONE);
			mbtnAllSelect.setVisibility(View.VISIBLE);
			mbtnDelete.setVisibility(View.VISIBLE);
		}

		super.initDisplayDeleteMode();
	}
	@Override
	protected void bindListener() {
		mibtnHelp.setOnClickListener(this );
		// The count view is looked up here rather than in bindView, so initView, which writes the
		// count into it, must run after bindListener.
		mtvListCount = (TextView) findViewById(R.id.tvListCount);
		mlvHistory.setOnItemClickListener(this);
		mlvHistory.setOnItemLongClickListener(this);
		mbtnHeaderDelete.setOnClickListener(this);
		mbtnAllSelect.setOnClickListener(this);
		mbtnDelete.setOnClickListener(this);
	}

	/**
	 * Rebuilds from storage each time with a fresh query and a new adapter, so checkbox state
	 * survives only in mRemoveList, not in the old adapter.
	 */
	@Override
	protected void initView() {

		// EntityListを作成
		EntityCollection list =    mPostModel.selectHistory();
		// Adapterをセット
		madapter = new HistoryAdapter(list);

		mlvHistory.setAdapter(madapter);

		// Writes the row count through the list_cnt format string; for example, three history rows
		// pass 3 into it.
		mtvListCount.setText(String.format(getString(R.string.list_cnt), madapter.getCount()));

		// ゴミ箱ボタンを表示
		mbtnHeaderDelete.setVisibility(View.VISIBLE);

		setTitleHeader(R.string.title_history_list);

		initEmptyView(mlvHistory,madapter);

		initDisplayDeleteMode();
	}

	@Override
	protected void initEmptyView(ListView listView, BaseAdapter adapter) {
		super.initEmptyView(listView, adapter);
		// An empty list hides the trash button because there is nothing to delete.
		if(adapter.getCount() == 0){
			mbtnHeaderDelete.setVisibility(View.GONE);
		} else {
			mbtnHeaderDelete.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void initModel() {
		mPostModel = new PostModel(getApplicationContext());
	}

	/**
	 * In picking mode, returns the tapped post to the caller as the intent_key_entity extra with
	 * RESULT_OK and closes. In delete mode, flips the row's checkbox, whose listener then updates
	 * mRemoveList.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		PostEntity entity = madapter.getItem(position);
		if(mDisplayMode==DISPLAY_MODE_DEFAULT){
			// 投稿者に渡す
			Intent intent = new Intent();
			intent.putExtra("intent_key_entity", entity);
			setResult(RESULT_OK, intent);
			finish();
		} else if(mDisplayMode==DISPLAY_MODE_DELETE) {
			CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cbDelete);

			boolean checked = cbCheck.isChecked();
			// setChecked fires the change listener set in getView, which also turns select-all
			// mode off.
			cbCheck.setChecked(checked ? false : true);
		}
	}
	/**
	 * メニュー
	 * @param entity
	 */
	private void  showSelectMenu(final PostEntity entity){

		// Item 0 of the history menu returns the post to the caller as a tap does; item 1 deletes
		// just this post and rebuilds the list, with failures only logged.
		DialogUtil.showSelectDialog(this, R.array.select_history_menu, R.string.cancel,
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0) {
					Intent intent = new Intent();
					intent.putExtra("intent_key_entity", entity);
					setResult(RESULT_OK, intent);
					finish();
				} else if(which==1){
					try{
						mPostModel.deleteHistory(entity);
						initView();
					} catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		PostEntity entity = madapter.getItem(position);

			// A long press opens the per-post menu only in picking mode and is ignored in delete
			// mode; returning true consumes it either way, so onItemClick does not also fire.
			if(mDisplayMode==DISPLAY_MODE_DEFAULT){
				showSelectMenu(entity);
			} else if(mDisplayMode==DISPLAY_MODE_DELETE) {

			}
		return true;
	}

	/**
	 * Adapter
	 *
	 */
	public class HistoryAdapter extends BaseAdapter {

		/**
		 * The queried history rows; getCount treats null as empty.
		 */
		private EntityCollection  mList;
		public HistoryAdapter(EntityCollection list) {
			super();
			mList =list;
		}

		/**
		 * Reuses convertView when the list passes one and inflates history_row otherwise, then
		 * fills the date, title, message, status, thumbnail and mode-specific controls from the
		 * entity at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.history_row, null);
			}

			final PostEntity entity = (PostEntity) mList.get(position);

			//status
			TextView tvSended = (TextView) convertView.findViewById(R.id.tvSendDate);


			// Drafts show their last edit time and other posts their send time; a modified value
			// of 0L is treated as unset and the creation time is shown instead, e.g. modified 0
			// and created 1000 display 1000.
			if(entity.getStatus()==Const.STATUS_DRAFT) {
				// 下書き：時間をセット
				Long dt = entity.getModified();
				if(dt==0L) {
					dt = entity.getCreated();
				}

				tvSended.setText(DateUtil.ConvertLongToDateString(dt));
			} else {

				tvSended.setText(DateUtil.ConvertLongToDateString(entity.getSended()));

			}
			// Set for every row, an empty title too, so a recycled row drops the title it showed.
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			tvTitle.setText(entity.getTitle());

			// message
			TextView tvMsg = (TextView) convertView.findViewById(R.id.tvMessage);
			tvMsg.setText(PostModel.buildHtmlMessage(getApplicationContext(),entity.getMessage(),tvMsg.getTextSize()));

			// post sub
			TextView tvStatus= (TextView) convertView.findViewById(R.id.tvStatus);
			// Normal posts hide the label with INVISIBLE, which keeps its space; errors show it in
			// red and drafts in blue.
			if(entity.getStatus()==Const.STATUS_NORMAL){
				tvStatus.setVisibility(View.INVISIBLE);
			} else if(entity.getStatus()==Const.STATUS_ERROR) {
				// 送信時エラー
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText(R.string.send_status_err);
				tvStatus.setTextColor(Color.RED);
			} else if(entity.getStatus()==Const.STATUS_DRAFT){
				tvStatus.setVisibility(View.VISIBLE);
				tvStatus.setText(R.string.send_status_draft);
				tvStatus.setTextColor(Color.BLUE);
			}
			// Thumbnail work is wrapped so that a bad path or decode failure is only logged and
			// the row still renders.
			try{
				// ImageView
				ImageView iv = (ImageView) convertView.findViewById(R.id.ivImage);
				// Paths must be loaded before hasImage and getImageUrl can answer; only the first
				// image (index 0) is shown, cropped by ImageUtil with the argument 100.
				entity.loadPaths();

				if(entity.hasImage()){

					Uri uri = entity.getImageUrl(0);

					Bitmap bitmap=ImageUtil.getCropImage(convertView.getContext(),uri,100);
					iv.setImageBitmap(bitmap);
					iv.setVisibility(View.VISIBLE);

				} else {
					iv.setVisibility(View.GONE);
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

			FontAwesomeTextBase ibtnFwd = (FontAwesomeTextBase) convertView.findViewById(R.id.ibtnFwd);
			if(mDisplayMode==DISPLAY_MODE_DEFAULT){
				ibtnFwd.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showSelectMenu(entity);
					}
				});
				// A ListView does not deliver item clicks for rows holding focusable children, so
				// the forward icon here and the checkbox below are made non-focusable.
				ibtnFwd.setFocusable(false);
			} else  if(mDisplayMode==DISPLAY_MODE_DELETE){
				ibtnFwd.setVisibility(View.GONE);
				CheckBox cbDelete = (CheckBox) convertView.findViewById(R.id.cbDelete);
				cbDelete.setVisibility(View.VISIBLE);
				// Detaches the listener before setting the checked state, because a recycled row
				// still carries the listener for the entity it showed before, and setChecked would
				// fire it for that other entity.
				cbDelete.setOnCheckedChangeListener(null);

				// With select-all off, the box mirrors mRemoveList; select all and unselect all
				// force the box and push this entity into or out of mRemoveList as each row is
				// bound.
				if(mAllSelectMode==ALL_SELECT_MODE_OFF){
					if(mRemoveList != null) {
						if (mRemoveList.containRow(entity.getId())) {
							cbDelete.setChecked(true);
						} else {
							cbDelete.setChecked(false);
						}
					}
				} else if(mAllSelectMode==ALL_SELECT_MODE_SELECT_ALL){
					cbDelete.setChecked(true);
					changeChecked(true, entity);
				} else if(mAllSelectMode==ALL_SELECT_MODE_UNSELECT_ALL){
					cbDelete.setChecked(false);
					changeChecked(false, entity);
				}

				cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A manual toggle ends select-all mode, so later rebinds read the box
						// state from mRemoveList again.
						mAllSelectMode = ALL_SELECT_MODE_OFF;
						changeChecked(isChecked,entity);
					}
				});
				cbDelete.setFocusable(false);
			}

			return convertView;
		}


		/**
		 * Creates mRemoveList on first use, then adds or removes the entity; getView's containRow
		 * looks rows up by entity id.
		 */
		private void changeChecked(boolean isChecked,PostEntity entity){

			if(mRemoveList==null){
				mRemoveList = new EntityCollection();
			}

			if(isChecked){
				mRemoveList.add(entity);
			} else {
				mRemoveList.remove(entity);
			}
		}
			@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public PostEntity getItem(int position) {

			// Returns null for a position at or past the end instead of throwing, e.g. position 5
			// in a five-row list.
			return  mList.count() <= position ? null : (PostEntity)mList.get(position);

		}

		@Override
		public int getCount() {
			return (mList==null ? 0 : mList.count() );
		}
	}


}
