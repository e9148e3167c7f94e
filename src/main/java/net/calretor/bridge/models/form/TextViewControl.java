package net.calretor.bridge.models.form;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import net.calretor.bridge.R;
import net.calretor.bridge.entities.ControlsEntity;

/**
 * Read-only label control of type 2. It is also the base of EditTextControl, which passes its own
 * type through the second constructor.
 */
public class TextViewControl extends AbstractControl {
	public TextViewControl(Context context, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, 2, layoutMode, controlsEntity);
	}
	
	public TextViewControl(Context context, int type, int layoutMode,
			ControlsEntity controlsEntity) {
		super(context, type, layoutMode, controlsEntity);
	}

	@Override
	protected View createView() {
		TextView v = new TextView(mContext);
		initTextView(v);
		return v;
	}
	
	@Override
	protected void initAttribute(Attribute attribute) {
		TextView v = (TextView)mView;
		attribute.append("6", Attribute.TEXT_SIZE_DEFAULT);
		// Comparing simple names means only an exact TextViewControl gets the label (key "22") and
		// background (key "5") defaults. Subclasses skip them.
		if (getClass().getSimpleName().equals(TextViewControl.class.getSimpleName())){
			attribute.append("22", "");
			attribute.append("23", 1);
			attribute.append("5", "#FFFFFF");
		}
		attribute.append("4", "#444444");
		attribute.append("31", 0);
	}

	@Override
	protected void setViewAttributeFromEntityView(Attribute attribute){
		TextView v;
		
		// ラベル設定
		String label = attribute.getString("22", "");
		label = parseTemplate(label);
		
		v = (TextView) mView;
		v.setText(label);
		setDesignHint(v, attribute);
		
		// font color
		String fontColor = attribute.getString("4", "#444444");
		v.setTextColor(parseColor(fontColor));
		
		// The same exact-class test keeps subclasses such as EditTextControl on their own themed
		// background.
		if (getClass().getSimpleName().equals(TextViewControl.class.getSimpleName())){
			String bgColor = attribute.getString("5", "#FFFFFF");
			v.setBackgroundColor(parseColor(bgColor));
		}

		// TextSize setting
		if(mLayoutMode == 2){
			Float textSize = attribute.getFloat("6", Attribute.TEXT_SIZE_DEFAULT);
			v.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
	}
	
	
	protected void setRows(int rows){
		TextView et = (TextView)mView;
		initRows(et, rows);
	}
	
	public static void initRows(TextView v, int rows){
		// Fewer than one row becomes one: 0 or -3 gives a single line.
		if(rows < 1){
			rows = 1;
		}
		v.setLines(rows);
	}
	
	@Override
	public String getName() {
		return mContext.getString(R.string.control_type_text_view_name);
	}

	@Override
	public String getIcon() {
		return mContext.getString(R.string.control_type_text_view_icon);
	}
	
	@Override
	protected String toPostString(View v) {
		TextView et = (TextView)v;
		String strValue = et.getText().toString();
		
		return strValue;
	}
}
