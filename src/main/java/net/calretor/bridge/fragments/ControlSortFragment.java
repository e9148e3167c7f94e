/*
 * Shows the controls of one form in a drag-sortable list and keeps the hosting FormEditActivity
 * informed of every change. onCreateView creates the FormBuilder and the drag-sort list view, and
 * onActivityCreated wires the listeners and then loads the rows, so that order must hold. Rows are
 * loaded from the database by form id, can be reordered by dragging the handle, deleted from a
 * long-press dialog, or opened in ControlAttributeActivity, whose result replaces the row in
 * place. Each change calls setEdit(true) on the host, and getControls later stamps the current row
 * order into each entity's sort value for saving. initList switches the host's list container and
 * its empty placeholder after each change.
 */
package net.calretor.bridge.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import net.calretor.bridge.R;
import net.calretor.bridge.activities.ControlAttributeActivity;
import net.calretor.bridge.activities.FormEditActivity;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.bridge.entities.FormsEntity;
import net.calretor.bridge.models.FormBuilder;
import net.calretor.bridge.models.form.AbstractControl;
import net.calretor.bridge.util.Const;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.FontAwesomeTextBase;

public class ControlSortFragment extends ListFragment {

	/**
	 * Created in onCreateView; null until then, so no rows can be loaded earlier.
	 */
	FormBuilder mFormModel;
	FormsEntity mCurrentFormEntity = null;
	private ArrayAdapter<ControlsEntity> adapter;
	/**
	 * The same list object is handed to the adapter, so refresh can replace an entry directly in
	 * it and then notify the adapter.
	 */
	private ArrayList<ControlsEntity> list;

	public ControlSortFragment() {
	}
	/**
	 * Without a form entity the list starts empty and the attribute screen gets an empty title.
	 */
	public ControlSortFragment(FormsEntity formEntity) {
		mCurrentFormEntity = formEntity;
	}

	private DragSortController mController;
	private DragSortListView mDslv;

	public DragSortController getController() {
		return mController;
	}

	/**
	 * Loads the current form's controls. findControlArrayByFormId returns null when the form has
	 * none, so an empty list is used instead; with no current form, a list loaded earlier is kept.
	 */
	public void setListAdapter() {
		if (mCurrentFormEntity != null) {
			list = mFormModel.findControlArrayByFormId(mCurrentFormEntity
					.getId());
		}
		if (list == null) {
			list = new ArrayList<ControlsEntity>();
		}
		adapter = new ListAdapter(getActivity(), list);
		setListAdapter(adapter);
		initList();
	}

	public void smoothScrollToLast() {
		getListView().smoothScrollToPosition(adapter.getCount());
	}

	/**
	 * Dragging starts as soon as the drag_handle view is touched down. Removal is turned off, so
	 * only sorting is active even though a fling remove mode is set.
	 */
	public DragSortController buildController(DragSortListView dslv) {

		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DOWN);
		controller.setRemoveMode(DragSortController.FLING_REMOVE);
		return controller;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application context is used so the model does not hold on to the activity.
		mFormModel = new FormBuilder(getActivity().getApplicationContext());

		mDslv = (DragSortListView) inflater.inflate(
				R.layout.fragment_drag_sort_list, container, false);

		mController = buildController(mDslv);
		// The same controller draws the floating row and receives the list's touch events.
		mDslv.setFloatViewManager(mController);
		mDslv.setOnTouchListener(mController);
		mDslv.setDragEnabled(true);

