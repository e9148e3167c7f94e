/*
 * A tag picker. Tags arrive as the "result_tags" extra and are split by the model into mSelectTag.
 * They are also shown as one line in the edit field, and the list of stored tags has a row checked
 * for each tag in that line. Tapping a row appends its tag to the field or removes it, and
 * mSelectTag is kept in step. OK registers the field's text as a tag and returns it, formatted,
 * under the same extra name. The header delete button switches to delete mode, where checked rows
 * are collected in mRemoveList and deleted in the background. mDisplayMode and mAllSelectMode are
 * read by both the click handlers and the row drawing in getView.
 */
package net.calretor.bridge.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.TagEntity;
import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.request.EvernoteRequest;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityAdapter;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.io.LogWriter;
import net.calretor.framework.util.AsyncListener;
import net.calretor.framework.util.AsyncUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.BootstrapButtonBase;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

/**
 * Tag编辑界面
 * 
 * 
 */
public class TagEditActivity extends BridgeActivityBase implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * The line of tags being composed; OK saves and returns this text.
	 */
	EditText metNewItem;

	ListView mlvItems;
	EntityAdapter mAdapter;
	EntityCollection mItems = null;

	FontAwesomeTextBase mibtnHelp;

	BootstrapButtonBase mbtnClear;;

	/**
	 * Holds the tag names currently in the edit field. getView checks a row when its tag is in
	 * this list. It stays null until tags are passed in or a row is first tapped.
	 */
	ArrayList<String> mSelectTag = null;

	/**
	 * コンストラクタ
	 */
	public TagEditActivity() {
		super(R.layout.tag_editer); // レイアウト画面を渡す
	}

	protected void bindView() {
		mibtnHelp = (FontAwesomeTextBase) findViewById(R.id.ibtnHelp);
		mbtnClear = (BootstrapButtonBase) findViewById(R.id.btnClear);

		mlvItems = (ListView) findViewById(R.id.lvItems);
		metNewItem = (EditText) findViewById(R.id.etNewItem);

		mbtnAllSelect = (BootstrapButtonBase) findViewById(R.id.btnAllSelect);
		mbtnDelete = (BootstrapButtonBase) findViewById(R.id.btnDelete);

	}

	protected void bindListener() {

		mibtnHelp.setOnClickListener(this);
		mbtnHeaderOk.setOnClickListener(this);
		mbtnHeaderDelete.setOnClickListener(this);

		mbtnClear.setOnClickListener(this);

		mbtnAllSelect.setOnClickListener(this);
		mbtnDelete.setOnClickListener(this);

		mlvItems.setOnItemClickListener(this);
		mlvItems.setOnItemLongClickListener(this);

		mbtnHeaderAdd.setOnClickListener(this);
	}

	protected void initView() {

		mbtnHeaderOk.setVisibility(View.VISIBLE);
		mbtnHeaderDelete.setVisibility(View.VISIBLE);

		// Each run replaces the model from initModel with a two-argument one. initView runs again
		// after a download or a delete.
		mPostModel = new PostModel(getApplicationContext(), this);

		boolean isLoginEver = mPostModel.isAuth(2);

		// Evernoteにログイン済みの場合はTag取得ボタンを表示する。
		if (isLoginEver
				&& PreferenceHelper.isUpgrade(getApplicationContext(),
						"KEY_UPGRADE_1_GET_TAG")) {
			// The download button is shown only when both conditions hold.
			mbtnHeaderAdd.setVisibility(View.VISIBLE);

			mbtnHeaderAdd.setIcon("fa-cloud-download");
		}

		setTitleHeader(R.string.title_tag);

		// Must run before initAdapter so mSelectTag is ready when rows are drawn. addTag also
		// registers the incoming line, so the following tag query can include it. Only the first
		// run, before any adapter, takes the passed-in tags; a later run keeps the user's edits.
		if (mAdapter == null) {
			setSelectedTag();
		}
		// The adapter is rebuilt from the model on every call, so a rerun of initView shows the
		// refreshed tag list.
		initAdapter();
		initDisplayDeleteMode();

		// This must follow initAdapter because the empty-view check reads the adapter's count.
		initEmptyView(mlvItems, mAdapter);
	}

	protected void initDisplayDeleteMode() {

		if (mDisplayMode == DISPLAY_MODE_DEFAULT) {
			mibtnHelp.setVisibility(View.VISIBLE);
			mbtnAllSelect.setVisibility(View.INVISIBLE);
			mbtnDelete.setVisibility(View.INVISIBLE);
		} else if (mDisplayMode == DISPLAY_MODE_DELETE) {
			mibtnHelp.setVisibility(View.GONE);
			mbtnAllSelect.setVisibility(View.VISIBLE);
			mbtnDelete.setVisibility(View.VISIBLE);
		}
		super.initDisplayDeleteMode();

	}

	@Override
	protected void initEmptyView(ListView listView, BaseAdapter adapter) {
		super.initEmptyView(listView, adapter);

		// With no rows, the header delete button is hidden, so delete mode cannot be entered from
		// it.
		if (adapter.getCount() == 0) {
			mbtnHeaderDelete.setVisibility(View.INVISIBLE);
		} else {
			mbtnHeaderDelete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * すでに選択されていたTagをセットする アクティビティ経由で取得する
	 */
	private void setSelectedTag() {

		// With no extras, nothing is preselected: mSelectTag stays null and every row starts
		// unchecked.
		if (getIntent().getExtras() == null) {
			return;
		}

		String msg = getIntent().getExtras().getString("result_tags");
		if (!StringUtil.isEmpty(msg)) {
			// 選択されたTag文字列を保持する。
			mSelectTag = mPostModel.pickTag(msg);

			// The picked list is joined back into a single line, which is then placed in the edit
			// field.
			String tagLine = mPostModel.convertTagLine(mSelectTag);
			// 選択されたTag文字列を登録する。
			try {
				mPostModel.addTag(tagLine);
			} catch (Exception e) {
				// A failed registration is only printed; the field is still filled.
				e.printStackTrace();
			}

			metNewItem.setText(tagLine);
		}
	}

	/**
	 * リストを描画する。
	 */
	private void initAdapter() {

		try {
			mItems = mPostModel.getTagDatas();

			mAdapter = new EntityAdapter(getApplicationContext(),
					R.layout.format_item_row, mItems) {

				@Override
				public View getView(final int position, View rowView,
						ViewGroup parent) {

					// Row views are recycled, so each branch below sets the checked state
					// explicitly instead of relying on what the view held before.
					if (rowView == null) {
						LayoutInflater inflater = (LayoutInflater) mContext
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						rowView = inflater.inflate(mAdapter.getLayoutRid(),
								null);
					}

					final TagEntity entity = (TagEntity) getItem(position);

					CheckBox cbSelect = (CheckBox) rowView
							.findViewById(R.id.cbSelected);

					FontAwesomeTextBase ibtnFwd = (FontAwesomeTextBase) rowView
							.findViewById(R.id.ibtnFwd);

					// 通常表示
					if (mDisplayMode == DISPLAY_MODE_DEFAULT) {
						// コントロールをフォーカスを受け付けないようにする。
						cbSelect.setText(entity.getName());
						// The checkbox neither takes focus nor clicks, so a tap reaches
						// onItemClick, which toggles it through selectTagLine.
						cbSelect.setFocusable(false);
						cbSelect.setClickable(false);
						// The box is cleared first, then checked on a match. For example, with
						// mSelectTag ["a","b"], the row whose tag is "b" is checked and the row
						// for "c" is not.
						cbSelect.setChecked(false);
						if (mSelectTag != null) {
							for (String tag : mSelectTag) {
								if (tag.equals(entity.getTag())) {
									cbSelect.setChecked(true);
									break;
								}
							}
						}

						// 三角をタップした場合に反応させる。
						ibtnFwd.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 主にテキストの選択をタップするとコンテキストメニューを表示させる。
								showSelectMenu(entity);
							}
						});
						ibtnFwd.setFocusable(false);

						// 削除表示状態
					} else if (mDisplayMode == DISPLAY_MODE_DELETE) {

						// コントロールをフォーカスを受け付けないようにする。
						cbSelect.setVisibility(View.GONE);
						ibtnFwd.setVisibility(View.GONE);

						CheckBox cbDelete = (CheckBox) rowView
								.findViewById(R.id.cbDelete);
						cbDelete.setText(entity.getName());
						cbDelete.setVisibility(View.VISIBLE);

						// イベントを外す。
						cbDelete.setOnCheckedChangeListener(null);

						// In select-all or unselect-all mode, each row forces its box and adds its
						// entity to mRemoveList, or removes it, at the moment the row is drawn.
						if (mAllSelectMode != ALL_SELECT_MODE_OFF) {
							if (mAllSelectMode == ALL_SELECT_MODE_SELECT_ALL) {
								cbDelete.setChecked(true);
								changeChecked(true, entity);

							} else if (mAllSelectMode == ALL_SELECT_MODE_UNSELECT_ALL) {
								cbDelete.setChecked(false);
								changeChecked(false, entity);
							}

						} else {
							// Otherwise the box shows whether the entity's id is already in
							// mRemoveList.
							if (mRemoveList != null) {
								// 削除リストに格納されている場合はチェックを付ける。
								if (mRemoveList.containRow(entity.getId())) {
									cbDelete.setChecked(true);
								} else {
									cbDelete.setChecked(false);
								}
							}
						}
						// イベントを設定する。
						cbDelete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {

								// A manual change ends all-select mode, so later redraws follow
								// mRemoveList.
								mAllSelectMode = ALL_SELECT_MODE_OFF;
								changeChecked(isChecked, entity);

							}
						});

						cbDelete.setFocusable(false);
					}

					return rowView;
				}
			};

			// リストにアダプタを設定
			mlvItems.setAdapter(mAdapter);

		} catch (Exception ex) {
			// On failure the error is logged and mAdapter keeps its previous value, if there was
			// one.
			LogWriter.error(ex);
		}
	}

	private void changeChecked(boolean isChecked, TagEntity entity) {

		// The removal collection is created lazily, on the first check.
		if (mRemoveList == null) {
			mRemoveList = new EntityCollection();
		}

		if (isChecked) {
			mRemoveList.add(entity);
		} else {
			mRemoveList.remove(entity);
		}
	}

	@Override
	protected void initModel() {
		mPostModel = new PostModel(getApplicationContext());
	}

	@Override
	public void onClick(View v) {

		// After its own handling, every click is also passed to the base class; any exception is
		// logged.
		try {
			if (v == mbtnHeaderOk) {
				// The field's text is registered before the result is set. If registration throws,
				// the result is not set and the screen stays open.
				addItem();
				returnItems();
				finish();
			} else if (v == mbtnHeaderDelete) {
				swichModeDelete();
			} else if (v == mbtnHeaderAdd) {
				downloadTag();
			} else if (v == mbtnClear) {
				clearItem();
			} else if (v == mibtnHelp) {
				showInformation(R.string.dialog_title_info,
						R.string.tag_hint);
			} else if (v == mbtnDelete) {
				actionDelete();
			} else if (v == mbtnAllSelect) {
				actionAllSelect(mAdapter);
			}

			super.onClick(v);

		} catch (Exception ex) {
			LogWriter.error(ex);
		}
	}

	private void downloadTag() {

		DialogUtil.showConfirm(this, R.string.get_tag_evernote,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						AsyncListener listener = new AsyncListener() {

							@Override
							public void onPostExecute(Boolean result) {

								// Only on success is a toast shown and the list reloaded through
								// initView; a failure changes nothing on screen.
								if (result) {
									DialogUtil.showToast(TagEditActivity.this,
											R.string.complete_download_tag);
									initView();
								}
							}

							@Override
							public boolean doInBackground() {

								// Any exception leaves the result false.
								boolean result = false;
								try {

									EvernoteRequest request = new EvernoteRequest(
											getApplicationContext(), TagEditActivity.this);
									result = request.downloadTag();

								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}

						};

						// データを非同期で取得
						AsyncUtil async = new AsyncUtil(TagEditActivity.this,
								listener);
						async.run();

					}
				});

	}

	public void actionDelete() {

		// With nothing checked, no dialog is shown.
		if (mRemoveList == null || mRemoveList.count() == 0) {
			return;
		}

		DialogUtil.showConfirm(this, R.string.confirm_delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// モードをもとに戻す。
						AsyncListener listener = new AsyncListener() {

							@Override
							public void onPostExecute(Boolean result) {

								if (result) {
									// On success, the UI thread clears the selection, returns to
									// default mode and rebuilds the screen.
									mRemoveList.clear();
									mDisplayMode = DISPLAY_MODE_DEFAULT;
									initView();
								}
							}

							@Override
							public boolean doInBackground() {

								boolean result = false;
								try {

									// The first exception stops the loop and leaves the result
									// false, so the screen stays in delete mode.
									for (Map.Entry<String, Entity> element : mRemoveList
											.getRowCollection()) {
										TagEntity tag = (TagEntity) element
												.getValue();
										mPostModel.deleteTag(tag);

									}

									mRemoveList.clear();

									result = true;

								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}

						};

						// データを非同期で取得
						AsyncUtil async = new AsyncUtil(TagEditActivity.this,
								listener);
						async.run();

					}
				});

	}

	private void clearItem() {
		// 編集欄をクリアする。
		metNewItem.setText("");
		metNewItem.requestFocus();
		// mSelectTag is emptied as well, so the redraw unchecks every row.
		if (mSelectTag != null) {
			mSelectTag.clear();
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 選択されたアイテムを返す
	 */
	private void returnItems() {

		// The result is stored under "result_tags", the same key setSelectedTag reads.
		String tags = mPostModel.formatTag(metNewItem.getText().toString());

		// 選択したアイテムを返す
		Intent intent = new Intent();
		intent.putExtra("result_tags", tags);
		setResult(RESULT_OK, intent);
	}

	private String getSelectTag() {

		return metNewItem.getText() == null ? "" : metNewItem.getText()
				.toString();
	}

	private void addItem() throws Exception {

		if (metNewItem.getText() != null) {
			// The whole line is passed to addTag, as in setSelectedTag.
			mPostModel.addTag(metNewItem.getText().toString());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		TagEntity entity = (TagEntity) mAdapter.getItem(position);
		showSelectMenu(entity);

		// The long click is consumed, so it does not also toggle the row as an item click.
		return true;
	}

	private void showSelectMenu(final TagEntity entity) {

		DialogUtil.showSelectDialog(this, R.array.tag_menu, R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Only the first menu entry acts: it deletes the tag and rebuilds the
						// list. Any other choice just closes the dialog, and a failed delete is
						// only printed.
						switch (which) {
						case 0:
							try {
								mPostModel.deleteTag(entity);
								initAdapter();
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}

						dialog.dismiss();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// 通常表示の場合
		if (mDisplayMode == DISPLAY_MODE_DEFAULT) {
			selectTagLine(view, position);

			// 削除モードの場合
		} else if (mDisplayMode == DISPLAY_MODE_DELETE) {

			CheckBox cbCheck = (CheckBox) view.findViewById(R.id.cbDelete);
			boolean checked = cbCheck.isChecked();

			// Toggling the box fires its change listener, which updates mRemoveList and turns
			// all-select mode off.
			cbCheck.setChecked(checked ? false : true);

		}

	}

	private void selectTagLine(View view, int position) {
		CheckBox cbItem = (CheckBox) view.findViewById(R.id.cbSelected);

		TagEntity entity = (TagEntity) mAdapter.getItem(position);

		// 選択状態ではない場合には選択状態にする。
		if (!cbItem.isChecked()) {
			cbItem.setChecked(true);
			addTag(entity);

			// 選択状態の時には選択を解除する。
		} else {
			cbItem.setChecked(false);
			removeTag(entity);
		}
	}

	private void addTag(TagEntity entity) {
		// 編集エリアに追記する。
		metNewItem.append(entity.getTagWithSplit());
		// Kept in step with the field, so a redrawn row shows its tag checked.
		if (mSelectTag == null) {
			mSelectTag = new ArrayList<String>();
		}
		mSelectTag.add(entity.getTag());
	}

	private void removeTag(TagEntity entity) {

		// An empty field leaves both the field and mSelectTag unchanged.
		if (metNewItem.getText() == null
				|| StringUtil.isEmpty(metNewItem.getText().toString())) {
			return;
		}

		String setTag = metNewItem.getText().toString();
		// Tag名は正規表現ではなく文字列として置換する。Every occurrence of the whole tag, with the
		// separator before it when there is one, is removed; a longer tag that starts or ends
		// with the same text stays.
		setTag = setTag.replaceAll("(^|" + PostModel.TAG_SPLIT_CHAR + ")"
				+ Pattern.quote(entity.getTag()) + "(?=" + PostModel.TAG_SPLIT_CHAR + "|$)", "");
		metNewItem.setText(setTag);
		if (mSelectTag != null) {
			// Every copy is dropped, matching the field replacement above, which removes every
			// occurrence.
			mSelectTag.removeAll(Collections.singleton(entity.getTag()));
		}
	}

}
