/*
 * Static helpers that build and immediately show toasts and AlertDialogs. Callers pass a context,
 * resource IDs or strings, and click listeners, and nothing is returned. Toasts share one piece of
 * state: an optional custom view and its message TextView. These are registered through
 * setToastLayout and reused by every later showToast until a failure resets them. Many overloads
 * resolve a string resource through context.getString and then delegate to a string-based variant;
 * the rest each configure their own builder. Results reach the caller only through listeners,
 * which receive the dialog and a which value for the clicked button or item; showLayout instead
 * hands its inflated view to init and result callbacks.
 */
package net.calretor.framework.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import net.calretor.framework.app.interfaces.Callback;
import net.calretor.framework.util.DateUtil;

public class DialogUtil {

	private static String selectDate = null;
	
	/**
	 * Custom toast view shared by every showToast call; null means the platform's standard text
	 * toast is used. It is set together with mToastMsgLayout through setToastLayout.
	 */
	static View mToastRootLayout = null;
	/**
	 * TextView inside mToastRootLayout whose text is replaced before each custom toast. If this is
	 * null while the root is not, setText throws and the fallback in showToast catches it.
	 */
	static TextView mToastMsgLayout = null;
	
	/**
	 * Short toast at the top of the screen; the gravity takes effect only on the standard-toast
	 * path.
	 */
	public static void showToast(Context context, String msg){
		showToast(context, msg, Toast.LENGTH_SHORT, Gravity.TOP);
	}
	
	public static void showToast(Context context, int gravity, String msg){
		showToast(context, msg, Toast.LENGTH_SHORT, gravity);
	}
	
	public static void showToast(Context context, String msg, int showLength) {
		showToast(context, msg, showLength, Gravity.TOP);
	}
	
	/**
	 * Chooses the path from the shared state. With no custom layout registered, it builds a
	 * standard text toast with the given length and gravity. Otherwise it writes msg into the
	 * registered TextView and shows that view.
	 */
	public static void showToast(Context context, String msg, int showLength, int gravity) {
		if(mToastRootLayout == null){
			Toast ts = Toast.makeText(context, msg, showLength);
			ts.setGravity(gravity, 0, 0);
			ts.show();
		}else{
			try{
				// The same TextView and root view are reused for every toast, so this call also
				// changes the text in the view held by any earlier custom toast.
				mToastMsgLayout.setText(msg);
				// showLength and gravity are not applied to this custom toast; they only reach the
				// standard branch and the retry.
				Toast toast = new Toast(context);
		        toast.setView(mToastRootLayout);
		        toast.show();
			}catch(Exception ex){
				// custom layout failed; fall back to the default toast
				mToastRootLayout = null;
				// Clearing the root first makes this retry take the standard branch, so the
				// recursion stops after one level. The custom layout stays off until
				// setToastLayout is called again.
				showToast(context, msg, showLength, gravity);
			}
		}
	}
	
