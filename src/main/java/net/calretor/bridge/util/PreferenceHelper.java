/*
 * Wraps the app's default SharedPreferences in static helpers: key constants, typed save and read
 * calls, and dialog-driven pickers that store a choice and show its label in a TextView. Most
 * choice settings are stored as a numeric string giving a position in a string-array resource;
 * getSelectContent turns that string back into a label, and the dialog helpers save the choice and
 * then call setSelectContent to refresh the view. The radio dialogs pass the tapped position from
 * their item handler to their OK handler through the shared static selectIndex. The file also
 * keeps a point balance and four upgrade flags, which all read true once the purchase flag is set,
 * and putObject skips the point and upgrade keys when copying values into an editor.
 */
package net.calretor.bridge.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.util.StringUtil;
import net.calretor.framework.view.DialogUtil;

public class PreferenceHelper {
	public final static String KEY_SNS_ENABLE_TWITTER = "key_sns_enable_post_twitter";
	public final static String KEY_SNS_ENABLE_EVER = "key_sns_enable_post_evernote";
	public final static String KEY_SNS_ENABLE_FACEBOOK = "key_sns_enable_post_facebook";
	public final static String KEY_SNS_ENABLE_ONENOTE = "key_sns_enable_post_onenote";
	public final static String KEY_SNS_ENABLE_MIXI = "key_sns_enable_post_mixi";

	public final static String KEY_AUTO_INDENT = "key_auto_indent";
	public final static String KEY_AUTO_INDENT_TRIGGER = "key_auto_indent_trigger";
	/**
	 * Four trigger strings, a hyphen, a hash, a space and the ideographic space U+3000, each
	 * followed by the platform line separator, so the default is a separator-delimited list.
	 */
	public final static String AUTO_INDENT_TRIGGER_DEFAULT = "-" + System.getProperty("line.separator")
			+ "#" + System.getProperty("line.separator")
			+ " " + System.getProperty("line.separator")
            + "\u3000" + System.getProperty("line.separator");
			
	public final static String KEY_AUTO_SAVE = "key_auto_save";
	public static String KEY_COMMON_AUTH_DATE = "key_common_auth_date";
	
	public final static String KEY_COMMON_DATE_FORMAT = "key_common_date_format";
	public final static String KEY_COMMON_TIME_FORMAT = "key_common_time_format";

	public final static String KEY_COMMON_EMPTY_TITLE = "key_common_empty_title";
	public final static String KEY_COMMON_IMAGE_SIZE = "key_common_image_size";
	public final static String KEY_COMMON_CROMP_IMAGE_SIZE ="key_common_crop_image_size";

	public final static String KEY_COMMON_FULL_SCREEN = "key_common_full_screen";
	public final static String KEY_COMMON_HISTORY = "key_common_history";
	public final static String KEY_COMMON_SEND_QUIT = "key_common_send_quit";
	public final static String KEY_COMMON_SEND_SHARE = "key_common_send_share";
	public final static String KEY_COMMON_SEND_CONFIRM = "key_common_send_confirm";
	public final static String KEY_COMMON_SEND_HOLD = "key_common_send_hold";
    public final static String KEY_COMMON_QUIT_CONFIRM = "key_common_quit_confirm";
   
    public final static String KEY_COMMON_STAMPBAR_IS_FLOAT = "key_common_visible_stampbar_is_float";
    public final static String KEY_COMMON_STAMPBAR_IS_FLOAT_Y = "key_common_visible_stampbar_is_float_y";
    public final static String KEY_COMMON_VISIBLE_FORMAT_TOOLBAR = "key_common_visible_format_tookbar";
    public final static String KEY_FORMAT_SCROOL_LOCATE = "key_format_scroll_locate";

