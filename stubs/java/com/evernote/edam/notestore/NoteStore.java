/*
 * Stand-in for the Evernote SDK's NoteStore service. Notes, notebooks and tags are kept in memory
 * for the life of the process, with guids made here; the account starts with one default
 * notebook. A call without a token is refused with EDAMUserException.
 */
package com.evernote.edam.notestore;

import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.thrift.TException;

public class NoteStore {
	private static final String DEFAULT_NOTEBOOK_NAME = "My Notebook";
	/**
	 * Fixed, so a default notebook guid saved in an earlier process still names it.
	 */
	private static final String DEFAULT_NOTEBOOK_GUID = UUID.nameUUIDFromBytes(
			DEFAULT_NOTEBOOK_NAME.getBytes()).toString();

	private static final List<Notebook> sNotebooks = new ArrayList<Notebook>();
	private static final List<Tag> sTags = new ArrayList<Tag>();
	private static final List<Note> sNotes = new ArrayList<Note>();

	/**
	 * Search terms: intitle:"a phrase", intitle:word, "a phrase" or word.
	 */
	private static final Pattern SEARCH_TERM = Pattern.compile("(intitle:)?(\"[^\"]*\"|\\S+)");

	/**
	 * Client of the store. Every call answers from the process-wide lists, and what it hands out
	 * are copies of the stored notes.
	 */
	public static class Client {

		public Note createNote(String authToken, Note note)
				throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
			synchronized (NoteStore.class) {
				checkToken(authToken);
				if (note.getTitle() == null || note.getTitle().trim().length() == 0) {
					throw new EDAMUserException("Note.title");
				}
				Note stored = new Note(note);
				Notebook notebook = findNotebook(note.getNotebookGuid());
				stored.setNotebookGuid(notebook.getGuid());
				stored.setGuid(UUID.randomUUID().toString());
				long now = System.currentTimeMillis();
				stored.setCreated(now);
				stored.setUpdated(now);
				addTags(stored.getTagNames());
				sNotes.add(stored);
				notebook.setServiceUpdated(now);
				return new Note(stored);
			}
		}

