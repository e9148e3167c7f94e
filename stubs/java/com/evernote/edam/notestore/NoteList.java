/*
 * Stand-in for the Evernote SDK's NoteList: one page of findNotes results.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.type.Note;

import java.util.List;

public class NoteList {
	private List<Note> mNotes;

	public NoteList(List<Note> notes) {
		mNotes = notes;
	}

	public List<Note> getNotes() {
		return mNotes;
	}
}