		return mDslv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListView lv = getListView();
		// A tap opens the attribute editor for that row, and the row's position travels with it.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				ControlsEntity control = adapter.getItem(position);
				showAttributes(position, control, Const.REQUEST_CODE_ATTRIBUTE);
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					final View view, final int position, long id) {

				// 表示ダイアログ
				DialogUtil.showSelectDialog(getActivity(),
						R.array.control_row_dialog, R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// The dialog items come from control_row_dialog: index 0 edits
								// attributes and index 1 deletes. Deleting only removes the row
								// from the adapter; nothing is written until the host saves
								// getControls.
								if (which == 0) {

									// 属性設定
									ControlsEntity control = adapter
											.getItem(position);
									showAttributes(position, control,
											Const.REQUEST_CODE_ATTRIBUTE);

								} else if (which == 1) {

									// 削除
									ControlsEntity control = adapter
											.getItem(position);
									adapter.remove(control);
									initList();
									((FormEditActivity) getActivity())
											.setEdit(true);
								}

							}
						});

				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		// The listeners are attached before setListAdapter, which also runs initList and needs
		// mDslv and the host views.
		mDslv = (DragSortListView) getListView();
		mDslv.setDropListener(onDrop);
		mDslv.setRemoveListener(onRemove);
		setListAdapter();
	}

	/**
	 * The position is sent with the entity, and the result echoes it back so onActivityResult
	 * knows which row to replace.
	 */
	private void showAttributes(int position, ControlsEntity control,
			int requestCode) {
		Intent intent = new Intent(getActivity(),
				ControlAttributeActivity.class);
		intent.putExtra("intent_key_entity", control);
		intent.putExtra("intent_key_position", position);

		String formName = "";
		if (mCurrentFormEntity != null) {
			formName = mCurrentFormEntity.getName();
		}
		intent.putExtra("intent_key_title", formName);

		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An accepted edit replaces the row at the returned position. For an add request that was
		// not accepted, the control that add appended just before is taken out again.
		if (requestCode == Const.REQUEST_CODE_ATTRIBUTE && resultCode == Activity.RESULT_OK) {
			((FormEditActivity) getActivity()).setEdit(true);
			ControlsEntity controlsEntity = (ControlsEntity) data
					.getSerializableExtra("intent_key_entity");
			int position = data.getIntExtra("intent_key_position", -1);
			refresh(position, controlsEntity);
		} else if (requestCode == Const.REQUEST_CODE_ATTRIBUTE_ADD) {
			if (resultCode != Activity.RESULT_OK) {
				removeLastControl();
			}
		}
	}

	/**
	 * The newest control is always last, because add appends. For example, with 3 rows the row at
	 * index 2 is removed.
	 */
	private void removeLastControl() {
		int position = adapter.getCount() - 1;
		ControlsEntity entity = adapter.getItem(position);
		adapter.remove(entity);
		initList();
	}

	public void addView(View view) {

	}

	/**
	 * Appends at the end. removeLastControl depends on this when an add is cancelled.
	 */
	public void add(ControlsEntity entity) {
		adapter.add(entity);
		initList();
	}

	/**
	 * Resource id 0 is passed because getView inflates form_edit_row itself.
	 */
	private class ListAdapter extends ArrayAdapter<ControlsEntity> {

		private LayoutInflater mInflater;

		public ListAdapter(Context context, List<ControlsEntity> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ControlsEntity item = getItem(position);
			ViewHolder holder;
			// Row views are recycled: a new row caches its child views in a holder stored as its
			// tag, and a reused row reads them back.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.form_edit_row, parent,
						false);
				holder = new ViewHolder();
				holder.ivDragHandler = convertView
						.findViewById(R.id.drag_handle);
				holder.llViewContainer = (LinearLayout) convertView
						.findViewById(R.id.ll_view_container);
				holder.faControlIcon = (FontAwesomeTextBase) convertView
						.findViewById(R.id.control_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A fresh preview control is built from the entity in LAYOUT_BUILD mode. The container
			// is emptied first so a recycled row does not keep the previous control's view.
			AbstractControl control = AbstractControl.createViewFromEntity(
					item, getActivity(), AbstractControl.LAYOUT_BUILD);
			holder.faControlIcon.setIcon(control.getIcon());
			holder.llViewContainer.removeAllViews();
			holder.llViewContainer.addView(control.getView());
			return convertView;
		}
	}

	/**
	 * Replaces both the list and the adapter, so refresh afterwards writes into the new empty
	 * list.
	 */
	public void clearList() {
		list = new ArrayList<ControlsEntity>();
		adapter = new ListAdapter(getActivity(), list);
		setListAdapter(adapter);
		initList();
	}

	/**
	 * Every mutator except remove calls this. With zero rows the host's fragment_container is
	 * hidden and the rlEmptyControl placeholder is shown; with one or more rows it is the other
	 * way round.
	 */
	public void initList() {
		if (adapter == null || adapter.getCount() < 1) {
			getActivity().findViewById(R.id.fragment_container).setVisibility(
					View.GONE);
			getActivity().findViewById(R.id.rlEmptyControl).setVisibility(
					View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.fragment_container).setVisibility(
					View.VISIBLE);
			getActivity().findViewById(R.id.rlEmptyControl).setVisibility(
					View.GONE);
		}
		mDslv.invalidate();
		adapter.notifyDataSetChanged();
	}

	/**
	 * The index of each row becomes its sort value on the entity itself. For example, rows A, B, C
	 * get 0, 1, 2, and findControlByFormId later reads them back ordered by sort ascending.
	 */
	public EntityCollection getControls() {
		EntityCollection result = new EntityCollection();
		int max = adapter.getCount();
		for (int i = 0; i < max; i++) {
			ControlsEntity control = adapter.getItem(i);
			control.setSort(i);
			result.add(control);
		}
		return result;
	}

	/**
	 * Moves one row by removing it and then inserting it at the target index. For example, from 0
	 * to 2 on [A,B,C]: removing A gives [B,C], and inserting at 2 gives [B,C,A].
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				ControlsEntity item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				((FormEditActivity) getActivity()).setEdit(true);
			}
		}
	};

	/**
	 * Removes the row at the given index and marks the form as edited.
	 */
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
			adapter.remove(adapter.getItem(which));
			((FormEditActivity) getActivity()).setEdit(true);
		}
	};

	/**
	 * Cached child views of one form_edit_row.
	 */
	private class ViewHolder {
		LinearLayout llViewContainer;
		View ivDragHandler;
		FontAwesomeTextBase faControlIcon;
		FontAwesomeTextBase faAttribute;
	}

	/**
	 * Writes into the list that backs the adapter, then initList notifies the adapter.
	 */
	public void refresh(int position, ControlsEntity controlsEntity) {
		list.set(position, controlsEntity);
		initList();
	}

	/**
	 * Unlike the other mutators, this does not call initList, so the empty placeholder is not
	 * switched here.
	 */
	public void remove(ControlsEntity entity) {
		adapter.remove(entity);
	}

	/**
	 * Returns 0 before the adapter has been created.
	 */
	public int getControlCount() {
		return adapter == null ? 0 : adapter.getCount();
	}
}
