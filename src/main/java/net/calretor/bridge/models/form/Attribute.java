/*
 * Holds a form control's attributes in two separate stores. The append overloads serialize
 * key/value pairs into one delimited string, which getAttribute reads back. The add method fills
 * an ordered map, which the typed getters read with a default given on each call. Keys are the
 * numeric-string *_INDEX constants declared below, each paired with its defaults and ranges. The
 * static helpers map a key to an icon name, a localized title and a primary flag, and
 * showInputDialog opens the matching editor, writing the display label into an EditText's text and
 * the raw value into its tag; no method here copies one store into the other.
 */
package net.calretor.bridge.models.form;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.widget.EditText;
import android.widget.TextView;

import java.util.LinkedHashMap;

import net.calretor.bridge.R;
import net.calretor.bridge.activities.dialog.ColorDialog;
import net.calretor.bridge.activities.dialog.DialogBase;
import net.calretor.bridge.activities.dialog.LayoutSizeDialog;
import net.calretor.bridge.activities.dialog.ScaleDialog;
import net.calretor.bridge.activities.dialog.TextDialog;
import net.calretor.bridge.models.FormBuilder;
import net.calretor.framework.view.DialogUtil;

public class Attribute {

	/**
	 * Separates one key/value pair from the next in the serialized string; it is written only
	 * between pairs, never before the first.
	 */
	public static String ATTR_SPLITTER = "asfuytawebhfweahb";
	/**
	 * Separates a key from its value inside each serialized pair.
	 */
	public static String ATTR_PARAM_SPLITTER = "dpsoeifslaselkwijojofas";
	public static String ATTR_NAME_TYPE = "type";


	/**
	 * Output store: grows with each append call and is never cleared, so repeated appends of the
	 * same key are all written.
	 */
	StringBuilder mAttributeString = new StringBuilder();
	/**
	 * Input store filled by add; insertion order is kept, and adding an existing key replaces its
	 * value without moving its position.
	 */
	LinkedHashMap<String, String> mAttributeSet = new LinkedHashMap<String, String>();

	public LinkedHashMap<String, String> getAttributeSet() {
		return mAttributeSet;
	}
	
	/**
	 * Stores a colour as a decimal ARGB int, so opaque white from a ColorDrawable is written as
	 * -1. A null drawable falls back to the '#' default only for the background and text colour
	 * keys. Other keys with null, and drawable types other than ColorDrawable and PaintDrawable,
	 * append nothing.
	 */
	public void append(String key, Drawable drawable) {
		if (drawable == null) {
			if (key.equals(BG_COLOR_INDEX)) {
				append(key, BG_COLOR_DEFAULT);
			} else if (key.equals(TEXT_COLOR_INDEX)) {
				append(key, TEXT_COLOR_DEFAULT);
			}
		} else if (drawable instanceof ColorDrawable) {
			ColorDrawable paint = (ColorDrawable) drawable;
			int color = paint.getColor();
			append(key, color);	
		} else if (drawable instanceof PaintDrawable) {
			PaintDrawable paint = (PaintDrawable) drawable;
			int color = paint.getPaint().getColor();
			append(key, color);	
		}
	}

	/**
	 * Writes the default colour as lowercase hex with no leading '#', e.g. 0xFF444444 becomes
	 * "ff444444", a different form from the Drawable overload and the '#' defaults.
	 */
	public void append(String key, ColorStateList colors) {
		String hexColor = Integer.toHexString(colors.getDefaultColor());
		append(key, hexColor);
	}
	/**
	 * int constants such as SHOW_POPUP_DEFAULT reach this overload by boxing; a null Integer goes
	 * through String.valueOf and is written as "null".
	 */
	public void append(String key, Integer param) {
		append(key, String.valueOf(param));
	}

	public void append(String key, boolean flag) {
		append(key, String.valueOf(flag));
	}
	
	public void append(String key, Float size) {
		append(key, String.valueOf(size));
	}
	
	public void append(String key, CharSequence charSequence) {
		append(key, String.valueOf(charSequence));
	}
	
