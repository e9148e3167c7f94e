/*
 * Callback contract for EditTextWacher. textChanged fires from onTextChanged with the change range
 * and the whole text length; afterTextChanged receives the EditText's current Editable.
 */
package net.calretor.bridge.util.text;

import android.text.Editable;
import android.widget.EditText;

import java.util.EventListener;

public abstract class EditTextWacherListener implements EventListener{
	public abstract void textChanged( EditText editText, int start, int before, int count , int diffLength);
	public abstract void afterTextChanged( Editable ed );
}