	public static String KEY_FACEBOOK_PAGE_ID = "key_facebook_page_id";
	public static String KEY_FACEBOOK_PAGE_ACCESS_TOKEN = "key_facebook_page_access_token";
	public static String KEY_FACEBOOK_PAGE_ID_ENABLE = "key_facebook_page_id_enable";
	public static String KEY_FACEBOOK_POST_PICTURE_TYPE = "key_facebook_post_picture_type";

	public final static String KEY_SWIPE_SETTING_BOTTOM = "key_swipe_setting_bottom";
	public final static String KEY_SWIPE_SETTING_TOP = "key_swipe_setting_top";
	public final static String KEY_SWIPE_SETTING_RIGHT = "key_swipe_setting_right";
	public final static String KEY_SWIPE_SETTING_LEFT = "key_swipe_setting_left";
	public final static String KEY_SWIPE_SETTING_LONG_TAP = "key_swipe_setting_long_tap";

	public final static String KEY_FOCUS_DEFAULT = "key_focus_default";
	public final static String KEY_FOCUS_SAVE_AFTER = "key_focus_save_after";
	
	public final static String KEY_FONT_SIZE = "key_font_size";
	
	public final static String KEY_IMPORT_FOLDER = "key_import_folder";
	public final static String KEY_EXPORT_FOLDER = "key_export_folder";
	
	public final static String KEY_INSTALL_VER = "key_install_ver";
    public final static String KEY_START_ACTIVITY = "key_start_activity";
    public final static String KEY_START_POST = "key_start_post";
    public final static String KEY_INFO_PICK_GALLERY = "KEY_INFO_PICK_GALLERY";

// EVERNOTE
	public final static String KEY_EVER_DEFAULT_NOTE_BOOK_TITLE = "key_ever_default_notebook_title";
	public final static String KEY_EVER_DEFAULT_NOTE_BOOK_GUID = "key_ever_default_notebook_guid";
	public final static String KEY_EVER_EVERNOTE_LOGIN = "key_ever_evernote_login";

	public final static String KEY_EVER_HASHTAG_CONVERT = "key_ever_hashtag_conver";
	public final static String KEY_EVER_CHECKBOX_STATUS = "key_ever_checkbox_status";
	public final static String KEY_EVER_ORDER_NOTEBOOK = "key_ever_order_notebook";

    public final static String KEY_EVER_INSERT_LOCATE = "key_ever_insertlocate";
	
	public final static int EVER_INSERT_LOCATE_FRONT = 1;
	public final static int EVER_INSERT_LOCATE_BACK = 2;
	
	public final static String KEY_EVER_NOTE_AUTO_INSERT_DATE_FORMAT = "key_ever_note_auto_insert_date_format";
	public final static String KEY_EVER_NOTE_AUTO_INSERT_NEW_LINE = "key_ever_note_auto_insert_new_line";
	public final static String KEY_EVER_NOTE_AUTO_AFTER_DATE_FORMAT = "key_ever_note_auto_after_date_format";
	public final static String KEY_EVER_NOTE_AUTO_AFTER_NEW_LINE = "key_ever_note_auto_after_new_line";     
	
	/**
	 * UPDATE SAME NOTE 
	 */
	public final static String KEY_EVER_UPDATE_SAME_NOTE = "key_ever_update_same_note";
	
	/**
	 * MIXI
	 * MIXI_DIVIDE_POST
	 */
	public final static String KEY_MIXI_DIVIDE_POST = "key_mixi_divide_post";
	/**
	 * MIXI ORDER
	 */
	public final static String KEY_MIXI_DIVIDE_MSG_ORDER = "key_mixi_divide_msg_order";
	
	
	/**
	 * TWITTER
	 * TWITTER_DIVIDE_POST
	 */
	public final static String KEY_TWITTER_DIVIDE_POST = "key_twitter_divide_post";
	public final static String KEY_TWITTER_DIVIDE_MSG_ORDER = "key_twitter_divide_msg_order";
    
    public static String KEY_HOT_SAVE = "key_hot_save";
    
