/*
 * Stand-in for the Evernote SDK's Resource: a file attached to a note, with its MIME type. The
 * note's content refers to it by the hash of its data.
 */
package com.evernote.edam.type;

import com.evernote.client.conn.mobile.FileData;

public class Resource {
	private FileData mData;
	private String mMime;

	public FileData getData() {
		return mData;
	}

	public void setData(FileData data) {
		mData = data;
	}

	public void setMime(String mime) {
		mMime = mime;
	}
}
