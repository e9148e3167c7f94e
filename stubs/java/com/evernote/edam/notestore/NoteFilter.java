/*
 * Stand-in for the Evernote SDK's NoteFilter: what findNotes looks for (search words, notebook)
 * and in which order, newest first.
 */
package com.evernote.edam.notestore;

public class NoteFilter {
	private int mOrder;
	private String mWords;
	private String mNotebookGuid;

	public int getOrder() {
		return mOrder;
	}

	public void setOrder(int order) {
		mOrder = order;
	}

	public String getWords() {
		return mWords;
	}

	public void setWords(String words) {
		mWords = words;
	}

	public String getNotebookGuid() {
		return mNotebookGuid;
	}

	public void setNotebookGuid(String notebookGuid) {
		mNotebookGuid = notebookGuid;
	}
}
