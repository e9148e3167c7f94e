/*
 * Stand-in for the Evernote SDK's Notebook: a guid, a name and the service's created and updated
 * times in epoch milliseconds.
 */
package com.evernote.edam.type;

public class Notebook {
	private String mGuid;
	private String mName;
	private long mServiceCreated;
	private long mServiceUpdated;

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

	public long getServiceCreated() {
		return mServiceCreated;
	}

	public void setServiceCreated(long serviceCreated) {
		mServiceCreated = serviceCreated;
	}

	public long getServiceUpdated() {
		return mServiceUpdated;
	}

	public void setServiceUpdated(long serviceUpdated) {
		mServiceUpdated = serviceUpdated;
	}
}
