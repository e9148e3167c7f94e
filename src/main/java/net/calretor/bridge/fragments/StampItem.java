package net.calretor.bridge.fragments;

import android.content.Context;

/**
 * One stamp of the stamp bar: its id (1-based, see PostModel.STAMP_ICON_ID), its Font Awesome
 * icon, its title and whether the bar shows it. The title is read from titleRid when the item
 * is built.
 */
public class StampItem {
	private int mItemId;
	private String mIcon;
	private String mTitle;
	private boolean mShow;

	public StampItem(Context context, int id, String icon, int titleRid,
			boolean show) {
		mItemId = id;
		mIcon = icon;
		mTitle = context.getString(titleRid);
		mShow = show;
	}

	public int getItemId() {
		return mItemId;
	}

	public String getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public boolean getShow() {
		return mShow;
	}

	public void setShow(boolean show) {
		mShow = show;
	}
}
