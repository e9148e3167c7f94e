/*
 * Orders Evernote tags by lower-cased name, ascending when the mode equals
 * EvernoteRequest.SORT_ORDER_RESULT_NAME_ASC (the default) and descending for any other value.
 */
package net.calretor.bridge.models.comparetor;

import com.evernote.edam.type.Tag;

import java.util.Comparator;

import net.calretor.bridge.models.request.EvernoteRequest;

public class TagComparator implements Comparator<Tag> {

	private int sort = EvernoteRequest.SORT_ORDER_RESULT_NAME_ASC;

	public TagComparator() {

	}

	public TagComparator(final int sort) {
		this.sort = sort;
	}

	@Override
	public int compare(final Tag tag0, final Tag tag1) {

		// Lower-casing makes apple sort before Banana, whatever the case of each name.
		final String tag0name = tag0.getName().toLowerCase();
		final String tag1name = tag1.getName().toLowerCase();

		return (sort == EvernoteRequest.SORT_ORDER_RESULT_NAME_ASC) ? tag0name.compareTo(tag1name) : tag1name.compareTo(tag0name);
	}

}
