package net.calretor.bridge.fragments;

import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import net.calretor.bridge.R;
import net.calretor.bridge.models.PostModel;
import net.calretor.framework.view.FontAwesomeTextBase;

/**
 * Drag-sortable list of the stamps, loaded from the stored stamp list. A row is dragged by its
 * handle to reorder and tapped to show or hide the stamp. Nothing is stored here: getStamp hands
 * the rows back in the stored format.
 */
public class DragSortFragment extends ListFragment {

	PostModel mPostModel;
	private ArrayAdapter<StampItem> adapter;
	/** The rows as the user has sorted and ticked them; kept while the screen is recreated. */
	private ArrayList<StampItem> mStamps;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPostModel = new PostModel(getActivity().getApplicationContext());
		setRetainInstance(true);

		DragSortListView dslv = (DragSortListView) inflater.inflate(
				R.layout.fragment_drag_sort_list, container, false);
		// Dragging starts on touch down on a row's R.id.drag_handle; rows are never removed.
		DragSortController controller = new DragSortController(dslv, R.id.drag_handle,
				DragSortController.ON_DOWN, DragSortController.FLING_REMOVE);
		dslv.setFloatViewManager(controller);
		dslv.setOnTouchListener(controller);
		dslv.setDropListener(onDrop);
		return dslv;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ListFragment sets its own item listener when the view is made, so this one comes after.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap flips whether the stamp bar shows this stamp.
				StampItem item = adapter.getItem(position);
				item.setShow(!item.getShow());
				adapter.notifyDataSetChanged();
			}
		});
		if (mStamps == null) {
			mStamps = mPostModel.loadStamp();
		}
		adapter = new ListAdapter(getActivity(), mStamps);
		setListAdapter(adapter);
	}

	/**
	 * The rows in their current order as PostModel stores them, "id:show" pairs joined by commas.
	 */
	public String getStamp() {
		ArrayList<StampItem> list = new ArrayList<StampItem>();
		if (adapter != null) {
			int max = adapter.getCount();
			for (int i = 0; i < max; i++) {
				list.add(adapter.getItem(i));
			}
		}
		return mPostModel.parseStampPreference(list);
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			if (from != to) {
				StampItem item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		}
	};

	private class ListAdapter extends ArrayAdapter<StampItem> {

		private LayoutInflater mInflater;

		public ListAdapter(Context context, List<StampItem> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			StampItem item = getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.stamp_sort_row, parent,
						false);
				holder = new ViewHolder();
				((FontAwesomeTextBase) convertView.findViewById(R.id.drag_handle)).setIcon("fa-bars");
				holder.faIcon = (FontAwesomeTextBase) convertView
						.findViewById(R.id.faIcon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.cbEnable = (CheckBox) convertView
						.findViewById(R.id.cbEnable);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.faIcon.setIcon(item.getIcon());
			holder.tvName.setText(item.getTitle());
			holder.cbEnable.setChecked(item.getShow());
			return convertView;
		}
	}

	private class ViewHolder {
		FontAwesomeTextBase faIcon;
		TextView tvName;
		CheckBox cbEnable;
	}
}