	/**
	 * Opens a date picker preset to the Date that DateUtil parses from stringDate, or to today
	 * when that Date reports a year before 1900.
	 */
	public static void showDatePicker(Context context, String stringDate, DatePickerDialog.OnDateSetListener listener){
		Date date = DateUtil.ConvertToDate(context, stringDate);
		// Date.getYear() counts years from 1900, so a negative value means a year before 1900, and
		// such a date is replaced by the current one.
		if (date.getYear() < 0){
			date = new Date();
		}
		Calendar cal = Calendar.getInstance();
		// Copies the Date fields as they are, so the Calendar year is also 1900-based: for 15
		// March 2024 it holds year 124, month 2 and day 15.
		cal.set(date.getYear(), date.getMonth(), date.getDate());
		
		// Adding 1900 back gives the real year, so that example opens at 2024, zero-based month 2
		// (March), day 15.
		DatePickerDialog dialog = new DatePickerDialog(context, listener,
				cal.get(Calendar.YEAR) + 1900,
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	/**
	 * Title, message and both labels come from resources. Only the positive button reports back;
	 * the negative one has a null listener, so clicking it just closes the dialog.
	 */
	public static void showConfirm(Context context, int titleResID, int msgResID, int okResID, int cancelResID, OnClickListener listener){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton(okResID, listener);
		confirm.setNegativeButton(cancelResID, null);
		
		confirm.create();
		confirm.show();
	}
	
	/**
	 * Resolves the message resource and labels the positive button "OK" before delegating.
	 */
	public static void showEditDialog(Context context, EditText edit, int title, int msg, String defaultValue, int inputType, OnClickListener listener){
		
		showEditDialog(context, edit, title, context.getString(msg), defaultValue, inputType, "OK", listener);
	}
	
	/**
	 * Shows the given EditText as the dialog body, prefilled with defaultValue, so the listener
	 * can read the edited text from that same EditText. Because it becomes the dialog's content
	 * view, the EditText must not already have a parent.
	 */
	public static void showEditDialog(Context context, EditText edit, int title, String msg, String defaultValue, int inputType, String okLabel, OnClickListener listener){
		
		// Only a positive inputType is applied; 0 or a negative value keeps the EditText's current
		// input type.
		if (inputType > 0) edit.setInputType(inputType);
		edit.setText(defaultValue);
		
		AlertDialog.Builder editDialog = new AlertDialog.Builder(context);
		editDialog.setTitle(title);
		editDialog.setMessage(msg);
		editDialog.setPositiveButton(okLabel, listener);
		editDialog.setNegativeButton("Cancel", null);
		editDialog.setView(edit);
		editDialog.create();
		editDialog.show();
	}
	
	/**
	 * Adds a neutral button with its own listener beside the resource-labelled positive and
	 * negative buttons; the negative button again has no listener.
	 */
	public static void showConfirm(Context context, int titleResID, int msgResID, int okResID, int cancelResID, OnClickListener listener, int neutralResID, OnClickListener listenerNeutral){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton(okResID, listener);
		confirm.setNeutralButton(neutralResID, listenerNeutral);
		confirm.setNegativeButton(cancelResID, null);
		
		confirm.create();
		confirm.show();
	}
	
	/**
	 * Uses fixed "OK" and "Cancel" labels and gives each of the three buttons a caller listener.
	 */
	public static void showConfirm(Context context, int titleResID, int msgResID, OnClickListener listener, OnClickListener cancellistener, int neutralResID, OnClickListener listenerNeutral){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", listener);
		confirm.setNeutralButton(neutralResID, listenerNeutral);
		confirm.setNegativeButton("Cancel", cancellistener);
		
		confirm.create();
		confirm.show();
	}
	
	/**
	 * Two-button confirm where both OK and Cancel report to the caller.
	 */
	public static void showConfirm(Context context, int titleResID, int msgResID, OnClickListener listener, OnClickListener cancellistener){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", listener);
		confirm.setNegativeButton("Cancel", cancellistener);
		
		confirm.create();
		confirm.show();
	}
	

	/**
	 * Resolves the message and delegates to the string version, which shows an empty title with
	 * "OK" and "Cancel" buttons.
	 */
	public static void showConfirm(Context context, int msgResID, OnClickListener listener){

		showConfirm(context, context.getString(msgResID), listener);
	}

	public static void showConfirm(Context context, String msg, OnClickListener listener){
		showConfirm(context, msg, listener, "OK", "Cancel", "");
	}

	/**
	 * The negative button dismisses the dialog itself; only the positive button calls back to the
	 * caller.
	 */
	public static void showConfirm(Context context, String msg, OnClickListener listener, String lblOk, String lblCancel, String lblTitle){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(lblTitle);
		confirm.setMessage(msg);
		confirm.setPositiveButton(lblOk, listener);
		confirm.setNegativeButton(lblCancel, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		
		confirm.create();
		confirm.show();
	}
	
	/**
	 * Cancel gets an empty listener, so clicking it only closes the dialog and notifies no one.
	 */
	public static void showConfirm(Context context, int titleResID, int msgResID, OnClickListener listener){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", listener);
		confirm.setNegativeButton("Cancel", new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
			
		});
		
		confirm.create();
		confirm.show();
	}
	
	/**
	 * One-button alert whose OK click goes to the caller's listener.
	 */
	public static void showAlert(Context context, int titleResID, int msgResID, OnClickListener listener){
		
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", listener);		
		confirm.create();
		confirm.show();
	}
	
	/**
	 * Informational alert whose single OK button only dismisses it; nothing is reported back.
	 */
	public static void showAlert(Context context, int titleResID, int msgResID){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msgResID);
		confirm.setPositiveButton("OK", new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});		
		confirm.create();
		confirm.show();
	}
	
