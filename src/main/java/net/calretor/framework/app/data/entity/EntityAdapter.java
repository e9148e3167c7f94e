package net.calretor.framework.app.data.entity;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * A list adapter over the rows of an EntityCollection, in the collection's order. Subclasses
 * draw each row in getView, inflating getLayoutRid() for a new row.
 */
public abstract class EntityAdapter extends BaseAdapter {

	protected Context mContext;

	/**
	 * Row layout the subclass inflates.
	 */
	protected int mLayoutRid;

	/**
	 * Rows shown. The adapter reads the collection on every call, so rows added or removed show
	 * after notifyDataSetChanged.
	 */
	protected EntityCollection mItems;

	public EntityAdapter(Context context, int layoutRid, EntityCollection items) {
		super();
		mContext = context;
		mLayoutRid = layoutRid;
		mItems = items;
	}

	public int getLayoutRid() {
		return mLayoutRid;
	}

	/**
	 * A null collection counts as empty.
	 */
	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.count();
	}

	/**
	 * The entity at position, or null when position is out of range.
	 */
	@Override
	public Entity getItem(int position) {
		return mItems == null ? null : mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
