/*
 * Base class for controls whose value is picked in a dialog layout, such as number, slider and
 * time. In view mode, the show-popup attribute chooses between a TextView that opens the dialog on
 * click and the layout inflated inline. Build mode always shows a plain TextView preview.
 * Subclasses supply the layout, fill it through initPopup and read it back through resultPopup.
 * toPostString uses the same popup choice to read either the TextView text or the inline layout.
 */
package net.calretor.bridge.models.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.app.interfaces.Callback;
import net.calretor.framework.util.DateUtil;
import net.calretor.framework.view.DialogUtil;

public abstract class PopupControl extends AbstractControl {
	public PopupControl(Context context, int controlType, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, controlType, layoutMode, controlsEntity);
	}

	@Override
	protected View createView() {
		View v;
		// Build mode returns a plain preview. The popup and inline paths differ in what
		// setViewAttributeFromEntityView and toPostString later do with the view.
		if(mLayoutMode == LAYOUT_BUILD){
			v = new TextView(mContext);
			initTextView((TextView) v);
		} else if(showPopup()) {
			v = createPopUp();
		} else {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int layout = getPopupLayoutResource();
			v = inflater.inflate(layout, null);
			// Inline views start with no previous text, so subclasses fall back to their
			// configured initial value.
			initPopup(v, mAttribute, "");
		}
		
		return v;
	}
	
	private void setReadOnly(View v){
		if(v instanceof ViewGroup){
			ViewGroup vg = (ViewGroup)v;
			int max = vg.getChildCount();
			for(int idx = 0; idx < max; idx++){
				View child = vg.getChildAt(idx);
				setReadOnly(child);
			}
		}
		
		v.setFocusable(false);
		v.setFocusableInTouchMode(false);
		v.setClickable(false);
	}
	
	protected TextView createPopUp(){
		TextView v = new TextView(mContext);
		initTextView(v);
		v.setHint(mContext.getString(R.string.form_popup_hint));
		v.setBackgroundResource(R.drawable.apptheme_edit_text_holo_light);
		
		// at first, set now date & time
		if(mType == TYPE_DATE){
			int isSetCurrentDateIndex = mAttribute.getInteger(Attribute.CURRENT_DATETIME_INDEX, Attribute.CURRENT_DATETIME_DEFAULT);
			if(isSetCurrentDateIndex == 1){
				String ptn = PreferenceHelper.getDateFormat(mContext);
				String value = DateUtil.getDateFromPtn(ptn);
				v.setText(String.valueOf(value));
			}
		} else if(mType == TYPE_TIME) {
			int isSetCurrentDateIndex = mAttribute.getInteger(Attribute.CURRENT_DATETIME_INDEX, Attribute.CURRENT_DATETIME_DEFAULT);
			if(isSetCurrentDateIndex == 1){
				String ptn = PreferenceHelper.getTimeFormat(mContext);
				// Seconds are stripped so the shown time matches what
				// TimePickerControl.resultPopup writes, which also drops them.
				String value = DateUtil.getDateFromPtn(removeSecPtn(ptn));
				v.setText(String.valueOf(value));
			}
		} else if(mType == TYPE_NUMBER){
			int value = mAttribute.getInteger(Attribute.NUMBER_INITIAL_INDEX, Attribute.NUMBER_INITIAL_DEFAULT);
			// Only a positive initial value is shown; 0 or a negative value leaves the field empty
			// so the hint appears.
			if(value > 0){
				v.setText(String.valueOf(value));
			}
			
			String hint = mAttribute.getString(Attribute.HINT_INDEX, Attribute.HINT_DEFAULT);
			hint = parseTemplate(hint);
			v.setHint(hint);
		}
		
		return v;
	}
	
	private boolean showPopup(){
		// Without an entity, the control renders inline whatever the attribute says.
		if(mControlsEntity != null){
			int showPopup = mAttribute.getInteger(Attribute.SHOW_POPUP_INDEX, Attribute.SHOW_POPUP_DEFAULT);
			return (showPopup == 1);
		}
		return false;
	}
	
	@Override
	protected void setViewAttributeFromEntityView(final Attribute attribute) {
		if(mLayoutMode == LAYOUT_BUILD){
			TextView v = (TextView)mView;
			setDesignHint(v, attribute);
		} else if(mLayoutMode == LAYOUT_VIEW){
			if(showPopup()){
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Context context = mContext;
						
						LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						final int layout = getPopupLayoutResource();
						inflater.inflate(layout, null);
						TextView tvPopup = (TextView)mView;
						// The TextView's current text is passed as the dialog's previous value, so
						// reopening the dialog starts from the last choice.
						String defaultVal = tvPopup.getText().toString();
						
						DialogUtil.showLayout(context, layout, defaultVal, new Callback.OnDialogInit() {
							
							@Override
							public void init(View dialogView, String defaultText) {
								initPopup(dialogView, attribute, defaultText);
							}
						}, new Callback.OnDialogResult() {
							
							@Override
							public void result(View dialogView) {
								// The dialog's result replaces the TextView text, which is what
								// toPostString later sends.
								String setVal = resultPopup(dialogView);
								TextView tvPopup = (TextView)mView;
								tvPopup.setText(setVal);
							}
						});
					}
				});
			} else {
				initPopup(mView, attribute, "");
			}
		}
	}
	
	protected abstract int getPopupLayoutResource();
	
	protected abstract void initPopup(View dialogView, Attribute attribute, String defaultText);
	
	protected abstract String resultPopup(View dialogView);
	
	@Override
	protected String toPostString(View v) {
		String strValue;
		// This must match the branch createView took: in popup mode the view is a TextView, and in
		// inline mode it is the inflated layout that resultPopup searches.
		if(showPopup()){
			TextView et = (TextView)v;
			strValue = et.getText().toString();
		} else {
			strValue = resultPopup(v);
		}
		return strValue;
	}
	
	protected String removeSecPtn(String ptn){
		String sec = ":s";
		// Removes seconds in either case from the pattern. For example, "HH:mm:ss" becomes
		// "HH:mms" after the first replace and "HH:mm" after the second.
		String removeSec = ptn.replace(sec, "");
		sec = "s";
		removeSec = removeSec.replace(sec, "");
		
		sec = ":S";
		removeSec = removeSec.replace(sec, "");
		sec = "S";
		removeSec = removeSec.replace(sec, "");
		
		
		return removeSec;
	}
	
}