	/**
	 * Resource-message form of the untitled alert below.
	 */
	public static void showAlert(Context context, int msgResID){
		showAlert(context, context.getString(msgResID));
	}
	
	public static void showAlert(Context context, String msg){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle("");
		confirm.setMessage(msg);
		confirm.setPositiveButton("OK", new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});		
		confirm.create();
		confirm.show();
	}
	
	/**
	 * Same one-button alert with a caller-supplied title and icon.
	 */
	public static void showAlert(Context context, String title, String msg, Drawable icon){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(title);
		confirm.setIcon(icon);
		confirm.setMessage(msg);
		confirm.setPositiveButton("OK", new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});		
		confirm.create();
		confirm.show();
	}
	
	/**
	 * Resolves the message resource and shows an untitled alert whose OK button calls the given
	 * listener.
	 */
	public static void showAlert(Context context, int msgResID, OnClickListener listener){
		String msg = context.getString(msgResID);
		showAlert(context, msg, listener);
	}	
	
	public static void showAlert(Context context, String msg, OnClickListener listner){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle("");
		confirm.setMessage(msg);
		confirm.setPositiveButton("OK", listner);
		confirm.create();
		confirm.show();
	}
	
	public static void showAlert(Context context, int titleResID, String msg){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setMessage(msg);
		confirm.setPositiveButton("OK", new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});		
		confirm.create();
		confirm.show();
	}


	/**
	 * Lists the items of a string-array resource plus a cancel button. Tapping an item passes its
	 * zero-based position to the listener as which.
	 */
	public static void showSelectDialog(Context context, int titleResID, int msgArrayResID, int cancelMsgResID, OnClickListener listener){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setItems(msgArrayResID, listener);
		confirm.setNegativeButton(cancelMsgResID, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
			
		});
		
		confirm.create();
		confirm.show();
	}

	/**
	 * Same list dialog with an empty title, and its cancel button dismisses explicitly.
	 */
	public static void showSelectDialog(Context context, int msgArrayResID, int cancelMsgResID, OnClickListener listener){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle("");
		confirm.setItems(msgArrayResID, listener);
		confirm.setNegativeButton(cancelMsgResID, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		});		
		confirm.create();
		confirm.show();
	}

	public static void showSelectDialog(Context context, String title, int msgArrayResID, int cancelMsgResID, OnClickListener listener){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(title);
		confirm.setItems(msgArrayResID, listener);
		confirm.setNegativeButton(cancelMsgResID, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		});		
		confirm.create();
		confirm.show();
	}

	/**
	 * Delegates with an empty title.
	 */
	public static void showSelectDialog(Context context, String[] items, int cancelMsgResID, OnClickListener listener){
		showSelectDialog(context, "", items, cancelMsgResID, listener);
	}
	/**
	 * Same list dialog built from an in-memory array, so which matches indexes in items.
	 */
	public static void showSelectDialog(Context context, String title, String[] items, int cancelMsgResID, OnClickListener listener){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(title);
		confirm.setItems(items, listener);
		confirm.setNegativeButton(cancelMsgResID, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		});		
		confirm.create();
		confirm.show();
	}
	
	public static void showSelectDialog(Context context, int titleResID, String[] items, int cancelMsgResID, OnClickListener listener){

		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleResID);
		confirm.setItems(items, listener);
		confirm.setNegativeButton(cancelMsgResID, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}			
		});		
		confirm.create();
		confirm.show();
	}

	/**
	 * Single-choice list from an array resource with an info icon. defaultValue is parsed as the
	 * index of the preselected item, so "2" checks the third entry.
	 */
	public static void showRadioListDialog(Context context, int titleResID, int textResID, int okResID, String defaultValue, OnClickListener listenerChoice, OnClickListener listenerOk){

		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setIcon(android.R.drawable.ic_dialog_info);
		// Integer.valueOf throws NumberFormatException for null or non-numeric text, so
		// defaultValue must hold a number; "-1" leaves no item checked.
		radioList.setSingleChoiceItems(textResID, Integer.valueOf(defaultValue).intValue(), listenerChoice);
		// The OK listener's which identifies the button, not the selection, so the chosen index
		// has to be tracked from listenerChoice.
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		radioList.create();
		radioList.show();

	}

	/**
	 * Untitled form without the icon.
	 */
	public static void showRadioListDialog(Context context, int textResID, int okResID, String defaultValue, OnClickListener listenerChoice, OnClickListener listenerOk){

		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle("");
		radioList.setSingleChoiceItems(textResID, Integer.valueOf(defaultValue).intValue(), listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		radioList.create();
		radioList.show();

	}

	/**
	 * Array-based form where checkedItem is already an int index, so no parsing can fail here.
	 */
	public static void showRadioListDialog(Context context, int titleResID, CharSequence[] items, int okResID, int checkedItem, OnClickListener listenerChoice, OnClickListener listenerOk){

		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setIcon(android.R.drawable.ic_dialog_info);
		radioList.setSingleChoiceItems(items, checkedItem, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		radioList.create();
		radioList.show();

	}
	
	public static void showRadioListDialog(Context context, CharSequence[] items, int okResID, int checkedItem, OnClickListener listenerChoice, OnClickListener listenerOk){

		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle("");
		radioList.setIcon(android.R.drawable.ic_dialog_info);
		radioList.setSingleChoiceItems(items, checkedItem, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		radioList.create();
		radioList.show();

	}
	
	/**
	 * Multi-choice list where checkedItems gives the starting state, one boolean per item in item
	 * order. listenerChoice is told the position and new state of each toggled item.
	 */
	public static void showCheckListDialog(Context context, int titleResID, int textResID, int okResID, boolean[] checkedItems, OnMultiChoiceClickListener listenerChoice, OnClickListener listenerOk){

		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setIcon(android.R.drawable.ic_dialog_info);
		radioList.setMultiChoiceItems(textResID, checkedItems, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		radioList.create();
		radioList.show();

	}
	
	public static void showCheckListDialog(Context context, int titleResID, String[] items, int okResID, boolean[] checkedItems, OnMultiChoiceClickListener listenerChoice, OnClickListener listenerOk){

		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setIcon(android.R.drawable.ic_dialog_info);
		radioList.setMultiChoiceItems(items, checkedItems, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNegativeButton("Cancel", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		radioList.create();
		radioList.show();

	}
	
	/**
	 * Adds a neutral button, handled by listenerNeutral, alongside OK and Cancel.
	 */
	public static void showCheckListDialog(Context context, int titleResID, String[] items, int okResID, boolean[] checkedItems, OnMultiChoiceClickListener listenerChoice, OnClickListener listenerOk, int neutralResID, OnClickListener listenerNeutral){

		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleResID);
		radioList.setIcon(android.R.drawable.ic_dialog_info);
		radioList.setMultiChoiceItems(items, checkedItems, listenerChoice);
		radioList.setPositiveButton(okResID, listenerOk);
		radioList.setNeutralButton(neutralResID, listenerNeutral);
		radioList.setNegativeButton("Cancel", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		radioList.create();
		radioList.show();

	}
	
	/**
	 * Inflates a caller layout as the dialog body and lets initListener fill it from defaultValue.
	 * On OK it passes the same view to resultListener so values can be read back from it.
	 */
	public static void showLayout(Context context, int layoutRid, String defaultValue, Callback.OnDialogInit initListener, final Callback.OnDialogResult resultListener){
		// Inflated with no parent because the dialog supplies the container.
		final View layView = LayoutInflater.from(context).inflate(layoutRid, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setView(layView);
		
		// init runs before show, so the view is populated before it becomes visible.
		initListener.init(layView, defaultValue);

		// layView and resultListener are final so this anonymous listener can capture them.
		dialog.setPositiveButton("OK", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				resultListener.result(layView);
			}
		});
		dialog.setNegativeButton("Cancel", new OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		// Builder.show() also creates the dialog, so no separate create call is needed here.
		dialog.show();
	}

	/**
	 * Resolves the string resource and uses the short, top-gravity defaults.
	 */
	public static void showToast(Context context, int msg) {
		showToast(context, context.getString(msg));
	}

	public static void showToast(Context context, int stringRid, int length, int gravity) {
		showToast(context, context.getString(stringRid), length, gravity);		
	}
	
	/**
	 * Registers the custom toast view and its message TextView for all later showToast calls;
	 * passing a null root brings back the standard toast.
	 */
	public static void setToastLayout(View root, TextView tvMsg){
		
		mToastRootLayout = root;
		mToastMsgLayout = tvMsg;
	}
}