	/**
	 * All overloads end here. Appending ("5", "#FFFFFF") then ("4", "#444444") yields 5,
	 * ATTR_PARAM_SPLITTER, #FFFFFF, ATTR_SPLITTER, 4, ATTR_PARAM_SPLITTER, #444444 concatenated,
	 * with no escaping of keys or values.
	 */
	public void append(String key, String param) {
		
		// An empty builder gets no leading pair separator, so the first pair starts the string.
		if (mAttributeString.length() > 0) {
			mAttributeString.append(ATTR_SPLITTER);
		}
		
		mAttributeString.append(key);
		mAttributeString.append(ATTR_PARAM_SPLITTER);
		mAttributeString.append(param);
	}
	
	public String getAttribute() {
		return mAttributeString.toString();
	}

	public void add(String key, String value) {
		mAttributeSet.put(key, value);
	}

	/**
	 * Returns the stored value parsed as a decimal int, or defaultValue when the key is absent; a
	 * present but non-numeric value makes Integer.valueOf throw NumberFormatException.
	 */
	public int getInteger(String key, int defaultValue) {
		
		if (mAttributeSet.containsKey(key)) {
			String value = mAttributeSet.get(key);
			defaultValue = Integer.valueOf(value);
		}
		
		return defaultValue;
	}
	
	/**
	 * Returns the stored string whenever the key exists, even an empty one, and the default only
	 * for a missing key.
	 */
	public String getString(String key, String defaultValue) {
		
		if (mAttributeSet.containsKey(key)) {
			String value = mAttributeSet.get(key);
			defaultValue = value;
		}
		
		return defaultValue;
	}
	

	public boolean contain(String key) {
		return mAttributeSet.containsKey(key);
	}
	
