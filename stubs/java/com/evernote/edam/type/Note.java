/*
 * Stand-in for the Evernote SDK's Note: title, ENML content, notebook, tag names and resources,
 * plus the guid and times the NoteStore gives it.
 */
package com.evernote.edam.type;

import java.util.ArrayList;
import java.util.List;

public class Note {
	private String mGuid;
	private String mTitle;
	private String mContent;
	private String mNotebookGuid;
	private List<String> mTagNames;
	private List<Resource> mResources;
	private long mCreated;
	private long mUpdated;

	public Note() {
	}

	/**
	 * A copy whose lists are its own, so the NoteStore keeps what it stored apart from what it
	 * hands out.
	 */
	public Note(Note other) {
		mGuid = other.mGuid;
		mTitle = other.mTitle;
		mContent = other.mContent;
		mNotebookGuid = other.mNotebookGuid;
		mTagNames = other.mTagNames == null ? null : new ArrayList<String>(other.mTagNames);
		mResources = other.mResources == null ? null : new ArrayList<Resource>(other.mResources);
		mCreated = other.mCreated;
		mUpdated = other.mUpdated;
	}

	public String getGuid() {
		return mGuid;
	}

	public void setGuid(String guid) {
		mGuid = guid;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getNotebookGuid() {
		return mNotebookGuid;
	}

	public void setNotebookGuid(String notebookGuid) {
		mNotebookGuid = notebookGuid;
	}

	public List<String> getTagNames() {
		return mTagNames;
	}

	public void setTagNames(List<String> tagNames) {
		mTagNames = tagNames;
	}

	public List<Resource> getResources() {
		return mResources;
	}

	public void setResources(List<Resource> resources) {
		mResources = resources;
	}

	public void addToResources(Resource resource) {
		if (mResources == null) {
			mResources = new ArrayList<Resource>();
		}
		mResources.add(resource);
	}

	public long getCreated() {
		return mCreated;
	}

	public void setCreated(long created) {
		mCreated = created;
	}

	public long getUpdated() {
		return mUpdated;
	}

	public void setUpdated(long updated) {
		mUpdated = updated;
	}
}
