/*
 * Orders Evernote notebooks by a mode chosen at construction: 1 and 2 compare lower-cased names
 * ascending and descending, 3 and 5 put newer creation or update times first, 4 and 6 put older
 * ones first, and any other value, including the default -1, falls back to name ascending.
 */
package net.calretor.bridge.models.comparetor;

import com.evernote.edam.type.Notebook;

import java.util.Comparator;

public class NoteBookComparator implements Comparator<Notebook> {

	private int sort = -1;

	public NoteBookComparator() {

	}

	public NoteBookComparator(final int sort) {
		this.sort = sort;
	}

	@Override
	public int compare(final Notebook notebook0, final Notebook notebook1) {

		final String nb0 = notebook0.getName().toLowerCase();
		final String nb1 = notebook1.getName().toLowerCase();
		final Long nbCreated0 = notebook0.getServiceCreated();
		final Long nbCreated1 = notebook1.getServiceCreated();
		final Long nbUpdated0 = notebook0.getServiceUpdated();
		final Long nbUpdated1 = notebook1.getServiceUpdated();

		return (sort == 1) ? nb0.compareTo(nb1)
				: (sort == 2) ? nb1.compareTo(nb0)
						: (sort == 3) ? nbCreated1.compareTo(nbCreated0)
								: (sort == 4) ? nbCreated0.compareTo(nbCreated1)
										: (sort == 5) ? nbUpdated1.compareTo(nbUpdated0)
												: (sort == 6) ? nbUpdated0.compareTo(nbUpdated1) : nb0.compareTo(nb1);
	}

}