	/**
	 * The default is an int flag where 1 means true and anything else false. A stored value counts
	 * as true only when it is exactly "1"; "0" or any other string gives false.
	 */
	public boolean getBoolean(String key, int defaultValue) {
		
		boolean result = false;
		
		if (!mAttributeSet.containsKey(key)) {
			if (defaultValue == 1) {
				result = true;
			}
		} else if (mAttributeSet.get(key).equals("1")) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Parses with Float.valueOf, so "16" and "16.0" both give 16.0; a non-numeric stored value
	 * throws NumberFormatException.
	 */
	public Float getFloat(String key, Float defaultValue) {
		
		if (mAttributeSet.containsKey(key)) {
			String size = mAttributeSet.get(key);
			defaultValue = Float.valueOf(size);
		}

		return defaultValue;
	}
	
	
	
	
	// BG Color
	public static final String BG_COLOR_INDEX = "5";
	/**
	 * The '#' hex colour defaults are used when a null Drawable is appended and as the default
	 * passed to ColorDialog.
	 */
	public static final String BG_COLOR_DEFAULT = "#FFFFFF";
	
	// Text Color
	public static final String TEXT_COLOR_INDEX = "4";
	public static final String TEXT_COLOR_DEFAULT = "#444444";
	
	// Text
	public static final String TEXT_INDEX = "3";
	
	// Text size
	public static final String TEXT_SIZE_INDEX = "6";
	/**
	 * Bounds handed to the text-size ScaleDialog in showInputDialog.
	 */
	public static final int TEXT_SIZE_MAX = 80;
	public static final int TEXT_SIZE_MIN = 5;
	public static final Float TEXT_SIZE_DEFAULT = 16f;
	
	// Items
	public static final String ITEMS_INDEX = "7";
	
	// Text Style
	public static final String TEXT_STYLE_INDEX = "8";
	
	// Padding
	public static final String PADDING_TOP_INDEX = "9";
	public static final String PADDING_RIGHT_INDEX = "10";
	public static final String PADDING_BOTTOM_INDEX = "11";
	public static final String PADDING_LEFT_INDEX = "12";
	/**
	 * Padding bounds for the ScaleDialog; only the top and bottom defaults are non-zero.
	 */
	public static final int PADDING_MIN = 0;
	public static final int PADDING_MAX = 900;
	public static final int PADDING_DEFAULT_TOP = 5;
	public static final int PADDING_DEFAULT_RIGHT = 0;
	public static final int PADDING_DEFAULT_BOTTOM = 5;
	public static final int PADDING_DEFAULT_LEFT = 0;
	
	// Margin
	public static final String MARGIN_TOP_INDEX = "18";
	public static final String MARGIN_RIGHT_INDEX = "19";
	public static final String MARGIN_BOTTOM_INDEX = "20";
	public static final String MARGIN_LEFT_INDEX = "21";
	/**
	 * Margins use the same 0 to 900 range and the same per-side defaults as padding.
	 */
	public static final int MARGIN_MIN = 0;
	public static final int MARGIN_MAX = 900;
	public static final int MARGIN_DEFAULT_TOP = 5;
	public static final int MARGIN_DEFAULT_RIGHT = 0;
	public static final int MARGIN_DEFAULT_BOTTOM = 5;
	public static final int MARGIN_DEFAULT_LEFT = 0;
	
	// Calendar View
	public static final String CALENDAR_VIEW_INDEX = "29";
	/**
	 * For the keys edited through select dialogs, defaults like this one are row indices into the
	 * string array showInputDialog shows, since the dialog stores the chosen position.
	 */
	public static final int CALENDAR_VIEW_DEFAULT = 1;
	
	// Calendar Spinner View
	public static final String CALENDAR_SPINNER_INDEX = "32";
	public static final int CALENDAR_SPINNER_DEFAULT = 0;
	
	// Current Date Time
	public static final String CURRENT_DATETIME_INDEX = "33";
	public static final int CURRENT_DATETIME_DEFAULT = 1;
	
	// Label
	public static final String LABEL_INDEX = "22";
	
	// Output Label
	public static final String OUTPUT_LABEL_INDEX = "23";
	public static final int OUTPUT_LABEL_DEFAULT = 1;
	
	// 24 Hour View
	public static final String TIME_24_HOUR_VIEW_INDEX = "24";
	public static final int TIME_24_HOUR_VIEW_DEFAULT = 1;

	// Show Popup 
	public static final String SHOW_POPUP_INDEX = "25";
	public static final int SHOW_POPUP_DEFAULT = 0;
	
	// Max Number
	public static final String MAX_NUMBER_INDEX = "26";
	
	// Min Number
	public static final String MIN_NUMBER_INDEX = "27";
	
	// Initial Number
	public static final String NUMBER_INITIAL_INDEX = "28";
	
	// Min Number Default
	public static final int NUMBER_MIN_DEFAULT = 0;
	
	// Max Number Default
	public static final int NUMBER_MAX_DEFAULT = 9999;
	
	// Integer Default
	public static final int NUMBER_DEFAULT = 0;
	
	// Initial Number Default
	public static final int NUMBER_INITIAL_DEFAULT = 0;
	
	/**
	 * showInputDialog takes the lower bound of the number dialogs from NUMBER_MIN; their upper
	 * bound comes from NUMBER_MAX_DEFAULT.
	 */
	public final static int NUMBER_MIN = 0, NUMBER_MAX = 100;
	
	// EditText Request Focus
	public static final String REQUEST_FOCUS_INDEX = "30";
	public static final int REQUEST_FOCUS_DEFAULT = 0;
	
	// Text Gravity
	public static final String GRAVITY_INDEX = "31";
	public static final int GRAVITY_DEFAULT = 0;
	
	// Input Type
	public static final String INPUT_TYPE_INDEX = "13";
	public static final int INPUT_TYPE_DEFAULT = 0;
	
	// Rows
	public static final String ROWS_INDEX = "14";
	/**
	 * The rows dialog stores position + 1, so the default 1 corresponds to the first entry.
	 */
	public static final int ROWS_DEFAULT = 1;
	
	// Hint
	public static final String HINT_INDEX = "15";
	public static final String HINT_DEFAULT = "";
	
	// Single Line
	public static final String SINGLE_LINE_INDEX = "16";
	public static final int SINGLE_LINE_DEFAULT = 1;
	
	// Newline
	public static final String SHOW_NEWLINE = "17";
	public static final int SHOW_NEWLINE_DEFAULT = 1;
	
	// Layout Width
	public static final String LAYOUT_WIDTH_INDEX = "1";
	/**
	 * Bounds for LayoutSizeDialog; the negative width and height defaults lie outside this 10 to
	 * 255 range and are passed to the dialog separately as its default.
	 */
	public static final int LAYOUT_SIZE_MIN = 10;
	public static final int LAYOUT_SIZE_MAX = 255;
	public static final int LAYOUT_SIZE_DEFAULT_WIDTH = -1;
	public static final int LAYOUT_SIZE_DEFAULT_HEIGHT = -2; 
	
	
	// Layout Height
	public static final String LAYOUT_HEIGHT_INDEX = "2";
	
	
	/**
	 * Walks a chain of equals checks from the key to an icon name. Keys not listed, such as
	 * padding, margin, text style and the calendar and date-time keys, get "fa-circle-o", and the
	 * initial number and request focus keys share one icon.
	 */
	public static String getIcon(String attrName) {
		
		String icon = "fa-circle-o";
		
		if (attrName.equals(LAYOUT_HEIGHT_INDEX)) {
			icon = "fa-resize-vertical";
		} else if (attrName.equals(MAX_NUMBER_INDEX)) {
			icon = "fa-angle-up";
		} else if (attrName.equals(SHOW_POPUP_INDEX)) {
			icon = "fa-share-square-o";
		} else if (attrName.equals(TIME_24_HOUR_VIEW_INDEX)) {
			icon = "fa-clock-o";
		} else if (attrName.equals(MIN_NUMBER_INDEX)) {
			icon = "fa-angle-down";
		} else if (attrName.equals(NUMBER_INITIAL_INDEX)) {
			icon = "fa-terminal";
		} else if (attrName.equals(REQUEST_FOCUS_INDEX)) {
			icon = "fa-terminal";
		} else if (attrName.equals(SINGLE_LINE_INDEX)) {
			icon = "fa-align-justify";
		} else if (attrName.equals(INPUT_TYPE_INDEX)) {
			icon = "fa-keyboard-o";
		} else if (attrName.equals(LAYOUT_WIDTH_INDEX)) {
			icon = "fa-resize-horizontal";
		} else if (attrName.equals(SHOW_NEWLINE)) {
			icon = "fa-level-down";
		} else if (attrName.equals(ITEMS_INDEX)) {
			icon = "fa-list";
		} else if (attrName.equals(OUTPUT_LABEL_INDEX)) {
			icon = "fa-check-square-o";
		} else if (attrName.equals(TEXT_INDEX)) {
			icon = "fa-pencil";
		} else if (attrName.equals(LABEL_INDEX)) {
			icon = "fa-font";
		} else if (attrName.equals(TEXT_COLOR_INDEX)) {
			icon = "fa-flask";
		} else if (attrName.equals(BG_COLOR_INDEX)) {
			icon = "fa-square";
		} else if (attrName.equals(TEXT_SIZE_INDEX)) {
			icon = "fa-text-height";
		}  else if (attrName.equals(ROWS_INDEX)) {
			icon = "fa-list-ol";
		} else if (attrName.equals(HINT_INDEX)) {
			icon = "fa-info-circle";
		} else if (attrName.equals(GRAVITY_INDEX)) {
			icon = "fa-align-left";
		}
		
		return icon;
	}

	
	/**
	 * Opens the editor for one attribute key. attrValue seeds only the numeric and colour dialogs,
	 * and in the numeric branches it must hold an integer or valueOf throws; text dialogs read the
	 * EditText instead. Each listener writes the display form into the text and the raw value into
	 * the tag, so callers should read the tag. A key matching no branch, such as TEXT_STYLE_INDEX,
	 * opens nothing.
	 */
	public static void showInputDialog(final Activity activity, final EditText editText, String attrName, String attrValue) {

		// The title is empty for any key getName does not map.
		String title = getName(activity.getApplicationContext(), attrName);

		if (attrName.equals(LAYOUT_HEIGHT_INDEX) || attrName.equals(LAYOUT_WIDTH_INDEX)) {
			
			int value = Integer.valueOf(attrValue);
			
			int defaultValue = LAYOUT_SIZE_DEFAULT_HEIGHT;
			if (attrName.equals(LAYOUT_WIDTH_INDEX)) {
				defaultValue = LAYOUT_SIZE_DEFAULT_WIDTH;
			}
			
			// The constructor takes max before min, as do the ScaleDialog calls below; the tag
			// keeps the number while the text shows FormBuilder's label for it.
			LayoutSizeDialog dlg = new LayoutSizeDialog(activity, title, value, 
					LAYOUT_SIZE_MAX, LAYOUT_SIZE_MIN, defaultValue, new DialogBase.OnChangedListener() {
				@Override
				public void changed(String value) {
					editText.setText(FormBuilder.getLayoutSizeLabel(Integer.valueOf(value)));
					editText.setTag(value);
				}
			});
			dlg.show();
			
		} else if (attrName.equals(TEXT_INDEX) || attrName.equals(LABEL_INDEX)
				|| attrName.equals(HINT_INDEX)) {
			
			// Text, label and hint get a single-line editor, while items below pass false for
			// multi-line input.
			showEditText(activity, title, editText, true);

		} else if (attrName.equals(ITEMS_INDEX)) {
			showEditText(activity, title, editText, false);
		} else if (attrName.equals(CALENDAR_VIEW_INDEX) || attrName.equals(CALENDAR_SPINNER_INDEX)) {
			// Both calendar keys share one option array, and the stored value is the chosen row
			// index.
			showSelectDialog(activity, title, editText, R.array.calenar_view);
		} else if (attrName.equals(REQUEST_FOCUS_INDEX)) {
			showSelectDialog(activity, title, editText, R.array.request_focus_view);
		} else if (attrName.equals(INPUT_TYPE_INDEX)) {
			showSelectDialog(activity, title, editText, R.array.input_type);
		} else if (attrName.equals(CURRENT_DATETIME_INDEX)) {
			showSelectDialog(activity, title, editText, R.array.current_datetime);
		} else if (attrName.equals(GRAVITY_INDEX)) {
			showSelectDialog(activity, title, editText, R.array.gravity);
		}  else if (attrName.equals(SINGLE_LINE_INDEX)) {
			showSelectDialog(activity, title, editText, R.array.single_line_name);
		} else if (attrName.equals(SHOW_NEWLINE)) {
			showSelectDialog(activity, title, editText, R.array.auto_new_line);
		}  else if (attrName.equals(OUTPUT_LABEL_INDEX)) {
			showSelectDialog(activity, title, editText, R.array.output_label);
		} else if (attrName.equals(TIME_24_HOUR_VIEW_INDEX)) {
			showSelectDialog(activity, title, editText, R.array.time_24_hour_view);
		}  else if (attrName.equals(SHOW_POPUP_INDEX)) {
			showSelectDialog(activity, title, editText, R.array.show_popup);
		} else if (attrName.equals(TEXT_COLOR_INDEX) || attrName.equals(BG_COLOR_INDEX)) {
			
			// The colour default depends on the key: #444444 for text colour, #FFFFFF for
			// background.
			String currentColor = attrValue;
			String defaultColor = TEXT_COLOR_DEFAULT;
			if (attrName.equals(BG_COLOR_INDEX)) {
				defaultColor = BG_COLOR_DEFAULT;
			}
			
			ColorDialog dlg = new ColorDialog(activity, currentColor, defaultColor, new DialogBase.OnChangedListener() {
				@Override
				public void changed(String value) {
					editText.setText(String.valueOf(value));
					editText.setTag(value);
					// Colours the field's own text with the chosen value as a preview.
					int color = AbstractControl.parseColor(value);
					editText.setTextColor(color);
				}
			});
			dlg.show();

		} else if (attrName.equals(ROWS_INDEX)) {
			DialogUtil.showSelectDialog(activity, R.array.attr_rows, R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The dialog position is zero-based while row counts start at 1, so picking
					// the third entry stores "3".
					int value = which + 1;
					editText.setText(String.valueOf(value));
					editText.setTag(String.valueOf(value));
				}
			});
		} else if (attrName.equals(TEXT_SIZE_INDEX)) {
			
			// A value such as "16.0" is truncated to 16, and a fractional size like 16.5 is also
			// cut to 16. The default 16f goes through the string "16.0" to 16 the same way.
			Float value = Float.valueOf(attrValue);
			int currentValue = new Float(value).intValue();
			int defaultValue = new Float(String.valueOf(TEXT_SIZE_DEFAULT)).intValue();
			int max = TEXT_SIZE_MAX;
			int min = TEXT_SIZE_MIN;
			
			ScaleDialog dlg = new ScaleDialog(activity, title, currentValue, max, min, defaultValue, new DialogBase.OnChangedListener() {
				@Override
				public void changed(String value) {
					editText.setText(value);
					editText.setTag(value);
				}
			});
			dlg.show();
		} else if (attrName.equals(MAX_NUMBER_INDEX) || attrName.equals(MIN_NUMBER_INDEX)
				|| attrName.equals(NUMBER_INITIAL_INDEX)) {
			
			int value = Integer.valueOf(attrValue);
			// All three number keys share the 0 to 9999 range. Only the default differs: 9999 for
			// max, and 0 for min and initial.
			int max = Attribute.NUMBER_MAX_DEFAULT;
			int min = Attribute.NUMBER_MIN;
			int defaultValue = Attribute.NUMBER_DEFAULT;
			
			if (attrName.equals(MAX_NUMBER_INDEX)) {
				
				defaultValue = Attribute.NUMBER_MAX_DEFAULT;
			} else if (attrName.equals(MIN_NUMBER_INDEX)) {
				
				defaultValue = Attribute.NUMBER_MIN_DEFAULT;
			}
			
			ScaleDialog dlg = new ScaleDialog(activity, title, value, max, min, defaultValue, new DialogBase.OnChangedListener() {
				@Override
				public void changed(String value) {
					editText.setText(value);
					editText.setTag(value);
				}
			});
			dlg.show();
		} else if (attrName.equals(PADDING_TOP_INDEX) || attrName.equals(PADDING_RIGHT_INDEX)
				|| attrName.equals(PADDING_BOTTOM_INDEX) || attrName.equals(PADDING_LEFT_INDEX)) {
			
			int value = Integer.valueOf(attrValue);
			int max = Attribute.PADDING_MAX;
			int min = Attribute.PADDING_MIN;
			// The top default is assumed first and overridden for the other sides, giving 5, 0, 5,
			// 0 clockwise from top.
			int defaultValue = Attribute.PADDING_DEFAULT_TOP;
			
			if (attrName.equals(PADDING_RIGHT_INDEX)) {
				
				defaultValue = Attribute.PADDING_DEFAULT_RIGHT;
			} else if (attrName.equals(PADDING_BOTTOM_INDEX)) {
				
				defaultValue = Attribute.PADDING_DEFAULT_BOTTOM;
			} else if (attrName.equals(PADDING_LEFT_INDEX)) {
				
				defaultValue = Attribute.PADDING_DEFAULT_LEFT;
			}
			
			ScaleDialog dlg = new ScaleDialog(activity, title, value, max, min, defaultValue, new DialogBase.OnChangedListener() {
				@Override
				public void changed(String value) {
					editText.setText(value);
					editText.setTag(value);
				}
			});
			dlg.show();
		} else if (attrName.equals(MARGIN_TOP_INDEX) || attrName.equals(MARGIN_RIGHT_INDEX)
				|| attrName.equals(MARGIN_BOTTOM_INDEX) || attrName.equals(MARGIN_LEFT_INDEX)) {
			
			int value = Integer.valueOf(attrValue);
			int max = Attribute.MARGIN_MAX;
			int min = Attribute.MARGIN_MIN;
			// Same override pattern as padding, using the margin defaults.
			int defaultValue = Attribute.MARGIN_DEFAULT_TOP;
			
			if (attrName.equals(MARGIN_RIGHT_INDEX)) {
				
				defaultValue = Attribute.MARGIN_DEFAULT_RIGHT;
			} else if (attrName.equals(MARGIN_BOTTOM_INDEX)) {
				
				defaultValue = Attribute.MARGIN_DEFAULT_BOTTOM;
			}  else if (attrName.equals(MARGIN_LEFT_INDEX)) {
				
				defaultValue = Attribute.MARGIN_DEFAULT_LEFT;
			} 
			
			ScaleDialog dlg = new ScaleDialog(activity, title, value, max, min, defaultValue, new DialogBase.OnChangedListener() {
				@Override
				public void changed(String value) {
					editText.setText(value);
					editText.setTag(value);
				}
			});
			dlg.show();
		}
	}


	/**
	 * Seeds the dialog with the EditText's current text, not with its tag or attrValue.
	 */
	private static void showEditText(Activity activity, String title, final EditText editText, boolean isSingleLine) {

		String defaultValue = editText.getText().toString();
		
		TextDialog dlg = new TextDialog(activity, title, defaultValue, isSingleLine, new DialogBase.OnChangedListener() {
			@Override
			public void changed(String value) {
				editText.setText(value);
				editText.setTag(value);
			}
		});
		dlg.show();
	}
	
	/**
	 * Stores the chosen position as a string in the tag and shows the matching entry of the same
	 * array, so label and tag always refer to one row of selectRid.
	 */
	private static void showSelectDialog(final Activity activity, String title, final TextView viewResult, final int selectRid) {

		DialogUtil.showSelectDialog(activity, title, selectRid, R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int index) {

				String selectedIndex = String.valueOf(index);
				viewResult.setText(getSelectedLabel(activity, selectRid, selectedIndex));
				viewResult.setTag(selectedIndex);
			}
		});
	}
	
	/**
	 * Maps a key to its localized title. Unknown keys, including TEXT_STYLE_INDEX, return an empty
	 * string, and any exception from the resource lookup is caught and also leaves the empty
	 * string.
	 */
	public static String getName(Context context, String name) {

		int rid = 0;

		if (name.equals(LAYOUT_WIDTH_INDEX)) {
			rid = R.string.attr_layout_width_name;
		} else if (name.equals(LAYOUT_HEIGHT_INDEX)) {
			rid = R.string.attr_layout_height_name;
		} else if (name.equals(CURRENT_DATETIME_INDEX)) {
			rid = R.string.attr_current_date_time_name;
		} else if (name.equals(CALENDAR_VIEW_INDEX)) {
			rid = R.string.attr_calendar_view_name;
		} else if (name.equals(CALENDAR_SPINNER_INDEX)) {
			rid = R.string.attr_calendar_spinner_view_name;
		} else if (name.equals(REQUEST_FOCUS_INDEX)) {
			rid = R.string.attr_request_focus_name;
		} else if (name.equals(GRAVITY_INDEX)) {
			rid = R.string.attr_gravity_name;
		} else if (name.equals(INPUT_TYPE_INDEX)) {
			rid = R.string.attr_input_type_name;
		} else if (name.equals(TEXT_INDEX)) {
			rid = R.string.attr_text_name;
		} else if (name.equals(LABEL_INDEX)) {
			rid = R.string.attr_label_name;
		} else if (name.equals(HINT_INDEX)) {
			rid = R.string.attr_hint;
		}  else if (name.equals(SINGLE_LINE_INDEX)) {
			rid = R.string.attr_single_line;
		} else if (name.equals(TEXT_COLOR_INDEX)) {
			rid = R.string.attr_text_color_name;
		} else if (name.equals(BG_COLOR_INDEX)) {
			rid = R.string.attr_bg_color_name;
		} else if (name.equals(TEXT_SIZE_INDEX)) {
			rid = R.string.attr_text_size_name;
		}  else if (name.equals(ITEMS_INDEX)) {
			rid = R.string.attr_items_name;
		} else if (name.equals(PADDING_TOP_INDEX)) {
			rid = R.string.attr_padding_top_name;
		} else if (name.equals(PADDING_RIGHT_INDEX)) {
			rid = R.string.attr_padding_right_name;
		} else if (name.equals(PADDING_BOTTOM_INDEX)) {
			rid = R.string.attr_padding_bottom_name;
		} else if (name.equals(PADDING_LEFT_INDEX)) {
			rid = R.string.attr_padding_left_name;
		} else if (name.equals(OUTPUT_LABEL_INDEX)) {
			rid = R.string.attr_output_label;
		} else if (name.equals(ROWS_INDEX)) {
			rid = R.string.attr_rows;
		}  else if (name.equals(SHOW_NEWLINE)) {
			rid = R.string.attr_new_line;
		} else if (name.equals(MARGIN_TOP_INDEX)) {
			rid = R.string.attr_margin_top;
		} else if (name.equals(MARGIN_RIGHT_INDEX)) {
			rid = R.string.attr_margin_right;
		} else if (name.equals(MARGIN_BOTTOM_INDEX)) {
			rid = R.string.attr_margin_bottom;
		} else if (name.equals(MARGIN_LEFT_INDEX)) {
			rid = R.string.attr_margin_left;
		}  else if (name.equals(TIME_24_HOUR_VIEW_INDEX)) {
			rid = R.string.attr_time_24_hour_view_name;
		} else if (name.equals(SHOW_POPUP_INDEX)) {
			rid = R.string.attr_show_popup_name;
		} else if (name.equals(MAX_NUMBER_INDEX)) {
			rid = R.string.attr_max_number_name;
		} else if (name.equals(MIN_NUMBER_INDEX)) {
			rid = R.string.attr_min_number_name;
		} else if (name.equals(NUMBER_INITIAL_INDEX)) {
			rid = R.string.attr_initial_number_name;
		}

		String value = "";

		if (rid != 0) {

			try {
				value = context.getString(rid);
			} catch (Exception e) {
			}
		}
		
		return value;
	}

	/**
	 * Returns true for the control-specific behaviour keys; layout size, colours, text size, text
	 * style, padding and margin return false.
	 */
	public static boolean isPrimaryAttribute(String attrName) {

		boolean isPrimary = false;

		if (attrName.equals(Attribute.TEXT_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.LABEL_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.CURRENT_DATETIME_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.ROWS_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.SHOW_NEWLINE)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.ITEMS_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.OUTPUT_LABEL_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.HINT_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.SINGLE_LINE_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.TIME_24_HOUR_VIEW_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.SHOW_POPUP_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.MAX_NUMBER_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.MIN_NUMBER_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.NUMBER_INITIAL_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.CALENDAR_VIEW_INDEX) || attrName.equals(Attribute.CALENDAR_SPINNER_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.REQUEST_FOCUS_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.GRAVITY_INDEX)) {
			isPrimary = true;
		} else if (attrName.equals(Attribute.INPUT_TYPE_INDEX)) {
			isPrimary = true;
		}
		
		
		

		return isPrimary;
	}

	/**
	 * value must be a decimal index within the array: "2" returns the third entry, while a
	 * non-numeric or out-of-range value throws.
	 */
	public static String getSelectedLabel(Context context, int rid,  String value) {

		int index = Integer.valueOf(value);
		String label = context.getResources().getStringArray(rid)[index];
		return label;
	}

	/**
	 * Unlike getString, takes no default: an absent key yields an empty string.
	 */
	public String getValue(String attrName) {
		return !contain(attrName) ? "" : mAttributeSet.get(attrName);
	}
}