    public static String KEY_BACKUP_RESTORE_ENABLE = "key_backup_and_restore_enable";
    public static String KEY_BACKUP_DATE = "key_restore_date";

    /**
     * ONENOTE
     */
    public final static String KEY_ONENOTE_EMPTY_TITLE = "key_onenote_empty_title";
    public final static String KEY_ONENOTE_DEFAULT_SECTION = "key_onenote_default_section";
    public final static String KEY_ONENOTE_TAG_TO_SECTION = "key_onenote_tag_to_section";
    
    public static String KEY_AD_LOCATE = "key_ad_locate";

	public static String KEY_PURCHASE = "key_purchase";
	
	public final static String KEY_POINT = "key_point";
	
	public final static String KEY_UPGRADE_1_GET_TAG = "KEY_UPGRADE_1_GET_TAG";
	/**
	 * The literal, not the constant name, is the stored key, so the text must stay exactly as it
	 * is; changing it would leave flags saved earlier unread.
	 */
	public final static String KEY_UPGRADE_2_TWITTER_REMOVE_HASH  = "UPGRADE_KEY_2_TWITTER_REMOVE_HAS";
	public final static String KEY_UPGRADE_3_STAMP_MANAGER = "KEY_UPGRADE_3_STAMP_MANAGER";
	public final static String KEY_UPGRADE_4_FORM = "KEY_UPGRADE_4_FORM";
	
	public static String KEY_UID = "key_uid" ;
	
	public static String KEY_STAMP_LIST = "key_stamp_list" ;
    public static String KEY_SHOW_NOTIFICATION = "key_show_notification" ;
	

	/**
	 * commit() writes synchronously, and its boolean result is not checked, so true means only
	 * that no exception was thrown.
	 */
	public static boolean saveString(Context context, String key, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		boolean success = false;
		try {
			editor.putString(key, value);
			editor.commit();
			success = true;
		} catch (Exception e) {}
		return success;
	}

