package net.calretor.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A text view that stands for a Font Awesome icon. No icon font is used: setIcon shows a short
 * plain word or sign for the icon name, e.g. "fa-angle-left" shows "<" and "fa-tags" shows
 * "tags". A layout may give the icon name as android:text ("fa-plus"); it is turned into its word
 * the same way.
 */
public class FontAwesomeTextBase extends TextView {

	private static final String ICON_PREFIX = "fa-";

	/**
	 * Icon name to the word shown for it. Names not listed here show their first part without
	 * the prefix: "fa-cloud-upload" shows "cloud".
	 */
	private static final HashMap<String, String> ICON_WORDS = new HashMap<String, String>();

	static {
		// 移動
		ICON_WORDS.put("fa-angle-left", "<");
		ICON_WORDS.put("fa-angle-right", ">");
		ICON_WORDS.put("fa-angle-up", "^");
		ICON_WORDS.put("fa-angle-down", "v");
		ICON_WORDS.put("fa-chevron-left", "<");
		ICON_WORDS.put("fa-chevron-right", ">");
		ICON_WORDS.put("fa-chevron-up", "^");
		ICON_WORDS.put("fa-chevron-down", "v");
		ICON_WORDS.put("fa-arrow-left", "<");
		ICON_WORDS.put("fa-arrow-right", ">");
		ICON_WORDS.put("fa-caret-right", ">");
		ICON_WORDS.put("fa-caret-down", "v");

		// 操作
		ICON_WORDS.put("fa-plus", "+");
		ICON_WORDS.put("fa-plus-circle", "+");
		ICON_WORDS.put("fa-minus", "-");
		ICON_WORDS.put("fa-minus-circle", "-");
		ICON_WORDS.put("fa-check", "OK");
		ICON_WORDS.put("fa-times", "x");
		ICON_WORDS.put("fa-remove", "x");
		ICON_WORDS.put("fa-close", "x");
		ICON_WORDS.put("fa-trash-o", "del");
		ICON_WORDS.put("fa-trash", "del");
		ICON_WORDS.put("fa-question", "?");
		ICON_WORDS.put("fa-question-circle", "?");
		ICON_WORDS.put("fa-info-circle", "i");
		ICON_WORDS.put("fa-info", "i");
		ICON_WORDS.put("fa-spinner", "...");
		ICON_WORDS.put("fa-refresh", "...");
		ICON_WORDS.put("fa-cog", "set");
		ICON_WORDS.put("fa-cogs", "set");
		ICON_WORDS.put("fa-cloud-download", "get");
		ICON_WORDS.put("fa-cloud-upload", "put");
		ICON_WORDS.put("fa-undo", "undo");
		ICON_WORDS.put("fa-repeat", "redo");
		ICON_WORDS.put("fa-eraser", "clear");
		ICON_WORDS.put("fa-pencil", "edit");
		ICON_WORDS.put("fa-edit", "edit");
		ICON_WORDS.put("fa-share-square-o", "share");
		ICON_WORDS.put("fa-rocket", "send");
		ICON_WORDS.put("fa-file-o", "new");
		ICON_WORDS.put("fa-camera-retro", "cam");
		ICON_WORDS.put("fa-camera", "cam");
		ICON_WORDS.put("fa-picture-o", "img");
		ICON_WORDS.put("fa-book", "note");
		ICON_WORDS.put("fa-tag", "tag");
		ICON_WORDS.put("fa-tags", "tags");
		ICON_WORDS.put("fa-star", "*");

		// 選択
		ICON_WORDS.put("fa-check-square-o", "[x]");
		ICON_WORDS.put("fa-square-o", "[ ]");
		ICON_WORDS.put("fa-check-circle-o", "(v)");
		ICON_WORDS.put("fa-circle-o", "o");
		ICON_WORDS.put("fa-circle", "o");
		ICON_WORDS.put("fa-square", "bg");

		// 日時
		ICON_WORDS.put("fa-clock-o", "time");
		ICON_WORDS.put("fa-calendar-o", "date");
		ICON_WORDS.put("fa-calendar", "cal");

		// 書式
		ICON_WORDS.put("fa-text-height", "size");
		ICON_WORDS.put("fa-font", "A");
		ICON_WORDS.put("fa-flask", "color");
		ICON_WORDS.put("fa-align-left", "align");
		ICON_WORDS.put("fa-align-justify", "line");
		ICON_WORDS.put("fa-keyboard-o", "key");
		ICON_WORDS.put("fa-terminal", "init");
		ICON_WORDS.put("fa-level-down", "br");
		ICON_WORDS.put("fa-list", "list");
		ICON_WORDS.put("fa-list-ol", "rows");
		ICON_WORDS.put("fa-calculator", "num");
		ICON_WORDS.put("fa-sliders", "slider");
		ICON_WORDS.put("fa-resize-vertical", "height");
		ICON_WORDS.put("fa-resize-horizontal", "width");
	}

	public FontAwesomeTextBase(Context context) {
		super(context);
	}

	public FontAwesomeTextBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIconText();
	}

	public FontAwesomeTextBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIconText();
	}

	/**
	 * An icon name given as the layout's text is shown as its word.
	 */
	private void initIconText() {
		CharSequence text = getText();
		if (text != null && text.toString().startsWith(ICON_PREFIX)) {
			setIcon(text.toString());
		}
	}

	/**
	 * Shows the word for a Font Awesome icon name. Text without the "fa-" prefix is shown as it
	 * is, and null clears the text.
	 */
	public void setIcon(String faIcon) {
		setText(toIconWord(faIcon));
	}

	private static String toIconWord(String faIcon) {
		if (faIcon == null) {
			return "";
		}
		String name = faIcon.trim();
		String word = ICON_WORDS.get(name);
		if (word != null) {
			return word;
		}
		if (!name.startsWith(ICON_PREFIX)) {
			return name;
		}
		name = name.substring(ICON_PREFIX.length());
		int end = name.indexOf('-');
		return end > 0 ? name.substring(0, end) : name;
	}
}