		/**
		 * Replaces title, content, tags and resources of the stored note with the same guid.
		 */
		public Note updateNote(String authToken, Note note)
				throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
			synchronized (NoteStore.class) {
				checkToken(authToken);
				Note stored = findNote(note.getGuid());
				if (note.getTitle() != null) {
					stored.setTitle(note.getTitle());
				}
				Notebook notebook = findNotebook(note.getNotebookGuid() == null
						? stored.getNotebookGuid() : note.getNotebookGuid());
				stored.setNotebookGuid(notebook.getGuid());
				Note copy = new Note(note);
				stored.setContent(copy.getContent());
				stored.setTagNames(copy.getTagNames());
				stored.setResources(copy.getResources());
				addTags(stored.getTagNames());
				long now = System.currentTimeMillis();
				stored.setUpdated(now);
				notebook.setServiceUpdated(now);
				return new Note(stored);
			}
		}

		/**
		 * Newest first: by update time for NoteSortOrder.UPDATED, by created time otherwise.
		 * The notes come without their content.
		 */
		public NoteList findNotes(String authToken, NoteFilter filter, int offset, int maxNotes)
				throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
			synchronized (NoteStore.class) {
				checkToken(authToken);
				List<Note> found = new ArrayList<Note>();
				for (Note note : sNotes) {
					if (filter.getNotebookGuid() != null
							&& !filter.getNotebookGuid().equals(note.getNotebookGuid())) {
						continue;
					}
					if (matches(note, filter.getWords())) {
						found.add(note);
					}
				}

				final boolean byUpdated = filter.getOrder() == NoteSortOrder.UPDATED.getValue();
				Collections.sort(found, new Comparator<Note>() {
					@Override
					public int compare(Note note0, Note note1) {
						long time0 = byUpdated ? note0.getUpdated() : note0.getCreated();
						long time1 = byUpdated ? note1.getUpdated() : note1.getCreated();
						return time0 < time1 ? 1 : (time0 > time1 ? -1 : 0);
					}
				});

				List<Note> page = new ArrayList<Note>();
				for (int i = Math.max(offset, 0); i < found.size() && page.size() < maxNotes; i++) {
					Note copy = new Note(found.get(i));
					copy.setContent(null);
					page.add(copy);
				}
				return new NoteList(page);
			}
		}

		/**
		 * Resources always come with the note; withContent decides whether the content does.
		 */
		public Note getNote(String authToken, String guid, boolean withContent,
				boolean withResourcesData, boolean withResourcesRecognition,
				boolean withResourcesAlternateData)
				throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
			synchronized (NoteStore.class) {
				checkToken(authToken);
				Note copy = new Note(findNote(guid));
				if (!withContent) {
					copy.setContent(null);
				}
				return copy;
			}
		}

		public List<Notebook> listNotebooks(String authToken)
				throws EDAMUserException, EDAMSystemException, TException {
			synchronized (NoteStore.class) {
				checkToken(authToken);
				defaultNotebook();
				return new ArrayList<Notebook>(sNotebooks);
			}
		}

		public List<Tag> listTags(String authToken)
				throws EDAMUserException, EDAMSystemException, TException {
			synchronized (NoteStore.class) {
				checkToken(authToken);
				return new ArrayList<Tag>(sTags);
			}
		}
	}

	private static void checkToken(String authToken) throws EDAMUserException {
		if (authToken == null || authToken.length() == 0) {
			throw new EDAMUserException("authenticationToken");
		}
	}

	private static Notebook defaultNotebook() {
		if (sNotebooks.isEmpty()) {
			Notebook notebook = new Notebook();
			notebook.setGuid(DEFAULT_NOTEBOOK_GUID);
			notebook.setName(DEFAULT_NOTEBOOK_NAME);
			long now = System.currentTimeMillis();
			notebook.setServiceCreated(now);
			notebook.setServiceUpdated(now);
			sNotebooks.add(notebook);
		}
		return sNotebooks.get(0);
	}

	/**
	 * A null guid means the default notebook.
	 */
	private static Notebook findNotebook(String guid) throws EDAMNotFoundException {
		Notebook defaultNotebook = defaultNotebook();
		if (guid == null) {
			return defaultNotebook;
		}
		for (Notebook notebook : sNotebooks) {
			if (guid.equals(notebook.getGuid())) {
				return notebook;
			}
		}
		throw new EDAMNotFoundException("Notebook.guid");
	}

	private static Note findNote(String guid) throws EDAMNotFoundException {
		for (Note note : sNotes) {
			if (note.getGuid().equals(guid)) {
				return note;
			}
		}
		throw new EDAMNotFoundException("Note.guid");
	}

	/**
	 * Makes a tag for each name the account does not have yet; names compare without case.
	 */
	private static void addTags(List<String> names) {
		if (names == null) {
			return;
		}
		for (String name : names) {
			boolean found = false;
			for (Tag tag : sTags) {
				if (tag.getName().equalsIgnoreCase(name)) {
					found = true;
					break;
				}
			}
			if (!found) {
				Tag tag = new Tag();
				tag.setGuid(UUID.randomUUID().toString());
				tag.setName(name);
				sTags.add(tag);
			}
		}
	}

	/**
	 * Every term must occur, without case: intitle terms in the title, others in the title or the
	 * content.
	 */
	private static boolean matches(Note note, String words) {
		if (words == null) {
			return true;
		}
		String title = note.getTitle() == null ? "" : note.getTitle().toLowerCase();
		String content = note.getContent() == null ? "" : note.getContent().toLowerCase();
		Matcher matcher = SEARCH_TERM.matcher(words);
		while (matcher.find()) {
			String term = matcher.group(2);
			if (term.length() >= 2 && term.startsWith("\"") && term.endsWith("\"")) {
				term = term.substring(1, term.length() - 1);
			}
			term = term.toLowerCase();
			boolean inTitle = title.contains(term);
			if (matcher.group(1) != null ? !inTitle : !(inTitle || content.contains(term))) {
				return false;
			}
		}
		return true;
	}
}
