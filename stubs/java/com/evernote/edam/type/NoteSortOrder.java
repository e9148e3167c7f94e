/*
 * Stand-in for the Evernote SDK's NoteSortOrder: the order a NoteFilter asks findNotes for.
 */
package com.evernote.edam.type;

public enum NoteSortOrder {
	/** Last update time. findNotes orders by created time for any other value. */
	UPDATED(2);

	private final int mValue;

	NoteSortOrder(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}
}