	/**
	 * Values stored here are ints, so they must be read with getInt; SharedPreferences throws
	 * ClassCastException if getString is used on the same key.
	 */
	public static boolean saveInteger(Context context, String key, int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		boolean success = false;

		try {
			editor.putInt(key, value);
			editor.commit();
			success = true;
		} catch (Exception e) {}

		return success;
	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, defaultValue);
	}

	/**
	 * True when the stored string is "0" or the key is absent, since the default is "0"; any other
	 * value, such as "1" saved by a radio dialog, gives false.
	 */
	public static boolean isEverUpdateNote(Context context) {
		return PreferenceManager
				.getDefaultSharedPreferences(context)
				.getString(KEY_EVER_UPDATE_SAME_NOTE, "0")
				.equals("0");
	}

	/**
	 * For the four upgrade keys, a set purchase flag wins: the method returns true whatever the
	 * key's own value or the default. Otherwise, and for every other key, it returns the stored
	 * boolean. A null key throws on equals.
	 */
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		
		if (		
				key.equals(KEY_UPGRADE_1_GET_TAG)
				||  key.equals(KEY_UPGRADE_2_TWITTER_REMOVE_HASH)
				||  key.equals(KEY_UPGRADE_3_STAMP_MANAGER)
				||	key.equals(KEY_UPGRADE_4_FORM)
				) {
			// KEY_PURCHASE is not among the four keys, so this recursive call goes straight to the
			// plain lookup and recurses no further.
			boolean result = PreferenceHelper.getBoolean(context, KEY_PURCHASE, false);
			if (result) return result;
		} 
		 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean result = prefs.getBoolean(key, defaultValue);
		return result;
	}

	public static int getInt(Context context, String key, int value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key, value);
	}

	/**
	 * The default "0" picks the first entry of the array when nothing has been stored.
	 */
	public static String getSelectContent(Context context, String key, int msgs_array_rid) {
		String DEFAULT_SELECT = "0";
		return PreferenceHelper.getSelectContent(context, key, msgs_array_rid, DEFAULT_SELECT);
	}

	/**
	 * The stored string is parsed as a position in the array resource; a non-numeric value makes
	 * Integer.valueOf throw NumberFormatException. Example: array {"A","B","C"}, stored "2" gives
	 * "C", stored "5" gives "" because the length check fails, and "-1" gives "" before the array
	 * is loaded.
	 */
	public static String getSelectContent(Context context, String key, int msgs_array_rid, String defaultSelect) {
		String value = PreferenceHelper.getString(context, key, defaultSelect);
		int setting_index = Integer.valueOf(value);

		String select_content = "";
		if (setting_index == -1) {
			return "";
		}

		String[] msgs_array = context.getResources().getStringArray(msgs_array_rid);
		if (msgs_array.length <= setting_index) return select_content;
		select_content = msgs_array[setting_index];

		return select_content;

	}


	public static void setSelectContent(Context context, TextView textView, String key, int msgs_array_rid) {
		String DEFAULT_SELECT = "0";
		PreferenceHelper.setSelectContent(context, textView, key, msgs_array_rid, DEFAULT_SELECT);
	}

	/**
	 * Puts the label for the stored choice into the view, or "" when there is no matching entry.
	 */
	public static void setSelectContent(Context context, TextView textView, String key, int msgs_array_rid, String defaultSelect) {
		String select_content = PreferenceHelper.getSelectContent(context, key, msgs_array_rid, defaultSelect);
		textView.setText(select_content);
	}


	/**
	 * Shared by every radio dialog in this class: the item-click handlers write it and the OK
	 * handlers read it. Each dialog first sets it to the stored choice, so OK without a tap keeps
	 * that choice.
	 */
	static int selectIndex = 0;

	public static void showRadioSetting(
			final Context context,
			View v,
			int select_items,
			final String key,
			String defaultSelect,
			final TextView tvSettingValue) {

		PreferenceHelper.showRadioSetting(context, v, select_items, key, defaultSelect, tvSettingValue, null);
	}

	/**
	 * Reads the stored choice, seeds selectIndex with it and opens the radio list with that entry
	 * checked. Tapping an item only moves selectIndex; OK saves it, refreshes the label, then
	 * calls the optional listener.
	 */
	public static void showRadioSetting(
			final Context context,
			View v,
			final int select_items,
			final String key,
			String defaultSelect,
			final TextView tvSettingValue,
			final DialogInterface.OnClickListener click) {

		String setting_value = PreferenceHelper.getString(
				context,
				key,
				defaultSelect);
		// The stored value must be numeric, or Integer.valueOf throws before the dialog opens.
		selectIndex = Integer.valueOf(setting_value);
		
		DialogUtil.showRadioListDialog(context,
				select_items,
				R.string.ok,
				setting_value,       					
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PreferenceHelper.selectIndex = which;
			}
		},
		new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
				// Saved as a String so that getString and getSelectContent can read it back;
				// saving an int here would make those reads throw ClassCastException.
				String selectValue = String.valueOf(selectIndex); 
				PreferenceHelper.saveString(context, key, selectValue);

				// The choice was just saved, so the default "0" passed down here is not used for
				// the lookup.
				PreferenceHelper.setSelectContent(context, tvSettingValue, key, select_items);
				
				if (click != null) {
					// The listener gets the OK button's which, not the selected position; it can
					// read the choice back from the key.
					click.onClick(dialog, which);
				}
			}
		}
	);
	}

	/**
	 * A list dialog with a cancel button: tapping an item saves the entry at that position in the
	 * values array, not the position itself, and then shows its label through setSelectContent.
	 * Because that label lookup parses the saved value as a position in the names array, each
	 * value entry has to be the numeric string of a valid position in names.
	 */
	public static void showSelectSetting(
			final Context context,
			View v,
			final int select_item_names,
			final int select_item_values,
			final String key,
			String defaultSelect,
			final TextView tvSettingValue) {

		DialogUtil.showSelectDialog(
			context,
			select_item_names,
			R.string.cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					String[] select_item_values_array = context
							.getResources().getStringArray(select_item_values);

					// which indexes the values array, so the names and values arrays must line up
					// entry for entry and be the same length.
					String value = select_item_values_array[which];

					PreferenceHelper.saveString(context, key, value);
					
					PreferenceHelper.setSelectContent(context, tvSettingValue, key, select_item_names);

				}
			});
	}

	/**
	 * This overload takes the labels and values as Java arrays and stores an int. The stored int
	 * also serves as the checked position and as the first selectIndex.
	 */
	public static void showRadioSetting(
			final Context context,
			View v,
			final String[] select_item_names,
			final int[] select_item_values,
			final String key,
			String defaultSelect,
			final TextView tvSettingValue) {

		// The choice is stored as an int (see OK below), so it is read back as one.
		int setting_value = PreferenceHelper.getInt(
				context,
				key,
				Integer.valueOf(defaultSelect));
		// Seeding selectIndex lets OK without a tap save the value at the stored position again.
		selectIndex = setting_value;

		DialogUtil.showRadioListDialog(context,
				R.string.dialog_title,
				select_item_names,
				R.string.ok,
				setting_value,       					
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectIndex = which;
			}
		},
		new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
				
				// Maps the chosen position to its int value. Example: names {"Top","Bottom"},
				// values {0,1}; tapping the second item stores 1 and shows "Bottom".
				int value = select_item_values[selectIndex];
				PreferenceHelper.saveInteger(context, key, value);
				tvSettingValue.setText(select_item_names[selectIndex]);
			}
		}
	);
	}

	/**
	 * Same commit pattern as saveString; true means only that no exception was thrown.
	 */
	public static boolean saveBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		boolean success = false;
		try {
			editor.putBoolean(key, value);
			editor.commit();
			success = true;
		} catch (Exception e) {}
		return success;
	}

	/**
	 * A missing key reads as "", so both an absent and an empty pattern fall back to DateUtil's
	 * default for this context.
	 */
	public static String getDateFormat (Context context) {
		String ptn = PreferenceHelper.getString(context,
				PreferenceHelper.KEY_COMMON_DATE_FORMAT, "");
		if (StringUtil.isEmpty(ptn)) {
			ptn = DateUtil.getDefaultDatePtn(context);
		}
		return ptn;
	}

	/**
	 * Same fallback as getDateFormat, using the default time pattern.
	 */
	public static String getTimeFormat (Context context) {
		String ptn = PreferenceHelper.getString(context,
				PreferenceHelper.KEY_COMMON_TIME_FORMAT, "");
		if (StringUtil.isEmpty(ptn)) {
			ptn = DateUtil.getDefaultTimePtn(context);
		}
		return ptn;
	}

	/**
	 * Returns true on every call without reading any stored state.
	 */
	public static boolean isPremiumUser() {
		return true;
	}

	/**
	 * True only when the enable flag is set and the stored page id is not empty. Example: flag
	 * true with id "" gives false.
	 */
	public static boolean enableFacebookPage (Context context) {
		boolean isEnable = PreferenceHelper.getBoolean(context, KEY_FACEBOOK_PAGE_ID_ENABLE, false);

		if (isEnable) {
			String id = PreferenceHelper.getFacebookPageId(context);
			if (StringUtil.isEmpty(id)) {
				isEnable = false;
			}
		}

		return isEnable ;
	}

	public static String getFacebookPageId (Context context) {
		String page_id = PreferenceHelper.getString(context,
				PreferenceHelper.KEY_FACEBOOK_PAGE_ID, "");

		return page_id;
	}

	/**
	 * The picture type is a stored position string; "0" or an absent key gives false, and any
	 * other value gives true.
	 */
	public static boolean isFacebookPostPictureTimeLine (Context context) {
		return !(getString(context, KEY_FACEBOOK_POST_PICTURE_TYPE, "0").equals("0"));
	}

	/**
	 * Reads the balance, adds and writes it back. A negative point lowers the balance, and the int
	 * sum wraps on overflow. Example: 10 plus 5 stores 15.
	 */
	public static void addPoint(Context context, int point) {
		int total = PreferenceHelper.getPoint(context);
		total = total + point;
		PreferenceHelper.saveInteger(context, KEY_POINT, total);
	}

	/**
	 * True when the balance covers the cost; a cost of 0 always passes.
	 */
	public static boolean checkPoint(Context context, int usePoint) {
		int point = getPoint(context);
		return (point >= usePoint)  ;
	}

	/**
	 * Subtracts only when the balance covers the cost, re-reading and re-checking it before the
	 * write. Example: balance 10, cost 3 stores 7 and returns true; cost 12 leaves 10 and returns
	 * false.
	 */
	public static boolean usePoint(Context context, int usePoint) {
		boolean success = false;

		if (checkPoint(context, usePoint)) {
			int point = getPoint(context);
			if (point >= usePoint) {
				point = point - usePoint;
				PreferenceHelper.saveInteger(context, KEY_POINT, point);
				success = true;
			}
		}
		return success;
	}

	public static int getPoint(Context context) {
		int point = PreferenceHelper.getInt(context, KEY_POINT, 0);
		return point;
	}
	
	/**
	 * Goes through getBoolean, so for the four upgrade keys a set purchase flag makes this true.
	 */
	public static boolean isUpgrade(Context context, String key) {
		boolean enableUpgrade = PreferenceHelper.getBoolean(context, 
				key, false) ;
		return enableUpgrade;
	}

    /**
     * 値が空の場合はデフォルト値を返す
     */
	public static Boolean getStringConvBoolean(Context context, String key,
			Boolean defaultValue) {

		// "true" in any letter case or "1" gives true; any other non-empty string, such as "0" or
		// "yes", gives false. The key must hold a String, or getString throws ClassCastException.
		String v = PreferenceHelper.getString(context,
				key, "");
		
		if (!StringUtil.isEmpty(v)) {
			if (v.toLowerCase().equals("true")) {
				defaultValue = true;
			} else if (v.equals("1")) {
				defaultValue = true;
			} else {
				defaultValue = false;
			}
		}
		
		
		return defaultValue;
	}

	/**
	 * Adds one value to the caller's editor and returns the editor; nothing is written until the
	 * caller commits or applies it. KEY_PURCHASE is not in the skip list, so it is written like
	 * any other key.
	 */
	public static SharedPreferences.Editor putObject(SharedPreferences.Editor edit, String key, Object val) {
		// pointとアップグレードのキーは変更しない
		if (key.equals(KEY_POINT)
				||	
				key.equals(
						KEY_UPGRADE_1_GET_TAG)
						||  key.equals(
								KEY_UPGRADE_2_TWITTER_REMOVE_HASH)	
			||  key.equals(KEY_UPGRADE_3_STAMP_MANAGER)
			||	key.equals(KEY_UPGRADE_4_FORM)

				) {
			return edit;
		}

		// Only these five types are written; a null or any other type, such as a Set, is skipped
		// and the editor is returned unchanged.
		if (val instanceof Boolean) {
			edit = edit.putBoolean(key, (Boolean) val);

		} else if (val instanceof Float) {
			edit = edit.putFloat(key, (Float) val);

		} else if (val instanceof Integer) {
			edit = edit.putInt(key, (Integer) val);

		} else if (val instanceof Long) {
			edit = edit.putLong(key, (Long) val);

		} else if (val instanceof String) {
			edit = edit.putString(key, (String) val);

		}

		return edit;
	}


}
