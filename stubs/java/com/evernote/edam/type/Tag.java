/*
 * Stand-in for the Evernote SDK's Tag: a guid and a name.
 */
package com.evernote.edam.type;

public class Tag {
	private String mGuid;
	private String mName;

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String guid) {
		mGuid = guid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
}
